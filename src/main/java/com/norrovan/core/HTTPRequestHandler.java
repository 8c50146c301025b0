/*
 * Callbacks HTTPRequest.forwardResponder invokes on each state change, gated by prehandleRequest.
 */
package com.norrovan.core;

public interface HTTPRequestHandler {
	public boolean prehandleRequest(HTTPRequest request);
    public void handleRequest(HTTPRequest request);
    public void posthandleRequest(HTTPRequest request);
}
