// Stand-in for RongCloud IMKit's RongIM (old 1.x API). connect asks the stub backend at
// System.getProperty("csp.server") + "/stub/rong/connect?token=" + token: HTTP 200 accepts the token
// (the body, if any, is the user id), 401/403 rejects it, anything else is an unknown error.
// getInstance() is null until a connect succeeds and again after disconnect.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RongIM {
    private static RongIM instance;
    private static OnReceiveMessageListener receiveMessageListener;

    public interface OnReceiveMessageListener {
        void onReceived(RongIMClient.Message message, int left);
    }

    /** The stand-in needs no set-up before connect. */
    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = null;
                RongIMClient.ConnectCallback.ErrorCode error = RongIMClient.ConnectCallback.ErrorCode.UNKNOWN;
                String server = System.getProperty("csp.server");
                if (server != null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/stub/rong/connect?token="
                                + URLEncoder.encode(token, "UTF-8")).openConnection();
                        int status = conn.getResponseCode();
                        if (status == 200) {
                            InputStream in = conn.getInputStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                            in.close();
                            userId = out.toString("UTF-8").trim();
                        } else if (status == 401 || status == 403) {
                            error = RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT;
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        userId = null;
                    }
                }
                final String id = userId;
                final RongIMClient.ConnectCallback.ErrorCode code = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != null) {
                            instance = new RongIM();
                            callback.onSuccess(id);
                        } else {
                            callback.onError(code);
                        }
                    }
                });
            }
        }).start();
    }

    /** Keeps the listener; the stand-in's conversation screen receives no messages, so it is never called. */
    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void disconnect() {
        instance = null;
    }

    /** Disconnects; the stand-in receives no pushes, so the flag changes nothing. */
    public void disconnect(boolean receivePush) {
        disconnect();
    }

    /** Opens the conversation screen with the customer-service account. */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        Intent intent = new Intent(context, RongConversationActivity.class);
        intent.putExtra(RongConversationActivity.EXTRA_TARGET_ID, customerServiceId);
        intent.putExtra(RongConversationActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }
}
