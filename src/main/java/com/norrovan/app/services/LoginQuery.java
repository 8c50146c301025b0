/*
 * Login request that sends LoginOptions and parses the reply into Response. Its URL is looked up
 * once, in the constructor, from the LoginService.loginUrl key through the URLMapper service.
 */
package com.norrovan.app.services;

import com.norrovan.app.Application;
import com.norrovan.core.StringRoutine;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginQuery extends StringRoutine<LoginOptions, LoginQuery.Response> {

	@Override
	protected Class<LoginOptions> getRequestClassType() {
		return LoginOptions.class;
	}
	
	@Override
	protected Class<Response> getResponseClassType() {
		return Response.class;
	}
	
	public LoginQuery() {
		setRequestMethod(1);
		setUrlPattern(Application.getInstance().getService(URLMapper.class).resolve(LoginService.loginUrl));
	}
	
	/**
	 * When result is false, LoginService reports errorCode, reading an empty code as 0.
	 */
	public static class Response {
		@JsonProperty("result")
		public boolean result;
		
		public String errorCode;
		
		public String errorMessage;
		
		public LoginData body;
	}
}
