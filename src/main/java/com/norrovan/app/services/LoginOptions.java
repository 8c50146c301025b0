/*
 * Request that LoginQuery sends, also stored in account preferences so that login and reLogin can
 * send it again later. @JsonProperty fixes the JSON names of several fields.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginOptions implements Serializable {
	
	public String appKey;
	
	@JsonProperty("client_id")
	public String clientId;
	
	@JsonProperty("client_secret")
	public String clientSecret;
	
	@JsonProperty("account")
	public String account;
	
	@JsonProperty("pwd")
	public String pwd;
	
	public String code;
	
	public String orgid;
	
	public String token;
	
	public String needInviteList;/*是否需要邀请列表*/
	public String coop;/*0不是 1是*/
	
	/**
	 * loginWithOptions overwrites this before every send, so any value set by a caller is
	 * replaced.
	 */
	@JsonProperty("endpoint_id")
	public String endpointId;
	
	@JsonProperty("thirdType")
	public String thirdType;
	@JsonProperty("thirdUserId")
	public String thirdUserId;
	@JsonProperty("thirdToken")
	public String thirdToken;
	@JsonProperty("thirdNickName")
	public String thirdNickName;
	@JsonProperty("thirdHeadPicture")
	public String thirdHeadPicture;
}
