package com.norrovan.csp.customer.synccontact;

import java.util.List;

/**
 * CompareResult对应的公司、职务、备注等字段信息列表
 */
public class CompareFieldResult {
	
	/**
	 * 字段名
	 */
	public String fieldName;
	
	/**
	 * 字段显示名称
	 */
	public String displayName;
	
	/**
	 * 手机联系人数据
	 */
	public List<ItemFieldData> localItems;
	
	/**
	 * app联系人数据
	 */
	public List<ItemFieldData> serverItems;
	
	/**
	 * 表示这个字段是否激活
	 */
	public boolean enabled = true;
}
