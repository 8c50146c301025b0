/*
 * Parses the push envelope through PushItem, then always builds the WorkRecordAt extras from
 * payload; a missing "x" map gives extras with default fields.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushWorkRecordAtItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushWorkRecordAtExtraItem workRecordAtExtraItem;
    
    public PushWorkRecordAtItem(Map<String, Object> map)
    {
        super(map);
        
        workRecordAtExtraItem = new PushWorkRecordAtExtraItem(payload);
    }
}
