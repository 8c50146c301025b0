package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class SaveTodoTipRequest extends JSONRoutine<SaveTodoTipRequest.Request, SaveTodoTipRequest.Response> implements RequiredAuthorization {
    public SaveTodoTipRequest(String url) {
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

    /**
     * Its only field is a single String, so any structure inside the tip text must already be
     * encoded by the caller.
     */
    public static class Request {
        public String todoTips;

    }

    /**
     * With ignoreUnknown set, Jackson skips reply keys other than result, status and message
     * instead of rejecting them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        public boolean result;
        public int status;
        public String message;
    }

}
