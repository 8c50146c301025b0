// Stand-in for Umeng social SDK's SocializeConfig: platforms, mail subject and the SSO handlers added to the SDK.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();
    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();
    private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
    private String mailSubject;

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    /** The stand-in shows no toasts, so there is nothing to close. */
    public void closeToast() {
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    public SHARE_MEDIA[] getPlatforms() {
        return platforms;
    }

    public void setMailSubject(String subject) {
        mailSubject = subject;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void addSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
