/*
 * ORMLite row keyed by id holding the raw push data string; payload has no column and is not
 * stored.
 */
package com.norrovan.csp.customer.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class PushHistory implements Serializable
{
	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	public long id;
	@DatabaseField
	public String data;
	public Payload payload;
}
