// Stand-in for Umeng social SDK's SHARE_MEDIA: the platforms the app shares to or signs in with.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    /**
     * Only six platforms; Umeng's enum also has SINA and others.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS, EMAIL;

    /** The provider name, e.g. "weixin". */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
