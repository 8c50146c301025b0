/*
 * Declares an authorized string-based request that sends a String and reads count, customer,
 * number and workrecord, all as strings.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.StringRoutine;

public class PortalRequest extends
		StringRoutine<String, PortalRequest.Response> implements
		RequiredAuthorization {

	/**
	 * No request method is set here, so the StringRoutine base's default applies.
	 */
	public PortalRequest(String path) {
		setUrlPattern(path);
	}

	@Override
	protected Class<String> getRequestClassType() {
		return String.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public static class Response {
		public String count;
		public String customer;
		public String number;
		public String workrecord;
	}
}
