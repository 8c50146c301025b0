/*
 * Receives broadcasts and compares each intent's action with the push_service_key string resource;
 * a null action simply fails that comparison.
 */
package com.norrovan.csp.customer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovan.csp.customer.R;

public class PushServiceReceiver extends BroadcastReceiver {
	private String pushAction = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (context.getString(R.string.push_service_key).equals(intent.getAction())) {

		}
	}
}
