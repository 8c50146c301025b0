/*
 * Handles the reply to a SaveRequest for a CustomerSaveViewModel. Success puts the response map
 * into the view model's data, failure puts the error message into its message field, and each
 * sends its signal tagged GetItem; cancellation sends nothing.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SaveRequest;

import java.util.Map;

class GetItemListener implements MessageListener {
	private final CustomerSaveViewModel viewModel;
	private final SaveRequest request;

	GetItemListener(CustomerSaveViewModel vm, SaveRequest req) {
		viewModel = vm;
		request = req;
	}

	public void process(Message message) {
		if (message.isSucceed()) {
			Log.d("CustomerSaveViewModel", "getItem:true");
			viewModel.data = (Map<String, Object>) request.getResp();
			viewModel.sendUISignal("signal.ViewModel.FINISHED", "GetItem");
		} else if (message.isFailed()) {
			Log.d("CustomerSaveViewModel", "getItem:" + request.getErrorCode());
			int errCode = request.getErrorCode();
			// Unlike the save paths, an error code of 0 is passed on unchanged.
			viewModel.message = NetError.getErrorMessage(errCode + "", request.getResponseString());
			viewModel.sendUISignal("signal.ViewModel.FAILED", "GetItem");
		}
	}
}
