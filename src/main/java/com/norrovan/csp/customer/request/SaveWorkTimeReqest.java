/*
 * Configures an authorized call that sends a start time, an end time and a status flag with
 * request method code 1. It reads the same three fields back into Response. Both times are plain
 * Strings, so the caller and the server must agree on their format.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

public class SaveWorkTimeReqest extends JSONRoutine<SaveWorkTimeReqest.Request, SaveWorkTimeReqest.Response> implements RequiredAuthorization {

    public SaveWorkTimeReqest(String url) {
        super();
        setRequestMethod(1);
        setUrlPattern(url);
    }

    /**
     * Request and Response declare identical fields, but they are separate classes, so a change to
     * one does not reach the other.
     */
    public static class Request {
        public String startTime;
        public String endTime;
        public boolean status;
    }

    public static class Response {
        public String startTime;
        public String endTime;
        public boolean status;
    }

    /**
     * Both overrides must name the nested classes used as type parameters, or the base will bind
     * the data to the wrong type.
     */
    @Override
    protected Class<SaveWorkTimeReqest.Request> getRequestClassType() {
        return SaveWorkTimeReqest.Request.class;
    }

    @Override
    protected Class<SaveWorkTimeReqest.Response> getResponseClassType() {
        return SaveWorkTimeReqest.Response.class;
    }
}
