/*
 * Reads a Comment push's fields from the payload map after PushExtrasItem has read the shared
 * ones. Strings are taken by direct cast, the work record id, comment time and comment id are
 * parsed as longs from each value's text, and the comment owner is built as an OwnerItem from a
 * nested map.
 */
package com.norrovan.csp.customer.data.Push;

import com.norrovan.csp.customer.data.HistoryMessage.OwnerItem;

import java.io.Serializable;
import java.util.Map;

public class PushCommentExtrasItem extends PushExtrasItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String customerName;
    public long workRecordId;
    public long commentTime;
    public String workRecordStatus;
    public String commentContent;
    public String workRecordContent;
    public long commentId;
    public OwnerItem commentOwner;
    
    public PushCommentExtrasItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            customerName = (String)map.get("customerName");
            
            // Same lower-case "workrecordId" key spelling as the other work record readers.
            Object object = map.get("workrecordId");
            if (object != null)
            {
                try
                {
                    workRecordId = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
            
            object = map.get("commentTime");
            if (object != null)
            {
                try
                {
                    // A JSON number such as 1700 and the string "1700" both parse to 1700; a
                    // fractional or non-numeric value leaves commentTime at 0.
                    commentTime = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
            
            // A value that is not a String throws ClassCastException and ends construction;
            // PushItemFactory.fromJson catches it and returns null for the whole message.
            workRecordStatus = (String)map.get("workrecordStatus");
            commentContent = (String)map.get("commentContent");
            workRecordContent = (String)map.get("workrecordContent");
            
            object = map.get("commentId");
            if (object != null)
            {
                try
                {
                    commentId = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
            
            object = map.get("commentOwner");
            if (object != null && object instanceof Map)
            {
                // Safe only as the last read: after this line map points at the owner map, not the
                // payload.
                map = (Map)object;
                commentOwner = new OwnerItem(map);
            }
        }
    }
}
