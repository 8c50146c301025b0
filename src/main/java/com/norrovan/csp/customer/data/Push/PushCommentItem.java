/*
 * Parses the push envelope through PushItem, then builds the Comment extras from the "x" payload
 * the superclass stored; a missing payload gives all-null extras fields.
 */
package com.norrovan.csp.customer.data.Push;

import java.io.Serializable;
import java.util.Map;

public class PushCommentItem extends PushItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PushCommentExtrasItem commentExtrasItem;
    
    public PushCommentItem(Map<String, Object> map)
    {
        super(map);
        
        if (map != null)
        {
            commentExtrasItem = new PushCommentExtrasItem(payload);
        }
    }
}
