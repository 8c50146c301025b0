/*
 * Reacts to the contact import request. Success starts a sync, caches realList, sets the imported
 * count to its size and sends FINISHED; failure sets the count to 0, stores the error message and
 * sends FAILED.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.request.ImportContactRequest;

import java.util.List;

class ImportContactResultListener implements MessageListener {
	final ImportContactViewModel viewModel;
	final List realList;
	final ImportContactRequest request;

	ImportContactResultListener(ImportContactViewModel vm, List rlist, ImportContactRequest req) {
		viewModel = vm;
		realList = rlist;
		request = req;
	}

	public void process(Message message) {
		if (message.isSucceed()) {
			Sync.startSync(viewModel.context, true);
			// saveContactsLocally only starts its own thread, so FINISHED can reach the UI before
			// the cached rows are written.
			viewModel.saveContactsLocally(realList);
			viewModel.importedCount = realList.size();
			viewModel.sendUISignal("signal.ViewModel.FINISHED");
		} else if (message.isFailed()) {
			int errCode = request.getErrorCode();
			viewModel.importedCount = 0;
			viewModel.errorMessage = NetError.getErrorMessage(errCode + "", request.getResponseString());
			viewModel.sendUISignal("signal.ViewModel.FAILED");
		}
	}
}
