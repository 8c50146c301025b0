/*
 * Groups a list of contact field items under one key and title.
 */
package com.norrovan.csp.customer.synccontact;

import java.util.List;

public class GroupFiledData {
	
	/**
	 * 标识key
	 */
	public String key;
	
	/**
	 * 标识名称
	 */
	public String title;

	/**
	 * 标识下的联系人字段列表
	 */
	public List<ItemFieldData> items;
}
