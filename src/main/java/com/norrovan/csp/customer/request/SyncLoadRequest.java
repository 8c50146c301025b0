/*
 * Configures an authorized call to the caller's URL with request method code 0. It uses String for
 * both the request and the reply types, so any parsing of the reply is left to the caller.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

public class SyncLoadRequest extends JSONRoutine<String, String> implements RequiredAuthorization{
    @Override
    protected Class<String> getRequestClassType() {
        return String.class;
    }

    @Override
    protected Class<String> getResponseClassType() {
        return String.class;
    }

    public SyncLoadRequest(String url) {
        super();
        setRequestMethod(0);
        setUrlPattern(url);
    }

}
