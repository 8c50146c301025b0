package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.PortalRequest;

/**
 * Handles the main-info reply, then chains the unread-count load, so one FINISHED follows both
 * requests.
 */
class MainInfoListener implements MessageListener {

    final PortalViewModel viewModel;
    final PortalRequest request;

    MainInfoListener(PortalViewModel viewModel, PortalRequest request) {
        this.viewModel = viewModel;
        this.request = request;
    }

    @Override
    public void process(Message message) {
        if (message.isSucceed()) {

            Log.d(PortalViewModel.class.getSimpleName(), "getMainInfo:true");
            PortalRequest.Response resp = request.getResp();
            if (resp != null) {
                // Fields are copied one by one into the shared response object so references held
                // by the UI stay valid.
                viewModel.response.customer = resp.customer;
                viewModel.response.workrecord = resp.workrecord;
                viewModel.response.number = resp.number;
            }
            // No FINISHED is sent here; loadUnreadCount sends it, or FAILED, when its own request
            // ends.
            viewModel.loadUnreadCount();

        } else if (message.isFailed()) {
            final int errorCode = request.getErrorCode();
            viewModel.message = NetError.fromResponse(errorCode + "", request.getResponseString());
            viewModel.sendUISignal("signal.ViewModel.FAILED");
        }
    }
}
