/*
 * Log levels that rise in number with detail, from 0 for the most serious to 3 for debug.
 */
package com.norrovan.app.common;

class tagLogLevel
{
    // 严重错误
    public static final int LOG_ERR = 0;
    // 提示错误
    public static final int LOG_WAR = 1;
    // 正常信息
    public static final int LOG_INF = 2;
    // 调试日志
    public static final int LOG_DBG = 3;
}
