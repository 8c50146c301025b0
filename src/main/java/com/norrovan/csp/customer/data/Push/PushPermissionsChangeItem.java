/*
 * Parses the push envelope through PushItem, then builds the PermissionsChange extras from the "x"
 * payload the superclass stored; without that map every extras field stays null.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushPermissionsChangeItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushPermissionsChangeExtrasItem permissionsChangeExtrasItem;
    
    public PushPermissionsChangeItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            permissionsChangeExtrasItem = new PushPermissionsChangeExtrasItem(payload);
        }
    }
}
