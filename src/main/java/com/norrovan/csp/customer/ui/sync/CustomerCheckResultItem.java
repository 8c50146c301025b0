/*
 * Serializable match record for an existing customer, read from the conflict-check extras.
 */
package com.norrovan.csp.customer.ui.sync;

import java.io.Serializable;

public class CustomerCheckResultItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public long owner;
	public long createdDate;
	public String name;
	public long id;
	public int privilege;
}
