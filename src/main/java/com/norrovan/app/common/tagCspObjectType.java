/*
 * Object type codes from 0, for unknown, to 11. Person kinds occupy 1 to 5, group kinds 6 and 7,
 * another mobile contact 8, and chat and push kinds 9 to 11.
 */
package com.norrovan.app.common;

class tagCspObjectType
{
    // 未知类型
    public static final int CSP_OT_NONE = 0;
    // 个人用户
    public static final int CSP_OT_PERSON_USER = 1;
    // 自己
    public static final int CSP_OT_PERSON_MYSELF = 2;
    // 好友
    public static final int CSP_OT_PERSON_FRIEND = 3;
    // 陌生人
    public static final int CSP_OT_PERSON_STRANGER = 4;
    // 黑名单
    public static final int CSP_OT_PERSON_BLACKLIST = 5;
    // 会议群
    public static final int CSP_OT_GROUP_MEETING = 6;
    // 永久群
    public static final int CSP_OT_GROUP_FIXED = 7;
    // 其他手机好友
    public static final int CSP_OT_OTHER_MOBILE = 8;
    // 聊天消息
    public static final int CSP_OT_CHAT_IM = 9;
    // 手机消息
    public static final int CSP_OT_CHAT_MOBILE = 10;
    // 推送消息
    public static final int CSP_OT_SYSTEM_PUSH = 11;
}
