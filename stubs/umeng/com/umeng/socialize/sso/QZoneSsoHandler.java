// Stand-in for Umeng social SDK's QZoneSsoHandler (QQ Zone).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public final String appId;
    public final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5657);
        this.appId = appId;
        this.appKey = appKey;
    }
}
