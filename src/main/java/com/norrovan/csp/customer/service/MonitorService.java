/*
 * Background service that runs the app's initialisation, in case the process has just started, and
 * then forces the IM login again when a user is logged in. START_STICKY asks the system to restart
 * it after the process is killed.
 */
package com.norrovan.csp.customer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.logical.XmppOperation;

/**
 * 开机/解锁后启动的守护服务：已登录时让XmppService重新登录IM
 */
public class MonitorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 进程可能是冷启动
		CspApplication.ensureAppInitialized();
		if (Application.getInstance().isLoggedIn()) {
			XmppOperation.forceLogin(this);
		}
		return START_STICKY;
	}
}
