/*
 * Wraps one Volley string request with its params, file parts, headers and a state machine whose
 * changes are reported to weakly held responders. start() builds the underlying request lazily and
 * hands this object to the shared HTTPRequestQueue, which moves it to Sending and, when autoSend
 * is on, schedules it onto the Volley queue after a short delay. The built request reads URL,
 * headers and body from this object only when Volley asks for them, so params set after start()
 * still take effect. Success and error callbacks store the status code and text, then let the
 * queue set the final state, notify responders and drop them.
 */
package com.norrovan.core;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.core.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import net.vidageek.mirror.dsl.Mirror;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HTTPRequest implements Response.ErrorListener{

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * Parts queued by addData and addFile; when this list is non-empty the body is sent as
     * multipart and any JSON params become string parts beside the files.
     */
    protected ArrayList<MultiPartRequest.FileInfo> fileData = new ArrayList<MultiPartRequest.FileInfo>();
    private HashMap<String, String> params = new HashMap<String, String>();
    private HashMap<String, String> headers = new HashMap<String, String>();
    /**
     * Responders are held weakly, so an object that is otherwise unreachable can be collected and
     * is then skipped; every loop over this list works on a copy.
     */
    private List<WeakReference<Object>> responders = new CopyOnWriteArrayList<WeakReference<Object>>();

    /**
     * Created is the initial state; changeState records a timestamp on Sending, Recving and the
     * three end states Succeed, Failed and Cancelled.
     */
    public static enum State {
        Created, Sending, Recving, Succeed, Failed, Cancelled, Redirected
    }
    /**
     * Passed unchanged as the method of the request built in start(), so the values follow
     * Volley's Request.Method numbering.
     */
    public interface Method {
        int GET     = 0;
        int POST    = 1;
        int PUT     = 2;
        int DELETE  = 3;
        int HEAD    = 4;
        int OPTIONS = 5;
        int TRACE   = 6;
        int PATCH   = 7;
    }

    private int responseCode;
    private String responseString;
    private String responseStatusMessage;
    private State state;
    private int method;
    private String url;
    private int errorCode;
    private double timeOutSeconds;
    private int maxRetries;
    private long initTimeStamp;
    private long sendTimeStamp;
    private long recvTimeStamp;
    private long doneTimeStamp;
    /**
     * Cache of the GET URL with encoded JSON params, filled on first use by getRequestUrl and
     * returned unchanged on later calls.
     */
    private String queryParamsUrl;
    /**
     * Null until start() builds it and null again after cancel(), so a later start() builds a
     * fresh request.
     */
    private Request<String> request;
    private String contentType;
    private boolean autoSend;
    /**
     * Either a String sent as is or an object converted to a map of fields; it excludes params,
     * since addParam and setJsonParam each clear the other.
     */
    private Object jsonParams;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Defaults are a 10 second timeout, no retries and auto-send on; all four timestamps equal the
     * creation time until the matching state change overwrites them.
     */
    public HTTPRequest(String url) {
        super();
        this.url            = url;
        this.state          = State.Created;
        this.errorCode      = 0;
        this.timeOutSeconds = 10;
        this.maxRetries     = 0;
        initTimeStamp       = new Date().getTime();
        sendTimeStamp       = this.initTimeStamp;
        recvTimeStamp       = this.initTimeStamp;
        doneTimeStamp       = this.initTimeStamp;
        autoSend = true;
    }

    /**
     * 检查是否直接实现了handleRequest方法
     * @param responder
     * @return
     */
    public static boolean isRequestResponder(Object responder) {
        return new Mirror().on(responder.getClass()).reflect().method("handleRequest").withArgs(HTTPRequest.class) != null;
    }

    public HTTPRequest() {
        this("");
    }

    public boolean isAutoSend() {
        return autoSend;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public boolean isCreated() {
        return this.state == State.Created;
    }

    public boolean isSending() {
        return this.state == State.Sending;
    }

    public boolean isSucceed() {
        return this.state == State.Succeed;
    }

    public boolean isFailed() {
        return this.state == State.Failed;
    }

    public boolean isCancelled() {
        return this.state == State.Cancelled;
    }

    public boolean isRecving() {
        return this.state == State.Recving;
    }

    public boolean isRedirected() {
        return this.state == State.Redirected;
    }

    public double getTimeOutSeconds() {
        return timeOutSeconds;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Updates an already built request so the new timeout applies at once; startAsynchronous
     * rebuilds the policy anyway before queuing. The backoff multiplier 1.0 keeps every retry at
     * the same timeout, e.g. 2.5 s gives 2500 ms per attempt.
     */
    public void setTimeOutSeconds(double timeOutSeconds) {
        this.timeOutSeconds = timeOutSeconds;
        if (this.request != null) {
            this.request.setRetryPolicy(new DefaultRetryPolicy((int) (timeOutSeconds * 1000), maxRetries, 1.0f));
        }
    }

    public String getResponseString() {
        return responseString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseStatusMessage() {
        return responseStatusMessage;
    }

    public Request<String> getRequest() {
        return request;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Queuing waits HTTPRequestQueue.DELAY_MS on a new Timer thread, so callers can still adjust
     * the request right after start(); a cancel() in that window leaves nothing to send.
     */
    public void startAsynchronous() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // cancel() may clear the field from another thread meanwhile.
                Request<String> request = HTTPRequest.this.request;
                if (request != null) {
                    // The policy is rebuilt from the current timeout and retry count, which picks
                    // up a setMaxRetries call made after setTimeOutSeconds.
                    request.setRetryPolicy(new DefaultRetryPolicy((int) (timeOutSeconds * 1000), maxRetries, 1.0f));
                    if (request.getUrl() == null) {
                        Log.e(this.getClass().getName(), "HttpRequest URL is null.");
                    }
                    // Needs HTTPRequestQueue.initQueue to have run first; before that
                    // getRequestQueue returns null.
                    HTTPRequestQueue.sharedInstance().getRequestQueue().add(request);
                }
            }
        };
        new Timer().schedule(task, HTTPRequestQueue.DELAY_MS);
    }

    protected String toJSONString(Object data) {
        // Strings pass through unchanged so they are not quoted again; null stays null and
        // anything else is serialized to JSON.
        return data instanceof String ? (String)data : (data != null ? JSONExtension.toJSONString(data) : null);
    }

    public void addData(byte[] data, String fileName) {
        addData(data, "file", null, fileName);
    }

    public void addData(byte[] data, String dataName, String contentType, String fileName) {
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        fileData.add(new MultiPartRequest.FileInfo(data, contentType, dataName, fileName));
    }

    public void addFile(File file, String dataName) {
        fileData.add(new MultiPartRequest.FileInfo(file, dataName));
    }

    /**
     * Only GET with JSON params moves the params into the query string; every other case returns
     * getUrl() as set. Example: URL /api/ with params {q: "x y"} loses the trailing slash, gains
     * ?, and encodes the value, giving /api?q=x+y; null-valued fields are skipped.
     */
    private String getRequestUrl() {
        if (method == Method.GET && jsonParams != null) {
            if (queryParamsUrl != null) {
                return queryParamsUrl;
            }
            Map<String, Object> map = JSONExtension.convertValue(jsonParams, Map.class);
            // If the params do not convert to a map, the plain URL is cached and used.
            if (map == null) {
                queryParamsUrl = getUrl();
            } else {
                String url = getUrl();
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                if (!url.endsWith("?")) {
                    url = url + '?';
                }
                StringBuilder encodedParams = new StringBuilder();
                try {
                    Iterator<Map.Entry<String, Object>> _it = map.entrySet().iterator();
                    boolean isFirst = true;
                    while (_it.hasNext()) {
                        Map.Entry<String, Object> entry = _it.next();
                        Object obj = entry.getValue();
                        if (obj != null) {
                            if (!isFirst) {
                                encodedParams.append('&');
                            }
                            encodedParams.append(entry.getKey());
                            encodedParams.append('=');
                            // Each value goes through toJSONString, so a String is encoded as is
                            // while a nested object is sent as its JSON text.
                            encodedParams.append(URLEncoder.encode(toJSONString(entry.getValue()), DEFAULT_PARAMS_ENCODING));
                            isFirst = false;
                        }
                    }
                    url += encodedParams;
                } catch (Exception uee) {
                    throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, uee);
                }
                queryParamsUrl = url;
            }
            return queryParamsUrl;
        }
        return getUrl();
    }

    /**
     * Switches the request to form params: adding a key drops any JSON params.
     */
    public HTTPRequest addParam(String key, String param) {
        params.put(key, param);
        jsonParams = null;
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Switches to a JSON body, or a query string for GET, and discards all form params added
     * earlier.
     */
    public HTTPRequest setJsonParam(Object data) {
        params.clear();
        this.jsonParams = data;
        return this;
    }

    public Object getJsonParams() {
        return jsonParams;
    }

    /**
     * Compares by identity, not equals(), on a snapshot of the list.
     */
    public boolean hasResponder(Object responder) {
        List<WeakReference<Object>> _responders = new ArrayList<WeakReference<Object>>(responders);
        for (WeakReference<Object> weakObj : _responders) {
            try {
                if (weakObj.get() == responder) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Registering the same object twice has no effect, so each responder is notified once per
     * state change.
     */
    public void addResponder(Object responder) {
        if (hasResponder(responder)) {
            return;
        }
        responders.add(new WeakReference<Object>(responder));
    }

    /**
     * Stops at the first match, which is the only one since addResponder keeps entries unique.
     */
    public void removeResponder(Object responder) {
        List<WeakReference<Object>> resps = new ArrayList<WeakReference<Object>>(responders);
        for (WeakReference<Object> weakObj : resps) {
            try {
                if (weakObj.get() == responder) {
                    responders.remove(weakObj);
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    public void removeAllResponders() {
        responders.clear();
    }

    /**
     * Works on a snapshot, so responders added or removed during a callback do not change the
     * current round.
     */
    public void callResponders() {
        List<WeakReference<Object>> _responders = new ArrayList<WeakReference<Object>>(responders);
        for (WeakReference<Object> ref : _responders) {
            if(ref.get() != null){
                forwardResponder(ref.get());
            }
        }
    }

    /**
     * Only HTTPRequestHandler implementations are called; other responders are ignored.
     * handleRequest and posthandleRequest run only when prehandleRequest returns true.
     */
    public void forwardResponder(Object responder) {
        HTTPRequestHandler reqHandler = HTTPRequestHandler.class.isInstance(responder) ? (HTTPRequestHandler) responder : null;
        if (reqHandler != null) {
            if (reqHandler.prehandleRequest(this)) {
                reqHandler.handleRequest(this);
                reqHandler.posthandleRequest(this);
            }
        }
    }

    /**
     * Setting the current state again does nothing, so responders see each change once; callbacks
     * run on the calling thread, after the field and timestamp are updated.
     */
    public void changeState(State newState) {
        if (this.state != newState) {
            this.state = newState;

            if (State.Sending == this.state) {
                sendTimeStamp = new Date().getTime();
            }
            else if (State.Recving == this.state) {
                recvTimeStamp = new Date().getTime();
            }
            else if (State.Failed == this.state || State.Succeed == this.state || State.Cancelled ==  this.state) {
                doneTimeStamp = new Date().getTime();
            }

            this.callResponders();
        }
    }

    /**
     * Works whether or not start() has run; it changes no state, which
     * HTTPRequestQueue.cancelRequest does.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    /**
     * Building is skipped if a request already exists, but requestStarted runs on every call,
     * moving the state to Sending and, with autoSend on, scheduling another send.
     */
    public void start() {
        if (request == null) {
            request = new MultiPartRequest(method, url, null, this) {

                @Override
                public String getUrl() {
                    // Resolved when Volley asks for it, so params set after start() are included.
                    return getRequestUrl();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Written into this object's headers map on every call, so getHeaders() shows
                    // it afterwards; getRealString undoes gzip compression of the reply.
                    headers.put("Accept-Encoding", "gzip,deflate");
                    return headers;
                }

                boolean hasBuildBody = false;
                // Fills the inherited multipart entity once, and only when file parts exist; both
                // getBodyContentType and getBody call it, and the flag keeps parts from being
                // added twice.
                public void buildBody() {
                    if (hasBuildBody) {
                        return;
                    }
                    if (fileData.size() == 0) {
                        return;
                    }
                    hasBuildBody = true;
                    for (FileInfo info : fileData) {
                        if (info.file != null) {
                            entity.addPart(info.key, new FileBody(info.file));
                        }
                        else if (info.data != null) {
                            entity.addPart(info.key, new ByteArrayBody(info.data, info.contentType, info.fileName));
                        }
                    }

                    // JSON params become one UTF-8 string part per non-null field, beside the
                    // files.
                    if (jsonParams != null) {
                        Map<String, Object> map = JSONExtension.convertValue(jsonParams, Map.class);
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            Object obj = entry.getValue();
                            if (obj != null) {
                                try {
                                    entity.addPart(entry.getKey(), new StringBody(toJSONString(entry.getValue()), Charset.forName("UTF-8")));
                                } catch (UnsupportedEncodingException e) {
                                    VolleyLog.e("UnsupportedEncodingException");
                                }
                            }
                        }
                    }
                }

                @Override
                public String getBodyContentType() {
                    buildBody();
                    // Multipart uses the entity's own type; otherwise a set contentType gets the
                    // params charset appended, e.g. application/json becomes application/json;
                    // charset=UTF-8 with Volley's default encoding; with neither, Volley's default
                    // form type is used.
                    return fileData.size() > 0
                            ? entity.getContentType().getValue()
                            : HTTPRequest.this.contentType == null ? super.getBodyContentType() : String.format("%s; charset=%s", HTTPRequest.this.contentType, getParamsEncoding());
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returning null while JSON params are set keeps Volley from form-encoding
                    // params into the body.
                    return jsonParams != null ? null : params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    buildBody();
                    // Without files, a String JSON param is sent as its bytes, any other object as
                    // JSON bytes, and with no JSON params Volley's form encoding of params is
                    // used.
                    if (fileData.size() == 0) {
                        if (jsonParams != null) {
                            String str = null;
                            if (jsonParams instanceof String) {
                                str = (String)jsonParams;
                            } else if (jsonParams.getClass().isPrimitive()) {
                                str = jsonParams.toString();
                            }
                            if (str != null) {
                                try {
                                    return str.getBytes(getParamsEncoding());
                                } catch (UnsupportedEncodingException uee) {
                                    uee.printStackTrace();
                                }
                            }
                            return JSONExtension.toJSONBytes(jsonParams);
                        }
                        return super.getBody();
                    }
                    // With files the whole multipart entity is written out; an IOException is
                    // logged and whatever was written is returned.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        entity.writeTo(bos);
                    } catch (IOException e) {
                        VolleyLog.e("IOException writing to ByteArrayOutputStream");
                    }
                    return bos.toByteArray();
                }

                @Override
                protected void deliverResponse(String response) {
                    Log.i("OnResponse --> ", response == null ? "null" : response);
                    // Stored before requestFinished, which notifies responders that read it.
                    responseString = response;
                    HTTPRequestQueue.sharedInstance().requestFinished(HTTPRequest.this);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Only the status code is kept here; the cache entry is built but
                    // setShouldCache(false) keeps Volley from storing it.
                    responseCode = response.statusCode;
                    return Response.success(
                            getRealString(response.data, HttpHeaderParser.parseCharset(response.headers)),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            request.setShouldCache(false);
        }

        HTTPRequestQueue.sharedInstance().requestStarted(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // -1 marks the error path; responseCode stays 0 when there was no network response, so
        // requestFinished marks the request Failed.
        errorCode = -1;
        if (error.networkResponse != null) {
            responseCode = error.networkResponse.statusCode;
            // Error bodies are decoded too, so responders can read the server's error text.
            responseString = getRealString(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
        }
        responseStatusMessage = error.getMessage();
        Log.i(this.getClass().getName(), "HTTPRequest error:" + responseStatusMessage);
        HTTPRequestQueue.sharedInstance().requestFinished(this);
    }

    /**
     * Joins two bytes big-endian, e.g. 0x1f and 0x8b give 0x1f8b.
     */
    private static int getShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 0xff);
    }

    /**
     * Returns null for null or fewer than two bytes. Lines are joined without separators, so
     * "a\nb" becomes "ab"; a read or decode failure is printed and the text read so far is
     * returned.
     */
    private static String getRealString(final byte[] data, final String charsetName) {
        String responseString = null;
        if (null != data && data.length >= 2) {
            // gzip streams start with the bytes 0x1f 0x8b
            boolean gzip = getShort(new byte[]{data[0], data[1]}) == 0x1f8b;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                InputStream inputStream = new ByteArrayInputStream(data);
                if (gzip) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName), 1000);
                String splitter = null;
                while ((splitter = reader.readLine()) != null) {
                    stringBuilder.append(splitter);
                }
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            responseString = stringBuilder.toString();
        }
        return responseString;
    }
}
