/*
 * One organisation as parsed from the login reply; Jackson ignores keys not declared here.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * saveLoginData compares this as a string against UserData.orgId; the matching entry's
	 * orgDomain becomes the stored domain.
	 */
	public String orgId;
	public String orgNorrovanId;
	public String orgName;
	public String orgFullName;
	public String enterpriseType;
	public String industry;
	public ArrayList<Manager> manager;
	public String address;
	public String website;
	public String phone;
	public String fax;
	public String legalPerson;
	public String email;
	public String employeeNum;
	public String orgLogo;
	public String mobile;
	public String orgAccount;
	public String orgType;
	public String orgDomain;
	public String mobileBinding;
	public String emailBinding;
	public String isInitial;
	public boolean hasAuth;
	public boolean hasAuthCountLeft;
	public boolean hasInstall;
}
