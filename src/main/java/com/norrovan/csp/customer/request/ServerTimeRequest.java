/*
 * Fetches the server's current time through StringRoutine with request method code 0. It sends
 * only an access token and binds the reply to Respose. The URL is the base from AppURLMapper
 * followed by the caller's path.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.AppURLMapper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class ServerTimeRequest extends StringRoutine<ServerTimeRequest.Request, ServerTimeRequest.Respose> {

    @Override
    protected Class<Request> getRequestClassType() {
        return Request.class;
    }

    @Override
    protected Class<Respose> getResponseClassType() {
        return Respose.class;
    }

    public ServerTimeRequest(String url) {
        super();
        setRequestMethod(0);
        // The two parts are joined with no separator: a base "B" and a url "/time" give "B/time",
        // so the path must supply its own leading slash.
        setUrlPattern(AppURLMapper.getIBaseUrl() + url);
    }

    public static class Request {
        public String access_token;
    }

    /**
     * With ignoreUnknown set, extra reply keys are skipped. currentTimestamp is a long, and
     * errorCode and errorMessage sit beside result.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Respose {
        public boolean result;
        public long currentTimestamp;
        public int errorCode;
        public String errorMessage;
    }
}
