/*
 * Declares an authorized JSON request to a path given by the caller, using request method code 0,
 * a String request type and an untyped Map response.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class AttachmentRequest extends JSONRoutine<String, Map> implements RequiredAuthorization {
	@Override
	protected Class<String> getRequestClassType() {
		return String.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public AttachmentRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}
}
