/*
 * Turns every received broadcast, whatever its extras, into an Event named
 * "Event.geTuiNewPushMessage" posted on the default EventBus for its subscribers.
 */
package com.norrovan.csp.customer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovan.csp.customer.entity.Event;

import de.greenrobot.event.EventBus;

/**
 * 融云客服新消息广播（action_rongcloud_receive_message，由RongCloudEvent发出）：
 * 通知首页增加团队消息角标
 */
public class ReceiveMessageBroadcastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBus.getDefault().post(new Event("Event.geTuiNewPushMessage"));
	}
}
