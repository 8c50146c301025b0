/*
 * Turns one server map for a plain comment message into typed fields. It first calls the base
 * constructor for the shared header, then reads the comment text, id and time, the customer and
 * work-record details, and the nested owner map. Numeric keys are converted with toString and
 * Long.parseLong, so both 1700 and "1700" give 1700. An unparsable value only prints its stack
 * trace and leaves its field at 0.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class CommentMessageItem extends MessageItem {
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
    public CommentMessageItem(Map<String, Object> map) {
        super(map);
        // An empty map skips all reads, so the object keeps null strings and zero numbers.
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
            // A missing key or a value that is not a map leaves commentOwner null instead of
            // failing.
            if (obj != null && obj instanceof Map) {
                Map<String, Object> commentOwnerMap = (Map<String, Object>) obj;
                commentOwner = new OwnerItem(commentOwnerMap);
            }
        }

    }
}
