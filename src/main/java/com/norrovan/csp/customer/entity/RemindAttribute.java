package com.norrovan.csp.customer.entity;

import java.io.Serializable;

public class RemindAttribute implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String TODO = "todo";
	
	public long id;
	public String content;
	public long remindTime;
	public String remindType = TODO;
	public boolean forceReminde = false;
	public long ownerId;
	public String orgFullName;
	public long orgId;
}
