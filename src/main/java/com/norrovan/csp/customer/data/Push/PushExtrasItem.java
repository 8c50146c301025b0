/*
 * Holds the four strings that each extras class here shares: from, type, orgId and orgName, read
 * by cast. A null map leaves all four null, and each extras class calls this constructor first.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushExtrasItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String from;
    public String type;
    public String orgId;
    public String orgName;
    
    public PushExtrasItem(Map<String, Object> map)
    {
        if (map != null)
        {
            from = (String)map.get("from");
            type = (String)map.get("type");
            orgId = (String)map.get("orgId");
            orgName = (String)map.get("orgName");
        }
    }
}
