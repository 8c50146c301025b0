package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class TodoTipsRequest extends JSONRoutine<TodoTipsRequest.Request, TodoTipsRequest.Response> implements RequiredAuthorization {
    public TodoTipsRequest(String url) {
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
     * Declares no fields, so nothing caller-specific is placed in this object.
     */
    public static class Request {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        public boolean result;
        public List<TodoTipItem> data;
    }

}
