/*
 * Sends req as JSON and, once the inherited state reports success, parses the response text into
 * the response class. While sending, it creates a request without auto-send, marks it
 * application/json, attaches req either as the JSON body or as one form parameter named by
 * dataParamName, then calls onRequestCreated.
 */
package com.norrovan.core;

import com.norrovan.core.utils.JSONExtension;

/**
 * 采有JSON格式通讯的Routine请求基类
 */
public abstract class JSONRoutine<T, K> extends HTTPRoutine<T, K> {

    @Override
    protected void routine() {
        if(isSending()) {
            HTTPRequest httpRequest = getHttpRequest(formatUrl(getUrlPattern()), requestMethod, false);
            httpRequest.setContentType("application/json");
            if(dataParamName == null || dataParamName.trim().length() == 0) {
                httpRequest.setJsonParam(req);
            } else {
                String jsonString = null;
                if(req instanceof String) {
                    jsonString = (String)req;
                } else if(req != null) {
                    jsonString = JSONExtension.toJSONString(req);
                }
                if(jsonString != null) {
                    httpRequest.addParam(dataParamName, jsonString);
                }
            }
            onRequestCreated(httpRequest);
        } else if(isSucceed()) {
            resp = JSONExtension.parseObject(getResponseString(), getResponseClassType());
        }
    }
}
