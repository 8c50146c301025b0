// Stand-in for Umeng social SDK's SocializeEntity: what a share carried.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {
    public final String descriptor;
    public final String shareContent;
    public final String mailSubject;
    /** The content set for this platform through setShareMedia, or null. */
    public final BaseShareContent shareMedia;

    public SocializeEntity(String descriptor, String shareContent, String mailSubject, BaseShareContent shareMedia) {
        this.descriptor = descriptor;
        this.shareContent = shareContent;
        this.mailSubject = mailSubject;
        this.shareMedia = shareMedia;
    }
}
