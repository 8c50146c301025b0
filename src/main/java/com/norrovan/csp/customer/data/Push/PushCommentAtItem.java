/*
 * Parses the push envelope through PushItem, then builds the CommentAt extras from the stored "x"
 * payload, which may be null.
 */
package com.norrovan.csp.customer.data.Push;

import java.util.Map;

public class PushCommentAtItem extends PushItem
{
    public PushCommentAtExtrasItem commentAtExtrasItem;
    
    public PushCommentAtItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            commentAtExtrasItem = new PushCommentAtExtrasItem(payload);
        }
    }
}
