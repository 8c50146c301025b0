/*
 * Turns the reply of a RegistRequest into a FINISHED or FAILED signal on the given RegistModel. A
 * reply whose "result" is "true", ignoring case, finishes. Any other reply sets the model's
 * errorMessage from the server's errorCode through NetError. Transport failures go to the model's
 * handleFailure, so they are reported like every other RegistModel failure.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RegistRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

class TrailServiceListener implements MessageListener {
	final RegistModel model;
	final RegistRequest request;

	TrailServiceListener(RegistModel model, RegistRequest request) {
		this.model = model;
		this.request = request;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(Message m) {
		if (m.isSucceed()) {
			Map<String, Object> resp = (Map<String, Object>) request.getResp();
			if ("true".equalsIgnoreCase(Utils.getString(resp, "result"))) {
				model.sendUISignal("signal.ViewModel.FINISHED");
				com.norrovan.core.utils.Log.d("RegistModel",
						"trailService --> sucess ");
			} else {

				model.errorMessage = NetError.getErrorMessage(Utils.getString(resp, "errorCode"));
				model.sendUISignal("signal.ViewModel.FAILED");
			}
		} else if (m.isFailed()) {
			model.handleFailure(request);
		}
	}
}
