// Stand-in for Umeng social SDK's EmailHandler (share by e-mail).
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
    public EmailHandler() {
        super(5662);
    }
}
