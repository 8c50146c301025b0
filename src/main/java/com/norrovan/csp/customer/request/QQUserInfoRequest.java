/*
 * Builds a string-based request with method code 0 to the /user/get_simple_userinfo path, on
 * whatever base AppURLMapper.serverOr returns for the graph.qq.com default.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.AppURLMapper;

public class QQUserInfoRequest extends
		StringRoutine<QQUserInfoRequest.Request, QQUserInfoRequest.Response> {
	/**
	 * The URL is computed for each instance in a field initializer, which runs before the
	 * constructor reads it.
	 */
	private String getQQUserInfoUrl = AppURLMapper.serverOr("https://graph.qq.com") + "/user/get_simple_userinfo";
	
	public QQUserInfoRequest() {
		setRequestMethod(0);
		setUrlPattern(getQQUserInfoUrl);
	}

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}

	public static class Request {
		public String access_token;
		public String oauth_consumer_key;
		public String openid;
	}

	public static class Response {
		public boolean ret;
		public String msg;
		public String nickname;
		public String figureurl_qq_2;
	}
}
