/*
 * Parses the push envelope through PushItem, then always builds the CustomerCancelShare extras
 * from payload; with no "x" map, or a null map, those extras have only null fields.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushCustomerCancelShareItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushCustomerCancelShareExtrasItem customerCancelShareExtrasItem;
    
    public PushCustomerCancelShareItem(Map<String, Object> map)
    {
        super(map);
        
        customerCancelShareExtrasItem = new PushCustomerCancelShareExtrasItem(payload);
    }
}
