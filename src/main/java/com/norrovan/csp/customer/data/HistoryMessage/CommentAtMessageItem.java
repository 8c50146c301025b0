/*
 * Turns one server map for a comment @-mention message into typed fields. The base constructor
 * fills the shared header first, then this constructor reads the comment, the work-record details
 * and the nested owner map. Ids and times are read through their string form, so they come through
 * whether the map holds them as text or as numbers. A value such as "12x" does not parse: its
 * stack trace is printed and the field stays 0.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class CommentAtMessageItem extends MessageItem {
    private static final long serialVersionUID = 1L;

    public String commentContent;
    public long commentId;
    public long commentTime;
    public String customerName;
    public String workrecordContent;
    public long workrecordId;
    public String workrecordStatus;
    public OwnerItem commentOwner;

    /**
     * 构造函数给各种类型@提供一个对应的实例
     *
     * @param map 传入的map
     */
    public CommentAtMessageItem(Map<String, Object> map) {
        super(map);
        // An empty map skips every read, so every field keeps its default of null or 0.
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
            // The owner is built only when the value is itself a map; a missing key or any other
            // value leaves commentOwner null.
            if (obj != null && obj instanceof Map) {
                Map<String, Object> commentOwnerMap = (Map<String, Object>) obj;
                commentOwner = new OwnerItem(commentOwnerMap);
            }
        }

    }
}
