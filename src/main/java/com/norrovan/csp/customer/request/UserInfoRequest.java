/*
 * Configures an authorized call with request method code 0. It uses a raw Map both for the request
 * and for the reply, so neither side's keys are checked at compile time.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class UserInfoRequest extends JSONRoutine<Map, Map> implements
		RequiredAuthorization {

	@Override
	protected Class<Map> getRequestClassType() {
		return Map.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public UserInfoRequest(String url) {
		super();
		setRequestMethod(0);
		setUrlPattern(url);
	}
}
