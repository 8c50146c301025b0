/*
 * startSync queues the upload and starts the pull in one call, then returns without waiting;
 * completion arrives through the pull listener.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.service.SyncPullData;

import de.greenrobot.event.EventBus;

/**
 * A full sync: local changes are queued for upload, then the server's changes are pulled. The end
 * is posted as a SyncLoadEndEvent carrying the changed entity types; a sync that is not silent is
 * bracketed by Event.syncLoadStart / Event.syncLoadComplete for the loading dialogs.
 */
public class Sync {

	public static void startSync(Context context, final boolean silent) {
		if (!silent) {
			EventBus.getDefault().post(new Event("Event.syncLoadStart"));
		}
		SyncDataService.getInstance().sync();
		final SyncPullData pull = new SyncPullData(context);
		pull.setListener(new SyncPullData.SyncPullDataListener() {
			@Override
			public void onSyncFinished() {
				// Success or failure is judged by the pull alone: any non-empty error message from
				// it gives LOAD_FAILED.
				int type = TextUtils.isEmpty(pull.getErrorMessage()) ? BaseSaveModel.SyncLoadEndEvent.LOAD_SUCCESS
						: BaseSaveModel.SyncLoadEndEvent.LOAD_FAILED;
				// The end event is posted even for a silent sync, so screens refresh either way.
				// syncLoadComplete follows it only when a start event was posted.
				EventBus.getDefault().post(new BaseSaveModel.SyncLoadEndEvent(type, pull.getSyncedTypes()));
				if (!silent) {
					EventBus.getDefault().post(new Event("Event.syncLoadComplete"));
				}
			}
		});
		pull.pullData();
	}
}
