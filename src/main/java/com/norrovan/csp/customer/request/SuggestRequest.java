/*
 * Posts questionnaire data through StringRoutine with request method code 1 and reads the reply as
 * a raw Map. Unlike most of these classes, it does not implement RequiredAuthorization.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;

import java.util.Map;

public class SuggestRequest extends StringRoutine<SuggestRequest.Request, Map> {

	public SuggestRequest(String url) {
		super();
		setRequestMethod(1);
		setUrlPattern(url);
	}

	@Override
	protected Class<SuggestRequest.Request> getRequestClassType() {
		return SuggestRequest.Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	/**
	 * The access token travels inside the body as a field, next to the app key and the
	 * questionnaire string.
	 */
	public static class Request {

		public String appKey;

		public String questionnaireInfo;

		public String access_token;

	}

}
