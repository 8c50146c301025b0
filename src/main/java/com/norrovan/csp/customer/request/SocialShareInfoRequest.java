/*
 * Requests share settings from a fixed endpoint appended to the AppURLMapper base, using request
 * method code 1 and StringRoutine. The constructor takes no URL, so every instance targets the
 * same path. The reply is a flag plus a map of ShareData.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.ShareData;
import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.AppURLMapper;

import java.util.HashMap;

public class SocialShareInfoRequest extends
		StringRoutine<SocialShareInfoRequest.Request, SocialShareInfoRequest.Response> {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public SocialShareInfoRequest() {
		super();
		setRequestMethod(1);
        // The fixed path is appended to the base with no separator, so the base must not end in a
        // slash.
        setUrlPattern(AppURLMapper.getIBaseUrl() + "/mobile/shareInfo");
	}

	public static class Request {
		public String token;

		public String userid;

		public String version;

		public String platform;
	}

	public static class Response {

		public boolean result;

		/**
		 * The map is keyed by String, and each value is bound to a ShareData.
		 */
		public HashMap<String, ShareData> shareInfo;

	}
}
