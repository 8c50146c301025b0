/*
 * Holds the user attached to a message, such as a comment owner or an operator. It is read from a
 * nested map using lower-case keys and is serializable along with its parent message.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.io.Serializable;
import java.util.Map;

public class OwnerItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long userId;
    public String userName;
    public String headPicture;

    /**
     * 构造函数：需要给一个map
     *
     * @param map 传入的map
     */
    public OwnerItem(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            // The id is parsed from its string form, so 42 and "42" both give 42; a value that
            // does not parse leaves it at 0.
            Object userIdObj = map.get("userid");
            if (userIdObj != null) {
                try {
                    userId = Long.parseLong(userIdObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            userName = (String) map.get("username");
            headPicture = (String) map.get("headpictrue");
        }
    }
}
