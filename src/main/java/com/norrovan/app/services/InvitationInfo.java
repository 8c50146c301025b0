/*
 * Holds one organisation invitation or join request as parsed from JSON, with the applicant, the
 * inviter, the organisation and the audit details. LoginData carries a list of these. Jackson
 * ignores JSON keys not declared here, so extra server fields do not break parsing.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 撤销组织邀请信息，已办信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String mobile;
	public String email;
	public String auditType;// 审批方式：0：手机号+手机号加入#2被邀请者#1同意邀请；1：邮箱+邮箱加入#2被邀请者#1同意邀请；2：手机号+邮箱加入#2被邀请者#1同意邀请
	public String auditTime;// 审批时间
	public String inviteName;// 邀请人
	public String orgFullName;// 组织全称
	public String changedMobile;
	public String changedEmail;
	/**
	 * Stays false when the JSON has no such key.
	 */
	public boolean isFull = false;
	public String ourtId;// 申请id(用此id，可以获得组织id)
	public String ouReqWay;// 申请组织的方式 0:手机号，1:邮箱，2:钉钉，3:微信公众号，4:扫一扫
	public String orgId;//加入组织ID
	public String userId;// 谁申请加入组织id是就是他的id
	public String applyerUsername = "";// 申请者名称,申请组织时会保存用户属性里的姓名，如果没有获取手机号后四位
	public String applyerName = "";// 自己填申请信息保存的真实姓名
	public String overdue;// 是否过期 0为未过期 1为已过期
	public String orgAccount;
	public String orgName;
	public String applyTime;//申请时间
	public int ouReqStatus;// 申请状态,0，未审批，1通过，2未通过
}
