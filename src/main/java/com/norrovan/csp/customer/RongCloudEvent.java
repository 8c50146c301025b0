/*
 * A single, lazily created listener that registers itself with RongIM and turns every received
 * message into an app-wide broadcast. setListeners, registerListeners and onConnected all perform
 * the same registration.
 */
package com.norrovan.csp.customer;

import android.content.Intent;

import com.norrovan.csp.customer.ui.main.NewPortalActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 融云事件：连接成功后注册收消息监听，收到客服消息时发出action_rongcloud_receive_message广播
 */
public class RongCloudEvent implements RongIM.OnReceiveMessageListener {

	private static RongCloudEvent instance;

	public static synchronized RongCloudEvent getInstance() {
		if (instance == null) {
			instance = new RongCloudEvent();
		}
		return instance;
	}

	public void setListeners() {
		RongIM.getInstance().setReceiveMessageListener(this);
	}

	public void registerListeners() {
		setListeners();
	}

	public void onConnected() {
		setListeners();
	}

	@Override
	public void onReceived(RongIMClient.Message message, int left) {
		// Neither the message nor the remaining count is inspected; receivers get only the
		// broadcast action.
		CspApplication.instance.sendBroadcast(new Intent(NewPortalActivity.ACTION_RONGCLOUD_RECEIVE_MESSAGE));
	}
}
