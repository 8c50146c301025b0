/*
 * Declares a string-based request with method code 1 and no RequiredAuthorization marker. It sends
 * a uid and a code and maps the reply into Response.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;

public class CheckCodeRequest extends StringRoutine<CheckCodeRequest.Request, CheckCodeRequest.Response> {
	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public CheckCodeRequest(String path) {
		setRequestMethod(1);
		setUrlPattern(path);
	}

	public static class Request {
		public String uid;
		public String code;
	}

	/**
	 * isValidCode is an int rather than a boolean, so callers compare it as a number, separately
	 * from the result flag.
	 */
	public static class Response {
		public boolean result;
		public String identify;
		public String errorMessage;
		public int isValidCode;
	}
}
