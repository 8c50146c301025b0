/*
 * Reads a WorkRecordAt push's content string, its operator as an OwnerItem from a nested map, and
 * its workrecordId parsed as a long. All come from the payload map after PushExtrasItem reads the
 * shared fields.
 */
package com.norrovan.csp.customer.data.Push;

import com.norrovan.csp.customer.data.HistoryMessage.OwnerItem;

import java.io.Serializable;
import java.util.Map;

public class PushWorkRecordAtExtraItem extends PushExtrasItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String content;
    public OwnerItem operator;
    public long workRecordId;
    
    public PushWorkRecordAtExtraItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            content = (String)map.get("content");
            
            Object object = map.get("operator");
            if (object != null && object instanceof Map)
            {
                // A separate local keeps map pointing at the payload, so workrecordId below is
                // still read from it rather than from the operator map.
                Map<String, Object> operatorMap = (Map)object;
                operator = new OwnerItem(operatorMap);
            }
            
            object = map.get("workrecordId");
            if (object != null)
            {
                try
                {
                    // For example 88 or "88" give 88; a non-numeric id leaves workRecordId at 0.
                    workRecordId = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
        }
    }
}
