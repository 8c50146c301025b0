/*
 * checkUpgrade sends one UpgradeRequest built from the app version name and the account ids, and
 * the listener turns its answer into a UI signal. A successful response map is serialised to JSON
 * and stored before FINISHED is sent, so an observer reacting to FINISHED can already read the
 * stored info.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.request.UpgradeRequest;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

/**
 * Asks the server whether a newer app version exists and stores the answer (entity.Version:
 * existsNewVersion, forceUpgrade, versionNo, versionInfo, versionUrl) as the version info that
 * UpgradeOperation reads.
 */
public class UpgradeViewModel extends ViewModel {
	private final Context context;

	public UpgradeViewModel(Context context) {
		this.context = context;
	}

	public void checkUpgrade() {
		checkUpgrade(false);
	}

	/** A check the user asked for also reports a missing network as FAILED. */
	public void checkUpgrade(boolean userRequested) {
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			if (userRequested) {
				sendUISignal("signal.ViewModel.FAILED");
			}
			// A check made without a network that the user did not ask for ends silently, with no
			// signal.
			return;
		}
		final UpgradeRequest request = new UpgradeRequest(AppURLMapper.getIBaseUrl() + "/mobile/checkVersion");
		request.getReq().versionNo = Utils.getVersionName(context);
		request.getReq().userid = Application.getAccountPreferences().getUserId();
		request.getReq().partnerId = Application.getAccountPreferences().getPartnerId();
		request.getReq().appShortName = "customer";
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message message) {
				// A success with a null response map sends FAILED and stores nothing, so the
				// previous version info stays. Messages that are neither succeeded nor failed send
				// no signal at all.
				if (message.isSucceed()) {
					Map resp = request.getResp();
					if (resp != null) {
						Preferences.getInstance(context).setVersionInfo(Utils.toJson(resp));
						sendUISignal("signal.ViewModel.FINISHED");
					} else {
						sendUISignal("signal.ViewModel.FAILED");
					}
				} else if (message.isFailed()) {
					sendUISignal("signal.ViewModel.FAILED");
				}
			}
		});
		request.send();
	}
}
