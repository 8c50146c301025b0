/*
 * Declares an authorized JSON request with method code 0 that carries one to-do id and reads back
 * a message, a result flag and a status code.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class DeleteTodoTipRequest
		extends
		JSONRoutine<DeleteTodoTipRequest.Request, DeleteTodoTipRequest.Response>
		implements RequiredAuthorization {

	public DeleteTodoTipRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public static class Request {
		/**
		 * id is a boxed Long, so unlike a primitive long it can be left null.
		 */
		public Long id;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response {
		public String message;
		public boolean result;
		public int status;
	}

}
