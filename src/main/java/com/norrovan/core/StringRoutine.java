/*
 * On Sending, StringRoutine builds its HTTP request from req. Because changeState starts requests
 * after routing, the request is sent in the same transition. On Succeed, it parses the response
 * string into resp.
 */
package com.norrovan.core;

import com.norrovan.core.utils.JSONExtension;

import java.util.Map;

public abstract class StringRoutine<T,K> extends HTTPRoutine<T,K> {
	@Override
    protected void routine() {
        if (isSending()) {
            HTTPRequest httpRequest = getHttpRequest(formatUrl(getUrlPattern()), this.requestMethod,false);
            // With no dataParamName, a method of 0 sends the whole of req as JSON. Any other
            // method turns each non-null field into a parameter holding its JSON string.
            if (dataParamName == null || dataParamName.trim().length() == 0) {
                if (req != null) {
                    if (this.getRequestMethod() == 0) {
                        httpRequest.setJsonParam(req);
                    } else {
                        Map<String, Object> params = JSONExtension.convertValue(req, Map.class);
                        for (Map.Entry<String, Object> e : params.entrySet()) {
                            if (e.getValue() != null) {
                                httpRequest.addParam(e.getKey(), toJSONString(e.getValue()));
                            }
                        }
                    }
                }
            } else {
                // With a data parameter name, the whole of req goes into that single parameter,
                // which is added only if serialization gives non-null.
                String value = toJSONString(req);
                if (value != null) {
                    httpRequest.addParam(dataParamName, value);
                }
            }
            onRequestCreated(httpRequest);
        } else if (isSucceed()) {
            this.resp = JSONExtension.parseObject(this.getResponseString(), getResponseClassType());
        }
    }
}
