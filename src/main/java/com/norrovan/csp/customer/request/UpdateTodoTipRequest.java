/*
 * Configures an authorized call that sends edited tip text together with the id it applies to,
 * using request method code 0. It reads back a result flag, a status code and a message.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class UpdateTodoTipRequest extends JSONRoutine<UpdateTodoTipRequest.Request, UpdateTodoTipRequest.Response> implements RequiredAuthorization {
    public UpdateTodoTipRequest(String url) {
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
        public String todoTips;
        /**
         * The boxed Long can be null, unlike a primitive long, which would default to 0.
         */
        public Long id;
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
