/*
 * Parses the push envelope through PushItem, then builds the CommentReply extras from the stored
 * "x" payload.
 */
package com.norrovan.csp.customer.data.Push;

import java.util.Map;

public class PushCommentReplyItem extends PushItem
{
    public PushCommentReplyExtrasItem commentReplyExtrasItem;
    
    public PushCommentReplyItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            commentReplyExtrasItem = new PushCommentReplyExtrasItem(payload);
        }
    }
}
