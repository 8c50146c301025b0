// Stand-in for RongCloud IMLib's RongIMClient (old 1.x API): the connect callback.
package io.rong.imlib;

public class RongIMClient {
    /** A received message; the stand-in receives none. */
    public static class Message {
    }

    public static abstract class ConnectCallback {
        public enum ErrorCode {
            UNKNOWN, TOKEN_INCORRECT
        }

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
