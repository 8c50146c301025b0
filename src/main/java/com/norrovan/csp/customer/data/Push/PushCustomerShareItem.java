/*
 * Parses the push envelope through PushItem, then always builds the CustomerShare extras from
 * payload, which is null when "x" is missing.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushCustomerShareItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushCustomerShareExtrasItem customerShareExtrasItem;
    
    public PushCustomerShareItem(Map<String, Object> map)
    {
        super(map);
        
        customerShareExtrasItem = new PushCustomerShareExtrasItem(payload);
    }
}
