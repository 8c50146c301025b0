/*
 * Builds a work-record @-mention message. The base constructor fills the shared header, then this
 * one reads the record text, the nested operator map and the record id.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.Map;

public class WorkRecordAtMessageItem extends MessageItem {
    public String workrecordContent;
    public OwnerItem operator;
    /**
     * Read from the map key "workrecordId"; it stays 0 when the key is missing or its value does
     * not parse as a long.
     */
    public long workRecordId;

    /**
     * 构造函数需要给一个map
     *
     * @param map 传入的map
     */
    public WorkRecordAtMessageItem(Map<String, Object> map) {
        super(map);
        if (map != null) {
            workrecordContent = (String) map.get("workrecordContent");
            Object obj = map.get("operator");
            if (obj != null && obj instanceof Map) {
                Map<String, Object> operatorMap = (Map<String, Object>) obj;
                operator = new OwnerItem(operatorMap);
            }
            Object workRecordIdObj = map.get("workrecordId");
            if (workRecordIdObj != null) {
                try {
                    workRecordId = Long.parseLong(workRecordIdObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
