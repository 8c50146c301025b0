/*
 * Builds the message for a customer transfer from a server map: the base class parses the shared
 * header, then this class reads the text and the operator from a nested map.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class CustomerTransferMessageItem extends MessageItem {
    public String content;
    public OwnerItem operator;

    /**
     * 构造函数 客户转让给一个实例
     *
     * @param map 传入的map
     */
    public CustomerTransferMessageItem(Map<String, Object> map) {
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
