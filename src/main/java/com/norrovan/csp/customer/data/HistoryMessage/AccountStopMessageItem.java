/*
 * Builds an account-stop history message from a server map: the base class reads the shared header
 * fields first, then this class adds the message text and the operator, which is parsed from a
 * nested map.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class AccountStopMessageItem extends MessageItem {
    public String content;
    public OwnerItem operator;

    /**
     * 构造函数给各种类型
     *
     * @param map 传入的map
     */
    public AccountStopMessageItem(Map<String, Object> map) {
        super(map);
        if (map != null) {
            content = (String) map.get("content");
            Object obj = map.get("operator");
            if (obj != null && obj instanceof Map) {
                Map<String, Object> operatorMap = (Map<String, Object>) obj;
                operator = new OwnerItem(operatorMap);
            }
        }
    }
}
