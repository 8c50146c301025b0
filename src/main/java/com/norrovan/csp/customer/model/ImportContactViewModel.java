/*
 * Writes imported contacts to the system contact cache table on a new thread, all in one
 * transaction, and holds the count and error message that ImportContactResultListener sets.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.OnceViewModel;
import com.norrovan.csp.customer.data.SystemContactCacheData;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.android.AndroidDatabaseConnection;

import java.util.List;
import java.util.Map;

public class ImportContactViewModel extends OnceViewModel {

	// input
	Context context;
	// output
	int importedCount;
	/**
	 * Set on failure from the request's error code and response text.
	 */
	String errorMessage;

	/**
	 * 缓存联系人
	 * 
	 * @param toPersistenceList
	 */
	final void saveContactsLocally(final List<Map<String, Object>> toPersistenceList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataHelper dataHelper = Utils.getDataHelper();
				AndroidDatabaseConnection conn = null;
				try {
					// The true flag opens the connection read-write, and turning off auto-commit
					// makes every row land in one commit.
					conn = new AndroidDatabaseConnection(dataHelper.getWritableDatabase(), true);
					conn.setAutoCommit(false);
					for (int i = 0; i < toPersistenceList.size(); i++) {
						Map<String, Object> contact = toPersistenceList.get(i);
						String mobile = Utils.getString(contact, "identify");
						SystemContactCacheData data = new SystemContactCacheData();
						// The id joins identify, name, mobile, phone, fax, customer, position and
						// department in that order; if identify is "a1", name is "b" and the other
						// six are empty strings, the id is "a1b". Two contacts with all eight
						// values equal share an id, so createOrUpdate keeps one row.
						data.setId(mobile + Utils.getString(contact, "name") + Utils.getString(contact, "mobile") + Utils.getString(contact, "phone")
								+ Utils.getString(contact, "fax") + Utils.getString(contact, "customer") + Utils.getString(contact, "position")
								+ Utils.getString(contact, "department"));
						data.setData(mobile);
						dataHelper.getSystemContactCacheDao().createOrUpdate(data);
					}
					// If an insert throws, this commit is skipped, the error is logged and the
					// transaction is rolled back.
					conn.commit(null);
				} catch (Exception e) {
					e.printStackTrace();
					if (conn != null) {
						try {
							conn.rollback(null);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
