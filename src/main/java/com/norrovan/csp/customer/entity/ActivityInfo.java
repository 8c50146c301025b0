/*
 * Extends FindPwd with a name, an activation code, a password and its level, and reroutes the
 * inherited user id accessors to a field of its own.
 */
package com.norrovan.csp.customer.entity;

public class ActivityInfo extends FindPwd{
	private static final long serialVersionUID = 1L;
	private String userId2;
	/**
	 * Both overrides use userId2, so the inherited userId field is never written or read through
	 * these accessors.
	 */
	@Override
	public String getUserId() {
		return userId2;
	}
	@Override
	public void setUserId(String userId) {
		this.userId2 = userId;
	}
	private String name;
	private String activeCode;
	private String password;
	private String passwordLevel;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getActiveCode() {
		return activeCode;
	}
	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPasswordLevel() {
		return passwordLevel;
	}
	public void setPasswordLevel(String passwordLevel) {
		this.passwordLevel = passwordLevel;
	}	
}
