/*
 * Both entry points start MonitorService; handleIntent also runs a silent sync, which posts no
 * loading-dialog events.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.content.Intent;

import com.norrovan.csp.customer.service.MonitorService;

/**
 * Keeps the background channels of a logged-in session running: the monitor service that logs the
 * IM channel in for pushes, and on a regained connection the pending uploads and a silent pull.
 */
public class SystemOperation {

	public static void startMonitor(Context context) {
		context.startService(new Intent(context, MonitorService.class));
	}

	/** Called by NetChangeReceiver when the network comes back for a logged-in user. */
	public static void handleIntent(Context context, Intent intent) {
		// startService on a running service only delivers another start command, so calling this
		// on every reconnect does not create a second service.
		startMonitor(context);
		Sync.startSync(context, true);
	}
}
