/*
 * Sends a String body the caller has already built to the given URL with request method code 1,
 * and reads the reply into a raw Map.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class SaveRequest extends JSONRoutine<String, Map> implements
		RequiredAuthorization {

	@Override
	protected Class<String> getRequestClassType() {
		return String.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public SaveRequest(String url) {
		super();
		setRequestMethod(1);
		setUrlPattern(url);
	}
}
