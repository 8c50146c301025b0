/*
 * Reacts to connectivity broadcasts, but only when the network type changes. isNetworkAvailable
 * scans every network for a CONNECTED one. onReceive then reads the active network's type and
 * compares it with lastNetworkType, a static shared by all instances. When connected and logged
 * in, it hands the intent to SystemOperation; when not connected, it calls XmppOperation.logout.
 */
package com.norrovan.csp.customer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.logical.SystemOperation;
import com.norrovan.csp.customer.logical.XmppOperation;

public class NetChangeReceiver extends BroadcastReceiver {
	private String logTag = "NetChangeReceiver";
	/**
	 * -1 means no known network. onReceive resets it to -1 whenever nothing is connected.
	 */
	private static int lastNetworkType = -1;

	public static boolean isNetworkAvailable(Context context) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.i("NetWorkState", "Unavailabel");
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Integer.MIN_VALUE marks "no active network" and differs from the reset value -1, so
		// every offline broadcast reaches the logout branch. By contrast, two broadcasts in a row
		// on type 1 call handleIntent only for the first.
		int connectionType = Integer.MIN_VALUE;
		boolean hasAvailableNetwork = false;
		Log.v(logTag, "网络状态改变");
		if (isNetworkAvailable(context)) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				connectionType = networkInfo.getType();
				hasAvailableNetwork = networkInfo.isConnected();
			}
		} else {
			lastNetworkType = -1;
		}
		if (connectionType != lastNetworkType) {
			if (hasAvailableNetwork) {
				Log.v(logTag, "internet connect");
				if (Application.getInstance().isLoggedIn())
					SystemOperation.handleIntent(context, intent);

			} else {
				Log.v(logTag, "internet disconnect");
				XmppOperation.logout(context);
			}
			lastNetworkType = connectionType;
		}
	}
}
