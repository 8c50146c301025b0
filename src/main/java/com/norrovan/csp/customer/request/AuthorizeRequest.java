/*
 * Declares an authorized JSON request to a path given by the caller, using request method code 0
 * and untyped Map objects as both the request body type and the response type.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class AuthorizeRequest extends JSONRoutine<Map, Map> implements RequiredAuthorization {
	@Override
	protected Class<Map> getRequestClassType() {
		return Map.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public AuthorizeRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}
}
