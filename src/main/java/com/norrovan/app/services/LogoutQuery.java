/*
 * Logout request carrying the access token and client id. The reply is parsed as a plain Object
 * and LoginService does not read it. The URL comes from the LoginService.logoutUrl key.
 */
package com.norrovan.app.services;

import com.norrovan.app.Application;
import com.norrovan.core.JSONRoutine;

public class LogoutQuery extends JSONRoutine<LogoutQuery.Request, Object> {

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}
	
	@Override
	protected Class<Object> getResponseClassType() {
		return Object.class;
	}
	
	public LogoutQuery() {
		setRequestMethod(1);
		setUrlPattern(Application.getURLMapper().resolve(LoginService.logoutUrl));
	}
	
	public static class Request {
		public String access_token;
		public String client_id;
		public String redirect_uri;
	}
}
