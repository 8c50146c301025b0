/*
 * Body of a successful login reply: the user, the organisations and any invitations. LoginService
 * keeps it and reads user and orgList to fill the account preferences.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData implements Serializable {
	private static final long serialVersionUID = 1L;
	public UserData user;
	public OrgData orgList;
	public ArrayList<InvitationInfo> invitationList;
	public boolean hasAuth;//是否有工作台授权
	public boolean hasName;//是否有姓名，user不属于列数据
	public boolean hasChange;//是否有修改 user.status==2
}
