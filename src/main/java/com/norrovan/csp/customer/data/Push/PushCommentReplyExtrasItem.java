/*
 * Reads a CommentReply push's fields from the payload map after PushExtrasItem reads the shared
 * ones. It has the same comment and work record fields as a Comment push, plus a reply id and
 * reply content. Longs are parsed from value text, and the comment owner comes from a nested map.
 */
package com.norrovan.csp.customer.data.Push;

import com.norrovan.csp.customer.data.HistoryMessage.OwnerItem;

import java.util.Map;

public class PushCommentReplyExtrasItem extends PushExtrasItem
{
    public String customerName;
    public long workRecordId;
    public long commentTime;
    public String workRecordStatus;
    public String commentContent;
    public String workRecordContent;
    public String replyId;
    public String replyContent;
    public long commentId;
    public OwnerItem commentOwner;
    
    public PushCommentReplyExtrasItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            customerName = (String)map.get("customerName");
            
            // The lower-case "workrecordId" key matches the other readers of this field.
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
                    commentTime = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
            
            workRecordStatus = (String)map.get("workrecordStatus");
            commentContent = (String)map.get("commentContent");
            workRecordContent = (String)map.get("workrecordContent");
            // Read with toString instead of a cast, so a numeric id such as 7 is stored as "7";
            // this requires the replyId key to be present in the payload.
            replyId = map.get("replyId").toString();
            replyContent = (String)map.get("replyContent");
            
            object = map.get("commentId");
            if (object != null)
            {
                try
                {
                    // As with the other longs, 15 or "15" give 15, and an unparseable value leaves
                    // commentId at 0.
                    commentId = Long.parseLong(object.toString());
                }
                catch (Exception e)
                {
                    
                }
            }
            
            object = map.get("commentOwner");
            if (object != null && object instanceof Map)
            {
                map = (Map)object;
                // Reassigning map works only because this is the last read from the payload.
                commentOwner = new OwnerItem(map);
            }
        }
    }
}
