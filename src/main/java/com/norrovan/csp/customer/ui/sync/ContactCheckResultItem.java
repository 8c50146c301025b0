/*
 * Serializable match record for an existing contact, read as a list from the conflict-check
 * screen's extras and shown alongside the matched customers.
 */
package com.norrovan.csp.customer.ui.sync;

import java.io.Serializable;

public class ContactCheckResultItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public long customerId;
	public long owner;
	public long customerOwnerId;
	public String qq;
	public String mobile;
	public String email;
	public String name;
	public long id;
	public String phone;
	public int privilege;
	public String customerName;
	public String logo;
	public String position;
	public String address;
	public String remark;
	public int customerPrivilege;
}
