/*
 * Two kinds of work share one single-thread executor: a full pass over every linked contact, and
 * an update of one contact after a save. Because the executor has one thread, these tasks run one
 * at a time in submission order and never overlap in the address book. The full pass can also be
 * scheduled once, a fixed delay after start-up, from the main looper.
 */
package com.norrovan.csp.customer.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.AppContactDataHelper;
import com.norrovan.csp.customer.synccontact.CompareResult;
import com.norrovan.csp.customer.synccontact.ContactHelper;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 让已同步到手机通讯录的联系人与app联系人保持一致（在后台线程中更新通讯录）
 */
public class AddressBookSyncService {

	/**
	 * Ten seconds in milliseconds.
	 */
	private static final long INIT_DELAY = 10 * 1000;

	private static AddressBookSyncService instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Guarded by the instance lock; it is true from requestSync until the queued task starts.
	 */
	private boolean syncPending = false;

	public static synchronized AddressBookSyncService getInstance() {
		if (instance == null) {
			instance = new AddressBookSyncService();
		}
		return instance;
	}

	/**
	 * 启动后延迟一段时间再同步，避免影响首页加载
	 */
	public void scheduleDelayedInit() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				requestSync();
			}
		}, INIT_DELAY);
	}

	/**
	 * 把所有已同步的app联系人中有变化的写回通讯录；已有待执行的同步时不重复排队
	 */
	public synchronized void requestSync() {
		if (syncPending) {
			return;
		}
		syncPending = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (AddressBookSyncService.this) {
					// Cleared before syncAll runs, so a request arriving during a pass queues one
					// more pass that will see the latest changes. Requests made before the task
					// starts collapse into it.
					syncPending = false;
				}
				syncAll();
			}
		});
	}

	/**
	 * app联系人保存后，若已同步到通讯录则更新通讯录中的联系人
	 */
	public void updateContact(final ContactV3 contact) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = CspApplication.instance;
					long abContactId = SyncABContactManager.getInstance(context).getRelatedAbContactId(contact.localId);
					// An id of 0 or below means the contact has no linked address book entry, so
					// nothing is written.
					if (abContactId > 0) {
						writeToAddressBook(context, contact, abContactId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void syncAll() {
		try {
			Context context = CspApplication.instance;
			AddressBookAccessor accessor = AddressBookAccessor.getInstance(context);
			SyncABContactManager manager = SyncABContactManager.getInstance(context);
			// app联系人localId -> 通讯录rawContactId
			Map<Long, Long> synced = manager.getAppContactIdMap();
			for (Map.Entry<Long, Long> entry : synced.entrySet()) {
				ContactV3 appContact = AppContactDataHelper.getContact(entry.getKey());
				long abContactId = accessor.getContactIdByRawContactId(entry.getValue());
				// Links whose app contact is gone, or whose raw contact no longer resolves to an
				// id, are skipped.
				if (appContact == null || abContactId <= 0) {
					continue;
				}
				CompareResult result = manager.compareContact(accessor.getContact(abContactId), appContact);
				// Only a non-null comparison result whose selected flag is false leads to a write.
				if (result != null && !result.selected) {
					writeToAddressBook(context, appContact, abContactId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeToAddressBook(Context context, ContactV3 contact, long abContactId) throws Exception {
		ABContact abContact = ContactHelper.toAbContact(contact);
		// The id is set to the linked entry's id so that the update targets that entry.
		abContact.id = abContactId;
		AddressBookAccessor.getInstance(context).updateContact(abContact);
	}
}
