package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.OnceViewModel;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.logical.ComparatorDraft;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class DraftListViewModel extends OnceViewModel {
	private Context context;
	/**
	 * Because the lock is static, loads from all instances run one at a time.
	 */
	private static final Object lock = new Object();
	/**
	 * Volatile, so a reader on another thread sees the list reference the loader swaps in.
	 */
	private volatile List<Object> drafts = new ArrayList<Object>();

	public List<Object> getDrafts() {
		return drafts;
	}

	public DraftListViewModel(Context context) {
		this.context = context;
	}

	public void loadDrafts() {
		// 在后台线程加载数据
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// Fill a fresh list so readers of getDrafts never see it half filled.
					List<Object> drafts = new ArrayList<Object>();
					try {
						// A row counts as a draft when syncState is not 0, such as the state 2 and
						// state 3 records written by CustomerSaveViewModel.
						List<CustomerV3> localSaved = Utils.getDataHelper().getCustomerDao().queryBuilder().where().ne("syncState", 0).query();
						if (localSaved != null && !localSaved.isEmpty()) {
							drafts.addAll(localSaved);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						List<ContactV3> localSaved = Utils.getDataHelper().getContactDao().queryBuilder().where().ne("syncState", 0).query();
						if (localSaved != null && !localSaved.isEmpty()) {
							drafts.addAll(localSaved);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						List<WorkRecordV3> localSaved = Utils.getDataHelper().getWorkRecordDao().queryBuilder().where().ne("syncState", 0)
								.query();
						if (localSaved != null && !localSaved.isEmpty()) {
							drafts.addAll(localSaved);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						List<Todo> localSaved = Utils.getDataHelper().getTodoDao().queryBuilder().where().ne("syncState", 0).query();
						if (localSaved != null && !localSaved.isEmpty()) {
							drafts.addAll(localSaved);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						List<CheckIn> localSaved = Utils.getDataHelper().getCheckInDao().queryBuilder().where().ne("syncState", 0).query();
						if (localSaved != null && !localSaved.isEmpty()) {
							drafts.addAll(localSaved);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// 对列表进行排序
					ComparatorDraft comparator = new ComparatorDraft();
					// The list mixes five entity types, and ComparatorDraft decides their order.
					Collections.sort(drafts, comparator);
					DraftListViewModel.this.drafts = drafts;
					// 通知
					sendUISignal("signal.ViewModel.FINISHED");
				}
			}
		});
	}
}
