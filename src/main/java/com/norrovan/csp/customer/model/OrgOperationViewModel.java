/*
 * Fetches the organization list for a token from the IBase host and exposes it as orgData, or as
 * errorMessage on failure. Each fetchOrgList sends one new request. The outcome arrives as a
 * FINISHED or FAILED signal tagged "getOrgList".
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.services.OrgData;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.OrgListRequest;

public class OrgOperationViewModel extends OnceViewModel {
	private OrgData orgData;
	private static String orgListUrl = "/mobile/orgList";
	private String errorMessage;
	private Context context;

	public OrgData getOrgData() {
		return orgData;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public OrgOperationViewModel(Context context) {
		this.context = context;
	}

	public void fetchOrgList(String token) {
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			// When offline, reports the no-network text without building a request.
			showError(context.getString(R.string.no_net_error));
		} else {
			final OrgListRequest request = new OrgListRequest(
					AppURLMapper.getIBaseUrl() + orgListUrl);
			(request.getReq()).token = token;
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						OrgListRequest.Respose response = request.getResp();
						// Only a response with result true fills orgData. A false result shows the
						// server's errorMessage. A null body falls back to NetError's text for the
						// message's error code.
						if (response != null && response.result) {
							orgData = response.body;
							sendUISignal("signal.ViewModel.FINISHED", "getOrgList");
						} else if (response != null) {
							showError(response.errorMessage);
						} else {
							showError(NetError.getMessage("" + message.getErrorCode()));
						}
					} else if (message.isFailed()) {
						showError(NetError.getMessage("" + message.getErrorCode()));
					}
				}
			});
			request.send();
		}
	}

	/**
	 * Stores the text before signalling, so a handler of the FAILED signal reads the current
	 * message.
	 */
	private void showError(String errorMessage) {
		this.errorMessage = errorMessage;
		sendUISignal("signal.ViewModel.FAILED", "getOrgList");
	}
}
