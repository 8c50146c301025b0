/*
 * Maps the reply of a user-info update RegistRequest onto a RegistModel's UI signals. A "result"
 * of "true", ignoring case, gives FINISHED. A rejection fills the model's errorMessage from the
 * reply's errorCode via NetError before FAILED. A transport failure goes through handleFailure,
 * and nothing else on the model changes.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RegistRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

class UpdateUserInfoListener implements MessageListener {
	final RegistModel model;
	final RegistRequest request;

	UpdateUserInfoListener(RegistModel model, RegistRequest request) {
		this.model = model;
		this.request = request;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(Message m) {

		if (m.isSucceed()) {
			Map<String, Object> resp = (Map<String, Object>) request
					.getResp();
			if ("true".equalsIgnoreCase(Utils.getString(resp, "result"))) {
				model.sendUISignal("signal.ViewModel.FINISHED");
				com.norrovan.core.utils.Log.d("RegistModel",
						"updateUserInfo --> start ");
			} else {

				model.errorMessage = NetError.getErrorMessage(Utils.getString(resp, "errorCode"));

				model.sendUISignal("signal.ViewModel.FAILED");

			}
		} else if (m.isFailed()) {
			model.handleFailure(request);
		}
	}
}
