/*
 * Turns one server map for a comment-reply message into typed fields. The base constructor fills
 * the shared header first. This constructor then reads the comment and work-record details and the
 * nested owner map, and last the reply id and text. Ids and times go through their string form, so
 * text and numeric values both parse. A value that fails to parse prints its stack trace and
 * leaves its field at 0, and the remaining keys are still read.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

public class CommentReplyMessageItem extends MessageItem {
    private static final long serialVersionUID = 1L;

    public String commentContent;
    public long commentId;
    public long commentTime;
    public String customerName;
    public String workrecordContent;
    public long workrecordId;
    public String workrecordStatus;
    public OwnerItem commentOwner;
    public String replyContent;
    public String replyId;

    /**
     * 构造函数给各种类型@提供一个对应的实例
     *
     * @param map 传入的map
     */
    public CommentReplyMessageItem(Map<String, Object> map) {
        super(map);
        // With an empty map nothing below runs, so every field keeps its default of null or 0.
        if (map != null && map.size() > 0) {
            commentContent = (String) map.get("commentContent");
            Object commentIdObj = map.get("commentId");
            if (commentIdObj != null) {
                try {
                    commentId = Long.parseLong(commentIdObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Object commentTimeObj = map.get("commentTime");
            if (commentTimeObj != null) {
                try {
                    commentTime = Long.parseLong(commentTimeObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            customerName = (String) map.get("customerName");
            workrecordContent = (String) map.get("workrecordContent");
            Object workrecordIdObj = map.get("workrecordId");
            if (workrecordIdObj != null) {
                try {
                    workrecordId = Long.parseLong(workrecordIdObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            workrecordStatus = (String) map.get("workrecordStatus");
            Object obj = map.get("commentOwner");
            // The owner is built only when the value is itself a map; otherwise commentOwner stays
            // null.
            if (obj != null && obj instanceof Map) {
                Map<String, Object> commentOwnerMap = (Map<String, Object>) obj;
                commentOwner = new OwnerItem(commentOwnerMap);
            }
            // Unlike the other strings, the reply id and content are read through Utils.getString
            // instead of a direct cast, and the reply id is kept as a String.
            replyId = Utils.getString(map, "replyId");
            replyContent = Utils.getString(map, "replyContent");
        }
    }
}
