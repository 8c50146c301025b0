/*
 * Holds one customer row of the working list, with its latest work record and whether a call
 * action applies.
 */
package com.norrovan.csp.customer.ui.myworking;

public class MyWorkingCustomerDataItem {
	/**
	 * Kept as a string; the activity parses it with Long.parseLong.
	 */
	public String customerId;
	public String fullSpell;
	public String customerName;
	public String simpleSpell;
	/**
	 * 工作记录最新的一条创建人
	 */
	public String createUserName;
	public String createdBy;
	public long createdDate;
	/**
	 * 工作记录内容
	 */
	public String lastRecordContent;
	public String headPicture;
	public String lastRecordCreatedBy;
	public long lastRecordContactTime;
	public String lastRecordStatus;
	public String snapshotCustomerName;
	/**
	 * 	是否有电话
	 */
	public boolean hasPhoneNumber;

}
