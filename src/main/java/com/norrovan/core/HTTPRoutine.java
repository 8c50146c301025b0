/*
 * Base for routines that send a typed request object T and expect a typed response K over HTTP,
 * holding the URL pattern, method and optional form field name that subclasses use to build an
 * HTTPRequest. Subclasses name both classes, so the request can be created reflectively and the
 * response parsed into K.
 */
package com.norrovan.core;

import com.norrovan.core.utils.JSONExtension;

public abstract class HTTPRoutine<T, K> extends Routine {

    /**
     * When set, JSONRoutine sends the serialized request as one form parameter with this name
     * instead of as the body.
     */
    protected String dataParamName;
    protected T req;
    protected K resp;
    protected int requestMethod = HTTPRequest.Method.GET;
    private String urlPattern;

    /**
     * 
     * @return Returns generic REQ object
     */
    public T getReq() {
        // Created through the no-argument constructor of getRequestClassType(); if that fails the
        // trace is printed and null is returned.
        if(req == null) {
            try {
                req = getRequestClassType().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    	return req;
    }

    public void setReq(T req) {
    	this.req = req;
	}

    /**
     * Returns generic RESP object
     * @return
     */
    public K getResp() {
        return this.resp;
    }


    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    protected abstract Class<T> getRequestClassType();
    protected abstract Class<K> getResponseClassType();

    protected void onRequestCreated(HTTPRequest httpRequest) {

    }

    public String getDataParamName() {
        return dataParamName;
    }

    public void setDataParamName(String dataParamName) {
        this.dataParamName = dataParamName;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    protected String formatUrl(String url) {
        return url;
    }

    protected String toJSONString(Object data) {
        return data instanceof String ? (String)data : (data != null ? JSONExtension.toJSONString(data) : null);
    }
}
