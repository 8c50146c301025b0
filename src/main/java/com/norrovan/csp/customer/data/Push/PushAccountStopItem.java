/*
 * Parses the push envelope through PushItem, then builds the AccountStop extras from the "x"
 * payload the superclass stored; without that map every extras field stays null.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushAccountStopItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushAccountStopExtrasItem accountStopExtrasItem;
    
    public PushAccountStopItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            accountStopExtrasItem = new PushAccountStopExtrasItem(payload);
        }
    }
}
