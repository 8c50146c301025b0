/*
 * Declares an authorized JSON request with method code 0, an empty Request body type and an
 * untyped Map response.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;

import java.util.Map;

public class FindWorkRecordRequest
		extends
		JSONRoutine<FindWorkRecordRequest.Request, Map>
		implements RequiredAuthorization {

	public FindWorkRecordRequest(String path) {
		setRequestMethod(0);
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
	}

	/**
	 * This Response, with its data map, is not the type named by getResponseClassType, which
	 * returns Map.
	 */
	public static class Response {
		public Map<String, Object> data;
	}

}
