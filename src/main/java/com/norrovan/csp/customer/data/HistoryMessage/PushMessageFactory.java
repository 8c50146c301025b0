/*
 * Entry point that turns the server's list of message maps into typed objects. Each map's type
 * string picks the message subclass whose constructor receives the whole map, and that constructor
 * does all of the field parsing.
 */
package com.norrovan.csp.customer.data.HistoryMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushMessageFactory {
    /**
     * 根据服务器返回的Map列表，解析成MessageItem对象列表；列表为空时返回null
     *
     * @param items 传入的集合
     * @return 返回的列表
     */
    public static List<MessageItem> createMessageItems(List<Map<String, Object>> items) {
        List<MessageItem> messageItems = null;
        if (items != null && items.size() > 0) {
            messageItems = new ArrayList<MessageItem>();
            // Output order follows input order, with one object per recognized map; for example,
            // maps typed Comment, Unknown and Sys give a two-element list: a CommentMessageItem,
            // then a SystemMessageItem.
            for (Map<String, Object> map : items) {
                String type = (String) map.get("type");
                // Matching is exact and case-sensitive. There is no default branch, so a map whose
                // type has no case here is dropped from the result.
                switch (type) {
                    case "Comment":
                        messageItems.add(new CommentMessageItem(map));
                        break;
                    case "AccountStop":
                        messageItems.add(new AccountStopMessageItem(map));
                        break;
                    case "CustomerTransfer":
                        messageItems.add(new CustomerTransferMessageItem(map));
                        break;
                    case "PermissionsChange":
                        messageItems.add(new PermissionsChangeMessageItem(map));
                        break;
                    case "Sys":
                        messageItems.add(new SystemMessageItem(map));
                        break;
                    case "WorkRecordAt":
                        messageItems.add(new WorkRecordAtMessageItem(map));
                        break;
                    case "CommentAt":
                        messageItems.add(new CommentAtMessageItem(map));
                        break;
                    case "CommentReply":
                        messageItems.add(new CommentReplyMessageItem(map));
                        break;
                    case "CustomerShare":
                        messageItems.add(new CustomerShareMessageItem(map));
                        break;
                    case "CustomerCancelShare":
                        messageItems.add(new CustomerCancelShareMessageItem(map));
                        break;
                }
            }
        }

        // A non-empty input whose types all go unmatched returns an empty list, not null.
        return messageItems;
    }
}
