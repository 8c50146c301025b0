/*
 * Builds the message for a customer share from a server map: the base class parses the shared
 * header first, then this class reads the text and the operator from a nested map.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class CustomerShareMessageItem extends MessageItem {
    public String content;
    public OwnerItem operator;

    /**
     * 构造函数 客户分享需要给一个对应的实例
     *
     * @param map 传入的map
     */
    public CustomerShareMessageItem(Map<String, Object> map) {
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
