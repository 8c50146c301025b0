/*
 * All logging shares one static switch that starts false, so nothing is logged until
 * setLoggable(true) is called.
 */
package com.norrovan.core.utils;

/**
 * android.util.Log 的包装，setLoggable(false) 后不再输出日志。
 */
public class Log {

    private static boolean loggable = false;

    public static void setLoggable(boolean loggable) {
        Log.loggable = loggable;
    }

    public static void v(String tag, String msg) {
        if (loggable) android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (loggable) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (loggable) android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (loggable) android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (loggable) android.util.Log.e(tag, msg);
    }
}
