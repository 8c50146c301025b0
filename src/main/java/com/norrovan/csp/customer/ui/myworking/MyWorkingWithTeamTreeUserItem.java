package com.norrovan.csp.customer.ui.myworking;

/**
 * 我的工作_带团队，用户列表数据对象
 *
 */
public class MyWorkingWithTeamTreeUserItem {
	/**
	 * 用户ID
	 */
	public String userId;
	
	/**
	 * 用户名称
	 */
	public String name;

	/**
	 * 用户头像
	 */
	public String headPicture;
	
	/**
	 * 所属父ID
	 */
	public String parentId;
	
	/**
	 * 用户级别
	 */
	public int userLevel;
	
	/**
	 * 用户角色
	 */
	public int userRole;
	
	/**
	 * 新增客户数
	 */
	public int amountFromCustomer;
	/**
	 * 跟进记录数
	 */
	public int amountFromWorkRecord;
	/**
	 * 签到客户数
	 */
	public int amountFromCheckin;
	/**
	 * 待办数
	 */
	public int amountFromTodo;
}
