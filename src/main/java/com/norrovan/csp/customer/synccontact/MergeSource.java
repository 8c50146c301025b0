/*
 * Turns a source code of 1, 2 or 3 into its label; any other code, such as 0, gives an empty
 * string.
 */
package com.norrovan.csp.customer.synccontact;

/**
 * 合并字段值的来源：1 云端(app)，2 手机通讯录，3 两边都有
 */
public class MergeSource {

	public static String getSourceName(int source) {
		switch (source) {
		case 1:
			return "云端";
		case 2:
			return "手机";
		case 3:
			return "云端和手机";
		default:
			return "";
		}
	}
}
