/*
 * Parses the push envelope through PushItem, then builds the Sys extras from the stored "x"
 * payload, which may be null.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushSystemItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushSystemExtrasItem systemExtrasItem;
    
    public PushSystemItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            systemExtrasItem = new PushSystemExtrasItem(payload);
        }
    }
}
