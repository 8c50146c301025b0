/*
 * Shared user mapped by Jackson, ignoring unknown fields. Most string fields start as empty
 * strings, so JSON that leaves them out gives "" rather than null; role has no initial value.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedUser implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id; //这里的id是user的id
	public String name = "";
	public String headPic = "";
	public String role;
	public String status = "";
	public String phone = "";
	public String email = "";
	public String fullSpell = "";
	public String shortSpell = "";
}
