/*
 * Keeps one shared Volley queue and the list of HTTPRequest objects still in progress.
 * getHttpRequest registers a request and starts it; requestStarted marks it Sending and may
 * schedule it, while requestFinished and cancelRequest set the final state, drop its responders
 * and remove it from the list. Lookups and cancellation walk snapshots of the copy-on-write list,
 * so they tolerate changes made meanwhile.
 */
package com.norrovan.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPRequestQueue {

    private static HTTPRequestQueue _instance = new HTTPRequestQueue();
    /**
     * Delay in milliseconds before startAsynchronous hands a request to Volley.
     */
    public static int DELAY_MS = 10;
    private RequestQueue requestQueue;
    private List<HTTPRequest> requests;

    private HTTPRequestQueue() {
        requests = new CopyOnWriteArrayList<HTTPRequest>();
    }

    public static HTTPRequestQueue sharedInstance() {
        return _instance;
    }

    /**
     * Must run before the first send; later calls keep the first queue.
     */
    public void initQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * A null responder cancels every tracked request. Matches are collected first and cancelled
     * afterwards, since cancelRequest removes entries from the list.
     */
    public synchronized void cancelRequestByResponder(Object responder) {
        if (responder == null) {
            cancelAllRequests();
            return;
        }
        ArrayList<HTTPRequest> menaed = new ArrayList<HTTPRequest>();
        HTTPRequest[] _requests = requests.toArray(new HTTPRequest[requests.size()]);
        for (HTTPRequest entry : _requests) {
            if (entry.hasResponder(responder)) {
                menaed.add(entry);
            }
        }
        for (HTTPRequest entry : menaed) {
            cancelRequest(entry);
        }
    }

    public void cancelAllRequests() {
        ArrayList<HTTPRequest> _requests = new ArrayList<HTTPRequest>(requests);
        for (HTTPRequest request : _requests) {
            cancelRequest(request);
        }
    }

    /**
     * The Volley request is cancelled even when untracked, but the state change and cleanup happen
     * only for tracked requests; one already Succeed, Failed or Redirected is removed without a
     * Cancelled notification.
     */
    public void cancelRequest(HTTPRequest httpRequest) {
        httpRequest.cancel();
        if (requests.contains(httpRequest)) {
            if (httpRequest.isCreated() || httpRequest.isSending() || httpRequest.isRecving()) {
                httpRequest.changeState(HTTPRequest.State.Cancelled);
            }
            httpRequest.removeAllResponders();
            requests.remove(httpRequest);
        }
    }

    public HTTPRequest getHttpRequest(String url, int method) {
        return getHttpRequest(url, method, true);
    }

    public HTTPRequest getHttpRequest(String url, int method, boolean autoSend) {
        HTTPRequest httpRequest = new HTTPRequest(url);
        // Added to the list before start(); the new request has no responders yet, so the Sending
        // notification from start() reaches nobody.
        requests.add(httpRequest);
        httpRequest.setAutoSend(autoSend);
        httpRequest.setMethod(method);
        httpRequest.start();
        return httpRequest;
    }

    public void requestStarted(HTTPRequest request) {
        request.changeState(HTTPRequest.State.Sending);
        if (request.isAutoSend()) {
            request.startAsynchronous();
        }
    }

    /**
     * Only HTTP 200 counts as success; any other code, e.g. 204, or 0 after a network error, gives
     * Failed. Responders are notified before they are removed.
     */
    public void requestFinished(HTTPRequest request) {
        if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
            request.changeState(HTTPRequest.State.Succeed);
        } else {
            request.changeState(HTTPRequest.State.Failed);
        }
        request.removeAllResponders();
        requests.remove(request);
    }

    /**
     * A null argument disables that filter; the URL match ignores case and compares the URL as
     * set, without any GET query string.
     */
    public ArrayList<HTTPRequest> getRequests(String baseUrl, Object responder) {
        ArrayList<HTTPRequest> allRequests = new ArrayList<HTTPRequest>();
        ArrayList<HTTPRequest> _allRequests = new ArrayList<HTTPRequest>(requests);
        for (HTTPRequest request : _allRequests) {
            if (responder != null && !request.hasResponder(responder)) {
                continue;
            }
            if (baseUrl != null && !request.getUrl().equalsIgnoreCase(baseUrl)) {
                continue;
            }
            allRequests.add(request);
        }
        return allRequests;
    }
}
