/*
 * Declares an authorized JSON request to a path given by the caller, using method code 1, a String
 * request type and an untyped Map response.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class CustomerListRequest extends
		JSONRoutine<String, Map> implements
		RequiredAuthorization {
	@Override
	protected Class<String> getRequestClassType() {
		return String.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public CustomerListRequest(String path) {
		setRequestMethod(1);
		setUrlPattern(path);
	}
}
