/*
 * Declares an authorized string-based paging request with method code 0. The page number and page
 * size are sent as strings, and the reply stays an untyped Map.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.StringRoutine;

import java.util.Map;

public class ContactListRequest extends
		StringRoutine<ContactListRequest.Request, Map> implements
		RequiredAuthorization {
	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public ContactListRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	/**
	 * Both fields are strings, so callers format the numbers themselves.
	 */
	public static class Request {
		/**
		 * 页数
		 */
		public String pageno;
		/**
		 * 每页显示记录数
		 */
		public String pagesize;
	}
}
