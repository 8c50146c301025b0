/*
 * Parses the common envelope of a push message map: sound, alert and badge from the nested "aps"
 * map, and a generic PushExtrasItem from "extras". The raw "x" map is kept in payload for
 * subclasses to turn into their typed extras. A missing or non-map section leaves its fields at
 * default values.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String sound;
    public String alert;
    public int badge;
    public PushExtrasItem extrasItem;
    protected Map<String, Object> payload;
    
    public PushItem(Map<String, Object> map)
    {
        if (map != null)
        {
            Object object = map.get("aps");
            if (object != null && object instanceof Map)
            {
                Map<String, Object> aps = (Map)object;
                sound = (String)aps.get("sound");
                alert = (String)aps.get("alert");
                
                object = aps.get("badge");
                if (object != null)
                {
                    try
                    {
                        // A badge of 3 or "3" gives 3; a non-integer or out-of-int-range value is
                        // swallowed and badge stays 0.
                        badge = Integer.parseInt(object.toString());
                    }
                    catch (Exception e)
                    {
                        
                    }
                }
            }
            
            object = map.get("extras");
            if (object != null && object instanceof Map)
            {
                Map<String, Object> extras = (Map)object;
                extrasItem = new PushExtrasItem(extras);
            }
            
            object = map.get("x");
            if (object != null && object instanceof Map)
            {
                // Subclass constructors read payload right after super returns; it stays null when
                // "x" is absent or not a map.
                payload = (Map)object;
            }
        }
    }
}
