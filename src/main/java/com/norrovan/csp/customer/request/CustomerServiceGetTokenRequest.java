/*
 * Declares a string-based request with method code 0 and no RequiredAuthorization marker that
 * sends bid, name and portraitUri.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;

public class CustomerServiceGetTokenRequest extends StringRoutine<CustomerServiceGetTokenRequest.Request,CustomerServiceGetTokenRequest.Response> {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}
	
	public CustomerServiceGetTokenRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}
	
	public static class Request {
		public String bid;
		public String name;
		public String portraitUri;
	}

	public static class Result {
		public String token;
		
	}
	
	/**
	 * The token sits one level down, in result.token, so result must be checked for null before it
	 * is read.
	 */
	public static class Response {
		public Result result;
		
	}
	
}
