/*
 * String keys that name the contact fields used in syncing: name, position, company, mobile,
 * phone, email, address, qq, remark and logo; the class holds only these constants.
 */
package com.norrovan.csp.customer.ui.sync;

public class SyncContactField {
	/**
	 * 名字
	 */
	public static final String NAME="name";
	/**
	 * 职位
	 */
	public static final String POSITION="position";
	/**
	 * 公司
	 */
	public static final String COMPANY="company";
	/**
	 * 手机
	 */
	public static final String MOBILE="mobile";

	public static final String PHONE="phone";
	/**
	 * 邮箱
	 */
	public static final String EMAIL="email";
	/**
	 * 地址
	 */
	public static final String ADDRESS="address";

	public static final String QQ="qq";
	public static final String REMARK="remark";
	public static final String LOGO="logo";
}
