// Stand-in for Umeng social SDK's UMQQSsoHandler (QQ).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public final String appId;
    public final String appKey;

    /**
     * Activity ignored here, unlike the SDK's handler.
     */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5669);
        this.appId = appId;
        this.appKey = appKey;
    }
}
