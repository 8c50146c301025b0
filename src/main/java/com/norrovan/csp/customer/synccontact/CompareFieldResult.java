package com.norrovan.csp.customer.synccontact;

import java.util.List;

/**
 * CompareResult对应的公司、职务、备注等字段信息列表
 */
public class CompareFieldResult {
	
	/**
	 * 字段名
	 */
	public String key;
	
	/**
	 * 字段显示名称
	 */
	public String title;
	
	/**
	 * 手机联系人数据
	 */
	public List<ItemFieldData> extraValues;
	
	/**
	 * app联系人数据
	 */
	public List<ItemFieldData> values;
	
	/**
	 * 表示这个字段是否激活
	 */
	public boolean same = true;
}
