/*
 * Configures an authorized call that sends a version string with request method code 0. It reads
 * back a result flag and a data payload that stays an unparsed String.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

public class SyncDemoDataRequest extends JSONRoutine<SyncDemoDataRequest.Request,SyncDemoDataRequest.Response> implements RequiredAuthorization{
    /**
     * Both overrides return raw Class, so the compiler does not tie them to the type parameters,
     * and they must be kept in step by hand.
     */
    @Override
    protected Class getRequestClassType() {
        return Request.class;
    }

    @Override
    protected Class getResponseClassType() {
        return Response.class;
    }


    public SyncDemoDataRequest(String url) {
        super();
        setRequestMethod(0);
        setUrlPattern(url);
    }

    public static class Request {
        public String version;
    }

    public static class Response {
        public boolean result;
        public String data;
    }



}
