package com.norrovan.csp.customer.ui.myworking;

/**
 * Plain data for one to-do; times are epoch milliseconds, compared with currentTimeMillis in the
 * adapter.
 */
public class MyWorkingTodoDataItem {
	public String id;	//待办ID
	public long createdTime;	//创建时间
	public String todoContent;	//待办内容
	public long finishTime;	//完成时间
	public long planTime;	//预计时间
	public String customerName;	//客户名称
	/**
	 * The adapter treats "DONE" as finished and needs this to be non-null.
	 */
	public String status;	//状态

	public String customerId;

}
