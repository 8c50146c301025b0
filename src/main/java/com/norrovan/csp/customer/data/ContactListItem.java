/*
 * Plain data holder with public fields and no behaviour, so callers set and read the fields
 * directly. It carries two separate long ids, id and localId. The states are numeric, except
 * abContactMatched and syncState, which are booleans.
 */
package com.norrovan.csp.customer.data;

/**
 * A contact card row of a customer. The card shows phone, dept, headUrl, offlineState and
 * syncState; the list query fills mobile, position, logo, syncErrorCode and abContactMatched.
 */
public class ContactListItem {
	public long id;
	public long localId;
	public String name;
	public String mobile;
	public String phone;
	public String email;
	public String position;
	public String dept;
	public String logo;
	public String headUrl;
	public long syncErrorCode;
	public long offlineState;
	// linked to a phone address-book contact
	public boolean abContactMatched;
	public boolean syncState;
}
