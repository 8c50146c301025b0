/*
 * Presence codes 0 to 8. Values 0 to 5 describe availability, 6 and 7 are the probe and error
 * kinds, and 8, the last value, marks an invalid presence type.
 */
package com.norrovan.app.common;

class tagPresenceType
{
    // 在线
    public static final int CSP_PS_TYPE_AVAILABLE   = 0;
    // 在聊天
    public static final int CSP_PS_TYPE_CHAT        = 1;
    // 离开
    public static final int CSP_PS_TYPE_AWAY        = 2;
    // 忙碌
    public static final int CSP_PS_TYPE_BUSY        = 3;
    // 隐身
    public static final int CSP_PS_TYPE_SHOWOFFLINE = 4;
    // 不可用
    public static final int CSP_PS_TYPE_UNAVAILABLE = 5;
    // 探测
    public static final int CSP_PS_TYPE_PROBE       = 6;
    // 错误
    public static final int CSP_PS_TYPE_ERROR       = 7;
    // 无效的出席类型
    public static final int CSP_PS_TYPE_INVALID     = 8;
}
