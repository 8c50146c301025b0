/*
 * Configures one authorized call to a caller-supplied URL. The JSONRoutine base builds the body
 * from a Request and reads the reply as an untyped Map, with request method code 0 set before the
 * URL.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class RobotRequest extends JSONRoutine<RobotRequest.Request, Map> implements
        RequiredAuthorization{
    @Override
    protected Class<Request> getRequestClassType() {
        return Request.class;
    }

    @Override
    protected Class<Map> getResponseClassType() {
        return Map.class;
    }

    public RobotRequest(String url) {
        super();
        setRequestMethod(0);
        setUrlPattern(url);
    }

    /**
     * Carries four string fields; under default Jackson naming each binds to the key of the same
     * name, including the one-letter s.
     */
    public static class Request {
        public String token;
        public String entid;
        public String userid;
        public String s;
    }

}
