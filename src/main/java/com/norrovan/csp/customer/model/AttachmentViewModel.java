/*
 * Fetches a list of attachment records from a URL and reports the outcome to the UI as a finished
 * or failed signal. reload checks connectivity first: with no network it sets a localized error
 * and fails at once, without sending a request. Otherwise it sends an AttachmentRequest whose
 * listener stores the response's "items" list, or an error description, before it signals.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.AttachmentRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.List;
import java.util.Map;

public class AttachmentViewModel extends OnceViewModel {

	private List<Map<String, Object>> attachments;
	private String errorMessage;
	private Context context;
	private String url;

	public AttachmentViewModel(Context context, String url) {
		this.context = context;
		this.url = url;
	}

    private void setErrorMessage(String error) { this.errorMessage = error; }

	@Override
	public void reload() {
		super.reload();
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			setErrorMessage(context.getString(R.string.no_net_error));
			Log.d("AttachmentViewModel", "reload:no net");
			notifyFailed();
		} else {
			Log.d("AttachmentViewModel", "url:" + url);
			final AttachmentRequest query = new AttachmentRequest(url);
			query.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					// A message that is neither succeeded nor failed is ignored, so no signal is
					// sent for it.
					if (message.isSucceed()) {
						Map<String, Object> resp = query.getResp();
						attachments = Utils.getListValue(resp, "items");
						notifyFinished();
						Log.d("AttachmentViewModel", "reload:true");
					} else if (message.isFailed()) {
						// The numeric error code is turned into a string because the description
						// lookup takes its key as a string.
						errorMessage = NetError.getErrorDescription("" + message.getErrorCode());
						Log.d("AttachmentViewModel", "reload:" + message.getErrorCode());
						notifyFailed();
					}
				}
			});
			query.send();
		}
	}

	private void notifyFinished() {
		sendUISignal("signal.ViewModel.FINISHED", new Message());
	}

	private void notifyFailed() {
		sendUISignal("signal.ViewModel.FAILED", new Message());
	}
}
