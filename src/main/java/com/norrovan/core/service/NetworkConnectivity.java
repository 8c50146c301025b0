/*
 * Answers network-state questions for the whole process. configure() stores the application
 * context once, and each query asks ConnectivityManager for the active network at that moment, so
 * no result is cached.
 */
package com.norrovan.core.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询（单例），configure 传入应用上下文后使用。
 */
public class NetworkConnectivity {

    private static final NetworkConnectivity instance = new NetworkConnectivity();

    private Context context;

    public static NetworkConnectivity sharedNetworkConnectivity() {
        return instance;
    }

    public void configure(Context context) {
        this.context = context.getApplicationContext();
    }

    private NetworkInfo activeNetwork() {
        // Before configure() runs there is no context, so both queries return false instead of
        // throwing.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** 当前连接是移动网络（2G/3G/4G） */
    public boolean is3G() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
