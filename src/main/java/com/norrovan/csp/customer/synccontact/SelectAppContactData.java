/*
 * Row model for a list of app contacts shown for syncing to the phone address book, carrying the
 * contact, its sync state and its grouping and sort keys.
 */
package com.norrovan.csp.customer.synccontact;

import com.norrovan.csp.customer.data.ContactV3;

/**
 * 同步到通讯录列表中的app联系人
 */
public class SelectAppContactData {

	public ContactV3 contact;

	/** 是否已同步到通讯录 */
	public boolean synced;

	/** 首字母（A-Z或#） */
	public String firstLetter;

	/** 分组名称 */
	public String group;

	/** 排序字母 */
	public String sortLetter;
}
