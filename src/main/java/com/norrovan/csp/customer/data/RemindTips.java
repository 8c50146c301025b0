/*
 * Serializable holder of a user's to-do tip text and sort key.
 */
package com.norrovan.csp.customer.data;

import java.io.Serializable;

public class RemindTips implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id;
	public long userId;
	public String todoTips;
	public String sortBy;
}
