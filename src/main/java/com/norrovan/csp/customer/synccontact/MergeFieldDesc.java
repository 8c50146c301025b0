/*
 * Maps contact field names, ignoring case, to a display label and to a merge type used when fields
 * are compared. A name outside the known set keeps its own name as the label and counts as a
 * single-value field.
 */
package com.norrovan.csp.customer.synccontact;

/**
 * 合并比较的字段描述：显示名称和字段类型（1 单值，2 多值，3 图片）
 */
public class MergeFieldDesc {

	public static String getDisplayName(String fieldName) {
		if ("name".equalsIgnoreCase(fieldName)) {
			return "姓名";
		} else if ("tel".equalsIgnoreCase(fieldName)) {
			return "电话";
		} else if ("mobile".equalsIgnoreCase(fieldName)) {
			return "手机";
		} else if ("email".equalsIgnoreCase(fieldName)) {
			return "邮箱";
		} else if ("address".equalsIgnoreCase(fieldName)) {
			return "地址";
		} else if ("qq".equalsIgnoreCase(fieldName)) {
			return "QQ";
		} else if ("officeLocation".equalsIgnoreCase(fieldName)) {
			return "职位";
		} else if ("remark".equalsIgnoreCase(fieldName)) {
			return "备注";
		} else if ("logo".equalsIgnoreCase(fieldName)) {
			return "头像";
		}
		return fieldName;
	}

	/**
	 * tel, mobile, email and qq give 2, logo gives 3, and anything else, null included, gives 1;
	 * for example "Mobile" returns 2 and "name" returns 1.
	 */
	public static int getFieldType(String fieldName) {
		if ("tel".equalsIgnoreCase(fieldName) || "mobile".equalsIgnoreCase(fieldName)
				|| "email".equalsIgnoreCase(fieldName) || "qq".equalsIgnoreCase(fieldName)) {
			return 2;
		} else if ("logo".equalsIgnoreCase(fieldName)) {
			return 3;
		}
		return 1;
	}
}
