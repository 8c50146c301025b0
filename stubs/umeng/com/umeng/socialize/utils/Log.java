// Stand-in for Umeng social SDK's Log switch: when set, the stand-in logs what it shares.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;
}
