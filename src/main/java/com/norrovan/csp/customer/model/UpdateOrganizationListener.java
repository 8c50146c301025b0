/*
 * Reports the outcome of an organisation update, sent as a RegistRequest, to a RegistModel, and on
 * success copies the new name into the account preferences. para holds the values that were sent,
 * and only its "orgFullName" entry is read. That read happens only after the server confirms, so a
 * rejected update leaves the stored name unchanged. Rejections and transport failures end in
 * FAILED, as elsewhere in RegistModel.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RegistRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

class UpdateOrganizationListener implements MessageListener {
	final RegistModel model;
	final RegistRequest request;
	final Map<String, Object> para;

	UpdateOrganizationListener(RegistModel model, RegistRequest request,
			Map<String, Object> para) {
		this.model = model;
		this.request = request;
		this.para = para;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(Message m) {

		if (m.isSucceed()) {
			Map<String, Object> resp = (Map<String, Object>) request
					.getResp();
			if ("true".equalsIgnoreCase(Utils.getString(resp, "result"))) {
				model.accountPreferences.setOrgFullName(Utils
						.getString(para, "orgFullName"));
				model.sendUISignal("signal.ViewModel.FINISHED");
				com.norrovan.core.utils.Log.d("RegistModel",
						"updateOrganization --> sucess ");
			} else {

				model.errorMessage = NetError.getErrorMessage(Utils.getString(resp, "errorCode"));

				model.sendUISignal("signal.ViewModel.FAILED");

			}
		} else if (m.isFailed()) {
			model.handleFailure(request);
		}
	}
}
