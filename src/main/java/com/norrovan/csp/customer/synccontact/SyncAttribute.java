/*
 * Holds one of this app's rows from the address book data table. It is either built empty or read
 * from a cursor, and it is Serializable with a fixed serialVersionUID.
 */
package com.norrovan.csp.customer.synccontact;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.Serializable;

/**
 * 同步属性：通讯录data表中本应用数据行（同步行、客户详情行、跟进记录行）的内容
 * 列：DATA1 用户id，DATA2 公司id，DATA3 客户id，DATA4 联系人id，DATA7 标题，DATA8 同步账户rawContactId，DATA9 "1"表示已关联
 */
public class SyncAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	/** DATA1（与ContactHelper.toAbContact的交叉对应一致） */
	public long orgId;

	/** DATA2 */
	public long userId;

	public long customerId;

	public long contactId;

	/** 手机通讯录联系人id */
	public long abContactId;

	/** 同步账户联系人的rawContactId */
	public long accountRawContactId;

	/** 是否已建立关联 */
	public boolean isCreateRelation;

	/** 客户详情或跟进记录行的标题 */
	public String title;

	public SyncAttribute() {
	}

	/**
	 * Reads only the columns that the cursor's projection contains. A column missing from the
	 * projection leaves its field at 0 or null instead of throwing.
	 */
	public SyncAttribute(Cursor cursor) {
		orgId = getLong(cursor, ContactsContract.Data.DATA1);
		userId = getLong(cursor, ContactsContract.Data.DATA2);
		customerId = getLong(cursor, ContactsContract.Data.DATA3);
		contactId = getLong(cursor, ContactsContract.Data.DATA4);
		abContactId = getLong(cursor, ContactsContract.Data.CONTACT_ID);
		accountRawContactId = getLong(cursor, ContactsContract.Data.DATA8);
		// Only a stored value of exactly 1 counts as linked; a missing column reads as 0, which
		// gives false.
		isCreateRelation = getLong(cursor, ContactsContract.Data.DATA9) == 1;
		int index = cursor.getColumnIndex(ContactsContract.Data.DATA7);
		title = index < 0 ? null : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// getColumnIndex returns -1 for a column that is not in the cursor, and 0 is then used.
		return index < 0 ? 0 : cursor.getLong(index);
	}
}
