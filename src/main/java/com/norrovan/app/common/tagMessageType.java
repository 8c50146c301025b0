/*
 * Message content types numbered 0 to 6 in sequence. Classes that use them hold copies of these
 * compile-time values, so renumbering needs those classes rebuilt.
 */
package com.norrovan.app.common;

class tagMessageType
{
    // 文本
    public static final int CSP_MSG_TEXT    = 0;
    // 音频
    public static final int CSP_MSG_AUDIO   = 1;
    // 图片
    public static final int CSP_MSG_IMAGE   = 2;
    // 视频
    public static final int CSP_MSG_VIDEO   = 3;
    // HTML
    public static final int CSP_MSG_HTML    = 4;
    // 文件
    public static final int CSP_MSG_FILE    = 5;
    // 邀请
    public static final int CSP_MSG_INVITE  = 6;
}
