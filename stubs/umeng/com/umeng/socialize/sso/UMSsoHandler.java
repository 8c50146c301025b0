// Stand-in for Umeng social SDK's UMSsoHandler: a platform handler added to the SDK's config.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().addSsoHandler(this);
    }

    /** The stand-in signs in over HTTP and starts no activity, so no result waits for it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
