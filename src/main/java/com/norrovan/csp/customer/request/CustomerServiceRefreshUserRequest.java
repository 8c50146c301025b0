/*
 * Sends the same bid, name and portraitUri fields as the token request, with method code 0 and no
 * RequiredAuthorization marker. It keeps the whole reply as a plain String.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;

public class CustomerServiceRefreshUserRequest extends
		StringRoutine<CustomerServiceRefreshUserRequest.Request, String> {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<String> getResponseClassType() {
		return String.class;
	}

	public CustomerServiceRefreshUserRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	public static class Request {
		public String bid;
		public String name;
		public String portraitUri;
	}
}
