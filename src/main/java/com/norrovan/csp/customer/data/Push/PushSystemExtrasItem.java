/*
 * Builds the extras for a Sys push from the payload map. PushExtrasItem reads the shared fields,
 * then this reads a content string and an operator, built as an OwnerItem from a nested map when
 * one is present.
 */
package com.norrovan.csp.customer.data.Push;

import com.norrovan.csp.customer.data.HistoryMessage.OwnerItem;

import java.io.Serializable;
import java.util.Map;

public class PushSystemExtrasItem extends PushExtrasItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String content;
    public OwnerItem operator;
    
    public PushSystemExtrasItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            content = (String)map.get("content");
            
            Object object = map.get("operator");
            if (object != null && object instanceof Map)
            {
                map = (Map)object;
                operator = new OwnerItem(map);
            }
        }
    }
}
