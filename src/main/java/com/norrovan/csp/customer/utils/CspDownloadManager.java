/*
 * Downloads one URL to a file on Utils.executor and reports progress to a DownLoadEvent listener
 * on the handler's thread. The worker updates totalLength and downloadedLength and posts a status
 * code. MyHandler reads the counters when it handles each message and calls the matching listener
 * method. cancel sets a flag that the copy loop checks after each chunk.
 */
package com.norrovan.csp.customer.utils;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载任务调用 download 方法，取消调用 cancel 方法
 */
public class CspDownloadManager {

    private DownLoadEvent listener;
    private boolean cancelled = false;

    /**
     * Zero keeps the URLConnection's default connect timeout.
     */
    private int connectTimeout = 0;

    public void setDownLoadEvent(DownLoadEvent listener) {
        this.listener = listener;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Written by the worker and read by the handler when it handles a message, so a progress
     * callback can show a count later than the one current when the message was sent.
     */
    int totalLength = 0;
    int downloadedLength = 0;

    private static class MyHandler extends Handler {

        /**
         * If the manager has been collected, queued messages are dropped without calling anything.
         */
        private final WeakReference<CspDownloadManager> managerRef;

        MyHandler(CspDownloadManager manager) {
            managerRef = new WeakReference<CspDownloadManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            CspDownloadManager manager = managerRef.get();
            if (manager != null) {
                // Codes: 0 prepare, 1 progress, 2 complete, 3 error.
                switch (msg.what) {
                    case 0:
                        if (manager.listener != null) {
                            manager.listener.onDownloadPrepare(manager.totalLength);
                        }
                        break;
                    case 1:
                        if (manager.listener != null) {
                            manager.listener
                                    .onDownloadWork(manager.totalLength, manager.downloadedLength);
                        }
                        break;
                    case 2:
                        if (manager.listener != null) {
                            manager.listener.onDownloadComplete();
                        }
                        // Only completion resets the counters; error and cancel leave them as they
                        // were.
                        manager.downloadedLength = 0;
                        manager.totalLength = 0;
                        break;
                    case 3:
                        if (manager.listener != null) {
                            manager.listener.onDownloadError();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Created when the manager is constructed, so callbacks run on that thread's Looper; a thread
     * without a Looper cannot construct it.
     */
    final MyHandler handler = new MyHandler(this);


    public void download(final String fileUrl, final String fileName) {
        // Clears an earlier cancel so the same manager can download again.
        cancelled = false;

        Utils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL postUrl = new URL(fileUrl);
                    URLConnection conn = postUrl.openConnection();
                    if (connectTimeout != 0) {
                        conn.setConnectTimeout(connectTimeout);
                    }
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    totalLength = conn.getContentLength();
                    // getContentLength returns -1 when the length is unknown, so such responses
                    // report an error before anything is written.
                    if (totalLength < 1 || is == null) {
                        sendStatus(3);
                    } else {
                        sendStatus(0);
                        FileOutputStream fos = new FileOutputStream(fileName);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int ch = is.read(buffer);
                            if (ch == -1) {
                                sendStatus(2);
                                break;
                            }
                            fos.write(buffer, 0, ch);
                            downloadedLength += ch;
                            // One progress message is posted per chunk of up to 1024 bytes.
                            sendStatus(1);
                            // Cancel takes effect after the current chunk is written; no
                            // completion or error message follows, the streams are closed and the
                            // partial file stays.
                            if (cancelled) {
                                break;
                            }
                        }

                        is.close();
                        fos.close();
                    }
                } catch (Exception ex) {
                    sendStatus(3);
                    ex.printStackTrace();
                }
            }
        });
    }

    private void sendStatus(int workstatu) {
        Message msg = new Message();
        msg.what = workstatu;
        handler.sendMessage(msg);
    }

    public interface DownLoadEvent {
        void onDownloadPrepare(long length);

        void onDownloadWork(long gross, long complete);

        void onDownloadComplete();

        void onDownloadError();
    }
}
