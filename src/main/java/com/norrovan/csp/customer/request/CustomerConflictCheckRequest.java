/*
 * Declares an authorized string-based request with method code 0. It sends a customer's phone and
 * name and reads back CustomerCheckResultItem matches, plus total, privilege, exactMatch and error
 * fields.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.ui.sync.CustomerCheckResultItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

public class CustomerConflictCheckRequest
		extends
		StringRoutine<CustomerConflictCheckRequest.Request, CustomerConflictCheckRequest.Response>
		implements RequiredAuthorization {
	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public CustomerConflictCheckRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	/**
	 * Jackson skips reply fields that are not declared here. Because items starts empty, a reply
	 * that omits it yields an empty list.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response {
		public ArrayList<CustomerCheckResultItem> items = new ArrayList<CustomerCheckResultItem>();
		public int total;
		// 判断教据权限
		public int privilege;
		public boolean exactMatch;
		public boolean result;
		public int errorCode;
		public String errorMessage;
	}

	public static class Request {
		public String phone;
		public String name;
	}
}
