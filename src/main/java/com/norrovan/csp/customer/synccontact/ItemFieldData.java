/*
 * Holds one field value from either contact side, whether it is selected, and a numeric source
 * that MergeSource turns into a name.
 */
package com.norrovan.csp.customer.synccontact;

/**
 * 对应CompareFieldResult 手机联系人或app联系人中字段数据
 */
public class ItemFieldData {

	/**
	 * 联系人字段值
	 */
	public String value;

	/**
	 * 字段是否被选择
	 */
	public boolean selected = false;

	/**
	 * 字段值的来源
	 */
	public int source = 1;

	/**
	 * 获取联系人数据来源名称
	 * @return
	 */
	public String getSourceName(){
		return MergeSource.getSourceName(source);
	}
}
