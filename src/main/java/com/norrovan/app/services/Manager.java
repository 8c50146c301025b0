/*
 * One organisation manager entry, parsed from JSON inside OrgInfo.manager; Jackson ignores keys
 * not declared here.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Manager implements Serializable {
	private static final long serialVersionUID = 1L;
	public String username;
	public String nickName;
	public String mobile;
	public String name;
	public String orgName;
	public String orgId;
	public String userId;
	public String email;
	public boolean result;
}
