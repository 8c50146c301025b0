/*
 * Sends version and identity details through StringRoutine with request method code 0 and reads
 * the reply as a raw Map. It does not implement RequiredAuthorization.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;

import java.util.Map;

public class UpgradeRequest extends StringRoutine<UpgradeRequest.Request, Map> {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public UpgradeRequest(String url) {
		super();
		setRequestMethod(0);
	    setUrlPattern(url);
	}

	/**
	 * All five fields are Strings, including versionNo, so any version comparison happens outside
	 * this class.
	 */
	public static class Request {

		public String versionNo;

		public String userid;

		public String partnerId;

		public String appShortName;

		public String itemShortName;

	}
}
