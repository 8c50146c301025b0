/*
 * Declares a string-based request with method code 1 and no RequiredAuthorization marker. It sends
 * a token and reads an OrgData body along with result and error fields.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.OrgData;
import com.norrovan.core.StringRoutine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class OrgListRequest extends
		StringRoutine<OrgListRequest.Request, OrgListRequest.Respose> {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Respose> getResponseClassType() {
		return Respose.class;
	}

	public OrgListRequest(String path) {
		setRequestMethod(1);
		setUrlPattern(path);
	}

	/**
	 * Jackson skips reply fields not declared here instead of failing.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Respose {
		public boolean result;
		public int errorCode;
		public String errorMessage;
		public OrgData body;
	}

	public static class Request {
		public String token;
	}
}
