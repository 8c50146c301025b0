/*
 * Declares an authorized JSON request with method code 1 that sends a list of contact records,
 * each a free-form Map, under the field name entitys.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.List;
import java.util.Map;

public class ImportContactRequest extends
		JSONRoutine<ImportContactRequest.Request, Map> implements
		RequiredAuthorization {
	public ImportContactRequest(String path) {
		setRequestMethod(1);
		setUrlPattern(path);
	}

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public static class Request {
		public List<Map<String, Object>> entitys;
	}
}
