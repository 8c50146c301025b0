/*
 * Organisation part of LoginData. saveLoginData stores appDefaultOrgId as the default organisation
 * and searches orgList for the user's domain.
 */
package com.norrovan.app.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<OrgInfo> orgList;

	public String appDefaultOrgId;
}
