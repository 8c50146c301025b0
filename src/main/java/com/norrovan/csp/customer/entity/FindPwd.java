/*
 * Serializable holder for a user id, an activation method and a link URL; the fields are
 * package-private, so classes in this package can also reach them without the accessors.
 */
package com.norrovan.csp.customer.entity;

import java.io.Serializable;

public class FindPwd implements Serializable {
	private static final long serialVersionUID = 1L;
	String userId;
	String activeWay;
	String linkUrl;
	
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getActiveWay() {
		return activeWay;
	}
	public void setActiveWay(String activeWay) {
		this.activeWay = activeWay;
	}
}
