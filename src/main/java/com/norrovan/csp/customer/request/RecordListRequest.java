/*
 * Declares an authorized string-based request with method code 0 for a paged list, with a param
 * string and an untyped Map reply.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.StringRoutine;

import java.util.Map;

/**
 * 跟进记录列表
 */
public class RecordListRequest extends
		StringRoutine<RecordListRequest.Request, Map> implements
		RequiredAuthorization {
	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	public RecordListRequest(String path) {
		setRequestMethod(0);
		setUrlPattern(path);
	}

	/**
	 * All three fields are strings, so page numbers are sent as text and start null.
	 */
	public static class Request {
		public String param;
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
