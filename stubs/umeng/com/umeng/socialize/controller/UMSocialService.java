// Stand-in for Umeng social SDK's UMSocialService. Sharing reports the given content as shared to
// every configured platform (status 200). Sign-in and user info answer with the identity the stub
// backend holds for the provider: a JSON object at System.getProperty("csp.server") + "/stub/sso/" +
// provider (e.g. "weixin") with the keys openid, access_token, nickname and headimgurl.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private final String descriptor;
    private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private String shareContent;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        postListeners.add(listener);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(BaseShareContent media) {
        shareMedia.put(media.getTargetPlatform(), media);
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /**
     * Unlike the Umeng class, which shows a share board where the user picks one platform, this
     * stub shows nothing and runs every listener for every configured platform at once.
     */
    public void openShare(Activity activity, boolean forceStatic) {
        for (SHARE_MEDIA platform : getConfig().getPlatforms()) {
            SocializeEntity entity = new SocializeEntity(descriptor, shareContent, getConfig().getMailSubject(), shareMedia.get(platform));
            if (Log.LOG) {
                android.util.Log.d("UMSocialService", "shared to " + platform + ": " + shareContent);
            }
            for (SocializeListeners.SnsPostListener listener : new ArrayList<SocializeListeners.SnsPostListener>(postListeners)) {
                listener.onStart();
                listener.onComplete(platform, 200, entity);
            }
        }
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        // This stub has no user step, so onCancel is never called, while the Umeng class hands off
        // to the platform's own sign-in, which the user can cancel.
        listener.onStart(platform);
        fetchIdentity(platform, new IdentityCallback() {
            @Override
            public void onResult(int status, Map<String, Object> info, String error) {
                if (info == null) {
                    listener.onError(new SocializeException(error), platform);
                    return;
                }
                Bundle value = new Bundle();
                for (Map.Entry<String, Object> e : info.entrySet()) {
                    value.putString(e.getKey(), String.valueOf(e.getValue()));
                }
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        fetchIdentity(platform, new IdentityCallback() {
            @Override
            public void onResult(int status, Map<String, Object> info, String error) {
                listener.onComplete(status, info);
            }
        });
    }

    private interface IdentityCallback {
        void onResult(int status, Map<String, Object> info, String error);
    }

    /** Fetches the provider's identity off the main thread and answers on the main thread (status -1 when unreachable). */
    private static void fetchIdentity(final SHARE_MEDIA platform, final IdentityCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                Map<String, Object> info = null;
                String error;
                String server = System.getProperty("csp.server");
                if (server == null) {
                    error = "csp.server is not set";
                } else {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/stub/sso/" + platform).openConnection();
                        status = conn.getResponseCode();
                        error = "HTTP " + status;
                        if (status == 200) {
                            InputStream in = conn.getInputStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                            in.close();
                            JSONObject json = new JSONObject(out.toString("UTF-8"));
                            info = new HashMap<String, Object>();
                            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                info.put(key, json.get(key));
                            }
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        status = -1;
                        error = e.toString();
                    }
                }
                final int s = status;
                final Map<String, Object> i = info;
                final String err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(s, i, err);
                    }
                });
            }
        }).start();
    }
}
