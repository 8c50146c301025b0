/*
 * Declares a string-based registration request with a method code chosen by the caller and no
 * RequiredAuthorization marker. The caller's path is appended to AppURLMapper.getCiaBaseUrl().
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;
import com.norrovan.csp.customer.AppURLMapper;

import java.util.Map;

/**
 * 注册接口
 * 
 */
public class RegistRequest extends StringRoutine<RegistRequest.Request, Map> {
	public RegistRequest(int requestMethod, String path) {
		setRequestMethod(requestMethod);
		// The path is joined to the base with no separator added, so a path of "/user" yields the
		// base URL followed directly by /user.
		setUrlPattern(AppURLMapper.getCiaBaseUrl() + path);
	}

	@Override
	protected Class<Request> getRequestClassType() {
		return Request.class;
	}

	@Override
	protected Class<Map> getResponseClassType() {
		return Map.class;
	}

	/**
	 * 请求bean
	 * 
	 */
	public static class Request {
		public String appKey;
		public String appSecret;
		public String access_token;
		public String codeInfo;// 验证码
		public String userInfo;// 用户信息
		public String activeInfo;// 处理激活信息
		public String mobile;// 手机号码
		public String mobileType;// 手机验证
		public String email;// 邮箱
		public String emailType;// 邮箱验证
		public String password;// 密码
		public String passwordInfo;// 重设密码
		public String entUserInfo;
		public String orgInfo;
		public String userSubscribeAppInfo;
		public String subInfo;
		public String sendInfo;
	}
}
