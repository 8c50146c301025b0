/*
 * Pairs one app contact waiting to be merged with its conflicting phone contacts; serializing it
 * requires ABContact and ContactV3 to be serializable too.
 */
package com.norrovan.csp.customer.synccontact;

import com.norrovan.csp.customer.data.ContactV3;

import java.io.Serializable;
import java.util.List;

/**
 * 手机联系人与同一联系人名称的app联系人集合
 */
public class ConflictResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 待合并的app联系人
	 */
	public ContactV3 contact;
	
	/**
	 * app联系人对应的冲突的手机联系人列表
	 */
	public List<ABContact> conflictABContactList;

}
