/*
 * Parses the push envelope through PushItem, then builds the CustomerTransfer extras from the "x"
 * payload the superclass stored; a missing payload yields extras with null fields.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushCustomerTransferItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushCustomerTransferExtrasItem customerTransferExtrasItem;
    
    public PushCustomerTransferItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            customerTransferExtrasItem = new PushCustomerTransferExtrasItem(payload);
        }
    }
}
