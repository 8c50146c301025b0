/*
 * Keeps the application context and a debug flag in static fields, which init sets.
 */
package com.norrovan.httpdns.dnscache;

import android.content.Context;

/**
 * HTTP-DNS 缓存的入口。应用只调用 init；域名解析仍走系统的 InetAddress。
 */
public class DNSCache {

    private static Context context;
    private static boolean debugMode;

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext();
        debugMode = debug;
    }
}
