package com.norrovan.csp.customer.synccontact;

import java.util.List;

/**
 * 冲突解决中需要逐个比较的联系人信息
 */
public class CompareResult {
	
	/**
	 * 选择的手机联系人ID
	 */
	public long localId;
	
	/**
	 * 对应的app联系人ID
	 */
	public long remoteId;
	
	/**
	 * 手机联系人是否被选中
	 */
	public boolean selected = true;
	
	/**
	 * 字段信息列表
	 */
	public List<CompareFieldResult> fieldResults;
}
