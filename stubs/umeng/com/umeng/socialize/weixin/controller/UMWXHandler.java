// Stand-in for Umeng social SDK's UMWXHandler (WeChat, or WeChat Moments when set to circle).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public final String appId;
    public final String appSecret;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5650);
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    /** The stand-in never refreshes tokens, so there is nothing to switch. */
    public void setRefreshTokenAvailable(boolean available) {
    }

    /** WeChat and WeChat Moments register under different codes. */
    @Override
    public int getRequestCode() {
        return toCircle ? 5651 : 5650;
    }
}
