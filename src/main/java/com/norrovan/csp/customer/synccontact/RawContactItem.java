/*
 * Plain holder for one raw contact read from the phone address book, plus spellings used for
 * searching.
 */
package com.norrovan.csp.customer.synccontact;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录原始联系人（姓名、公司、电话）
 */
public class RawContactItem {

	public long rawId;

	public String name;

	public String company;

	/**
	 * Starts as an empty list, so a new item can be iterated without a null check.
	 */
	public List<String> phones = new ArrayList<String>();

	/** 简拼 */
	public String simpleSpell;

	/** 全拼 */
	public String fullSpell;
}
