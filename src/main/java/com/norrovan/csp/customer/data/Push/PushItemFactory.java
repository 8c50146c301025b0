/*
 * Turns a push message JSON string into the matching PushItem subclass. Jackson reads the string
 * into a map, the "type" string inside the "extras" object picks the subclass, and that subclass's
 * constructor parses the same top-level map. The result is null for empty input, invalid JSON, a
 * missing or unknown type, or any exception thrown while building the item.
 */
package com.norrovan.csp.customer.data.Push;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public final class PushItemFactory
{
    @SuppressWarnings("unchecked")
	public static PushItem fromJson(String jsonMessage)
    {
        PushItem item = null;
        
        // Null or empty input skips parsing entirely and returns null.
        if (jsonMessage != null && jsonMessage.length() > 0)
        {
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // Nested JSON objects arrive as Maps and numbers as Number objects, which is why
                // the item constructors test instanceof Map and parse numbers from toString; a
                // JSON null literal yields a null map.
                Map<String, Object> map = mapper.readValue(jsonMessage, Map.class);
                
                if (map != null)
                {
                    //取出extras对象
                    Object object = map.get("extras");
                    if (object != null && object instanceof Map)
                    {
                        //取出类型
                        Map<String, Object> extras = (Map)object;
                        // A type that is not a string throws ClassCastException, caught below.
                        String type = (String)extras.get("type");
                        
                        //判断类型
                        if (type != null)
                        {
                            // Matching is exact and case-sensitive, so "comment" matches no case
                            // and the result stays null.
                            switch (type)
                            {
                                case "CustomerTransfer" :
                                    item = new PushCustomerTransferItem(map);
                                    break;
                                case "CustomerShare" :
                                    item = new PushCustomerShareItem(map);
                                    break;
                                case "CustomerCancelShare" :
                                    item = new PushCustomerCancelShareItem(map);
                                    break;
                                case "PermissionsChange" :
                                    item = new PushPermissionsChangeItem(map);
                                    break;
                                case "AccountStop" :
                                    item = new PushAccountStopItem(map);
                                    break;
                                case "Comment" :
                                    item = new PushCommentItem(map);
                                    break;
                                case "WorkRecordAt" :
                                    item = new PushWorkRecordAtItem(map);
                                    break;
                                case "CommentAt" :
                                    item = new PushCommentAtItem(map);
                                    break;
                                case "CommentReply" :
                                    item = new PushCommentReplyItem(map);
                                    break;
                                case "Sys" :
                                    item = new PushSystemItem(map);
                                    break;
                                default:
									break;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any parse or construction failure lands here; the assignment never happened, so
                // item stays null and callers must check for it.
                e.printStackTrace();
            }
        }
        
        return item;
    }
}
