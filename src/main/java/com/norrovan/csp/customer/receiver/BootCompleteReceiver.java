/*
 * Starts MonitorService through an explicit intent whenever this receiver gets a broadcast. The
 * action is never checked, so every broadcast routed here starts the service, boot completion
 * included.
 */
package com.norrovan.csp.customer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.service.MonitorService;

/**
 * 开机启动服务接收器
 * 
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootCompleteReceiver", "收到重启完成的消息");

		Intent service = new Intent();
		service.setClass(context, MonitorService.class);
		context.startService(service);
	}
}
