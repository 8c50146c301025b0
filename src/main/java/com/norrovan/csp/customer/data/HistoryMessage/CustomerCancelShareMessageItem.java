/*
 * Builds the message for a cancelled customer share from a server map. The base class parses the
 * shared header, then this class reads the text and, when present as a nested map, the operator.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class CustomerCancelShareMessageItem extends MessageItem {
    public String content;
    public OwnerItem operator;

    /**
     * 构造函数 客户取消分享需要提供一个对应的实例
     *
     * @param map 传入的map
     */
    public CustomerCancelShareMessageItem(Map<String, Object> map) {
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
