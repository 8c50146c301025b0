/*
 * Turns the reply to a request asking whether the user manages an organisation into a UI signal on
 * a RegistModel. FINISHED means the user is a manager. FAILED carries "true" when the server
 * answered but the user is not a manager. It carries "false" when the server rejected the call or
 * the request failed, and then the model's errorMessage is also set.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RegistRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

class OrgManagerCheckListener implements MessageListener {
	final RegistModel model;
	final RegistRequest request;

	OrgManagerCheckListener(RegistModel model, RegistRequest request) {
		this.model = model;
		this.request = request;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(Message m) {
		if (m.isSucceed()) {
			Map<String, Object> resp = (Map<String, Object>) request
					.getResp();
			if (Utils.getString(resp, "result").equalsIgnoreCase("true")) {

				// Only the exact string "1" counts as a manager; any other value takes the
				// non-manager branch.
				if ("1".equals(Utils.getString(resp, "isOrgManager"))) {
					// 组织管理员
					model.sendUISignal("signal.ViewModel.FINISHED");
				} else {
					// 非组织管理员
					model.sendUISignal("signal.ViewModel.FAILED","true");
				}
			} else {
				String errorCode = Utils.getString(resp, "errorCode");
				model.errorMessage = NetError.getErrorMessage(errorCode);
				model.sendUISignal("signal.ViewModel.FAILED","false");
			}
		} else if (m.isFailed()) {
			model.sendUISignal("signal.ViewModel.FAILED","false");
			// Uses the request's own numeric error code as text for the NetError lookup.
			model.errorMessage = NetError.getErrorMessage(request.getErrorCode()+"");
		}
	}
}
