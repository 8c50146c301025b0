/*
 * Queries the server for existing customers that match a given name and reports the result to the
 * UI. checkCustomerConflict sends a CustomerConflictCheckRequest and, on completion, stores the
 * parsed reply in response, which is read through getResponse after the FINISHED signal. On any
 * failure errorMessage is set and FAILED is sent instead.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.CustomerConflictCheckRequest;

public class CheckCustomerConflictVIewModel extends OnceViewModel {
	private String errorMessage;
	/**
	 * Holds the last successful reply. A later failed check does not clear it, so read it only
	 * after FINISHED.
	 */
	private CustomerConflictCheckRequest.Response response;

	private Context context;

	public String getErrorMessage() {
		return errorMessage;
	}

	public CustomerConflictCheckRequest.Response getResponse() {
		return response;
	}

	public CheckCustomerConflictVIewModel(Context context) {
		this.context = context;
	}

	public void checkCustomerConflict(String name) {

		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final CustomerConflictCheckRequest request = new CustomerConflictCheckRequest(
					AppURLMapper.getCustomerHost()
							+ "/chanjet/customer/business/v2/rest/customer/getCustomersByName");

			request.getReq().name = name;

			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						// Any exception while reading the reply or during the FINISHED dispatch is
						// printed and turned into a FAILED signal. Its message is built from the
						// request's error code and the raw response text.
						try {
							response = request.getResp();
							sendUISignal("signal.ViewModel.FINISHED");
						} catch (Exception e) {
							e.printStackTrace();
							errorMessage = NetError.parseErrorMessage("" + request
									.getErrorCode(), request.getResponseString());
							sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (message.isFailed()) {
						errorMessage = NetError.parseErrorMessage("" + request.getErrorCode(),
								request.getResponseString());
						sendUISignal("signal.ViewModel.FAILED");
					}
				}
			});
			request.send();
		} else {
			// Offline, no request is sent and the failure is reported synchronously from inside
			// this call.
			errorMessage = context.getString(R.string.no_net_error);
			sendUISignal("signal.ViewModel.FAILED");
		}
	}

}
