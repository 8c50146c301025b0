/*
 * Declares an authorized string-based request with method code 0. It sends a contact's mobile and
 * phone to a path given by the caller and reads back matching ContactCheckResultItem entries,
 * along with a total and error fields.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.ui.sync.ContactCheckResultItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

public class ContactConflictCheckRequest
		extends
		StringRoutine<ContactConflictCheckRequest.Request, ContactConflictCheckRequest.Response>
		implements RequiredAuthorization {
	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public ContactConflictCheckRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response {
		/**
		 * Starts as an empty list, so a reply that omits items leaves an empty list instead of
		 * null.
		 */
		public ArrayList<ContactCheckResultItem> items = new ArrayList<ContactCheckResultItem>();
		public int total;
		public boolean result;
		public int errorCode;
		public String errorMessage;
	}

	public static class Request {
		public String mobile;
		public String phone;
	}
}
