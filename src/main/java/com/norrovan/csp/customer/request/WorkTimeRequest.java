/*
 * Configures an authorized call that reads the configured work hours with request method code 0.
 * It binds the reply to start and end time strings plus a status flag.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

public class WorkTimeRequest extends JSONRoutine<WorkTimeRequest.Request, WorkTimeRequest.Response> implements RequiredAuthorization {
    public WorkTimeRequest(String url) {
        super();
        setRequestMethod(0);
        setUrlPattern(url);
    }

    /**
     * Declares no fields, so nothing caller-specific is placed in this object.
     */
    public static class Request {

    }

    /**
     * Has the same fields as the response of the save-work-time call, but it is a separate class,
     * and it lacks ignoreUnknown.
     */
    public static class Response {

        public String startTime;
        public String endTime;
        public boolean status;
    }

    @Override
    protected Class<WorkTimeRequest.Request> getRequestClassType() {
        return WorkTimeRequest.Request.class;
    }

    @Override
    protected Class<WorkTimeRequest.Response> getResponseClassType() {
        return WorkTimeRequest.Response.class;
    }
}
