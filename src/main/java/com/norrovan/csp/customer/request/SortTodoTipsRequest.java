/*
 * Configures an authorized call that sends a single ids string with request method code 0. It
 * reads back a result flag, a status code and a message. The constructor takes the full URL from
 * the caller.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class SortTodoTipsRequest extends JSONRoutine<SortTodoTipsRequest.Request, SortTodoTipsRequest.Response> implements RequiredAuthorization {
    public SortTodoTipsRequest(String url) {
        super();
        setRequestMethod(0);
        setUrlPattern(url);
    }

    @Override
    protected Class<Request> getRequestClassType() {
        return Request.class;
    }

    @Override
    protected Class<Response> getResponseClassType() {
        return Response.class;
    }

    public static class Request {
        /**
         * The ids travel as one String, so the order and the delimiter must be encoded by the
         * caller.
         */
        public String ids;

    }

    /**
     * Unknown reply keys are skipped rather than failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        public boolean result;
        public int status;
        public String message;
    }

}
