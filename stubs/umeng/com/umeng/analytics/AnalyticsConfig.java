// Stand-in for Umeng analytics' AnalyticsConfig: the key is kept, nothing is sent.
package com.umeng.analytics;

public class AnalyticsConfig {
    static String appKey;

    public static void setAppkey(String key) {
        appKey = key;
    }
}
