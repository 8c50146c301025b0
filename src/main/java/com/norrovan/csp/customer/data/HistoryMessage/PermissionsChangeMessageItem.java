package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

/**
 * Builds a permissions-change message from a server map: the base class parses the shared header
 * first, then this class reads the text and the operator from a nested map.
 */
public class PermissionsChangeMessageItem extends MessageItem {
    public String content;
    public OwnerItem operator;

    /**
     * 构造函数 给一个map
     * @param map 传入的map
     */
    public PermissionsChangeMessageItem(Map<String, Object> map) {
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
