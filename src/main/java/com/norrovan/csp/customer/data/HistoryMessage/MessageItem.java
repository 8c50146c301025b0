/*
 * Base type for every history message. It reads the header fields that all messages share, and
 * each subclass constructor calls it first before reading its own keys. The two notify times are
 * parsed from their string form, so numeric and text values both work. An unparsable time prints
 * its stack trace and stays 0.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.io.Serializable;
import java.util.Map;

public class MessageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String from;//接口字段
    public String type;
    public String orgId;
    public String orgName;
    public long notifyCreateTime;
    public long notifyUpdateTime;

    /**
     * 构造函数需要创建一个map
     *
     * @param map 传入的map
     */
    public MessageItem(Map<String, Object> map) {
        // A null or empty map leaves every field null or 0.
        if (map != null && map.size() > 0) {
            from = (String) map.get("from");
            type = (String) map.get("type");
            orgId = (String) map.get("orgId");
            orgName = (String) map.get("orgName");
            Object createTimeObj = map.get("notifyCreateTime");
            if (createTimeObj != null) {
                try {
                    notifyCreateTime = Long.parseLong(createTimeObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Object updateTimeObj = map.get("notifyUpdateTime");
            if (updateTimeObj != null) {
                try {
                    notifyUpdateTime = Long.parseLong(updateTimeObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
