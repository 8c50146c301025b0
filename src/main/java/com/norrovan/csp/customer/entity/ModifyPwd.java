/*
 * Serializable holder for the old password, the new password and a password level, passed through
 * plain accessors.
 */
package com.norrovan.csp.customer.entity;

import java.io.Serializable;

public class ModifyPwd  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	String oldPassword;
	String newPassword;
	/**
	 * Kept as a string; no range or format is checked here.
	 */
	String passwordLevel;
	
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public String getNewPassword() {
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	public String getPasswordLevel() {
		return passwordLevel;
	}
	public void setPasswordLevel(String passwordLevel) {
		this.passwordLevel = passwordLevel;
	}
}
