/*
 * Declares a string-based invitation request with no RequiredAuthorization marker and an untyped
 * Map reply. The caller picks the method code for each instance.
 */
package com.norrovan.csp.customer.request;

import com.norrovan.core.StringRoutine;

import java.util.Map;

/**
 *  邀请接口
 * 
 */
public class InviteRequest extends StringRoutine<InviteRequest.Request, Map> {
	public InviteRequest(int method,String path) {
		setRequestMethod(method);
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

	/**
	 * 请求bean
	 * 
	 */
	public static class Request {
		/**
		 * Every field in this bean is a String, and each starts null until a caller sets it.
		 */
		public String appKey;
		public String appSecret;
		public String access_token;
		public String invitationInfo;// 邀请码
		public String orgIdentify;// 企业标识
		public String userId;//用户id
		public String appAuthroizeInfo;//申请加入该orgkey下的appid
		public String orgType;
		public String searchOrgInfo;
		//用户加入orgkey
		public String inviteUserInfo;
		public String orgAuditInfo;
		//申请加入orgkey
		public String userApplyInfo;
		//拒绝orgkey
		public String cancelInfo;
		//判断orgkey状态
		public String orgIds;
		
		
	}

}
