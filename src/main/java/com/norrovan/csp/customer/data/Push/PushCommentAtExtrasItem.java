/*
 * Reads a CommentAt push's fields from the payload map after PushExtrasItem reads the shared ones.
 * Text fields are taken by String cast, the work record id, comment time and comment id are parsed
 * from each value's text as longs, and the comment owner is an OwnerItem built from a nested map.
 */
package com.norrovan.csp.customer.data.Push;

import com.norrovan.csp.customer.data.HistoryMessage.OwnerItem;

import java.util.Map;

public class PushCommentAtExtrasItem extends PushExtrasItem
{
    public String customerName;
    public long workRecordId;
    public long commentTime;
    public String workRecordStatus;
    public String commentContent;
    public String workRecordContent;
    public long commentId;
    public OwnerItem commentOwner;
    
    public PushCommentAtExtrasItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            customerName = (String)map.get("customerName");
            
            // The key is spelled "workrecordId" with a lower-case r, unlike the field.
            Object object = map.get("workrecordId");
            if (object != null)
            {
                try
                {
                    // Parsing the value's text accepts a JSON number or a numeric string, so 42
                    // and "42" both give 42; a value such as 4.2 or plain text fails silently and
                    // leaves the field at 0.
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
                    commentTime = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
            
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
                // Reassigning map is harmless only because no read follows; a key read added below
                // would look in the owner map.
                map = (Map)object;
                commentOwner = new OwnerItem(map);
            }
        }
    }
}
