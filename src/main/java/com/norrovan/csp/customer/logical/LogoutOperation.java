/*
 * Logging out first runs the service logout when a LoginService is registered, then the IM logout,
 * then stops the sync job manager. The event is posted last, so listeners run only after those
 * calls have returned. The two-argument form adds a toast and a restart to the login screen.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.widget.Toast;

import com.norrovan.app.Application;
import com.norrovan.app.services.LoginService;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.service.SyncDataService;

import de.greenrobot.event.EventBus;

/**
 * Ends the session: the server token is revoked and cleared, the IM channel and the upload queue
 * stop, and open screens learn of it through UserLogoutEvent.
 */
public class LogoutOperation {

	public static void logout(Context context) {
		LoginService loginService = Application.getService(LoginService.class);
		if (loginService != null) {
			loginService.logout();
		}
		XmppOperation.logout(context);
		SyncDataService.getInstance().stopJobManager();
		EventBus.getDefault().post(new BaseSaveModel.UserLogoutEvent());
	}

	/** Forced logout (e.g. signed in elsewhere): tells the user why and returns to the login screen. */
	public static void logout(Context context, int messageId) {
		logout(context);
		// messageId is a string resource id for the toast text.
		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
		CspApplication.instance.restartToLogin();
	}
}
