/*
 * Declares an authorized JSON request with method code 0, paging, filter and user fields, and an
 * untyped Map reply.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class PrivilegeRequest extends
		JSONRoutine<PrivilegeRequest.Request, Map> implements
		RequiredAuthorization {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public PrivilegeRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	public static class Request {
		/**
		 * By default the request sends status "enable" with empty param and userId. pageno and
		 * pagesize start at 0 until set.
		 */
		public String status = "enable";
		public int pageno;
		public int pagesize;
		public String param = "";
		public String userId = "";
	}
}
