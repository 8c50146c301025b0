package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.PortalRequest;

/**
 * Completion of a clear-red-dot request; success is tagged clearRedDot so it is not taken for the
 * unread-count result.
 */
class ClearRedDotListener implements MessageListener {

    final PortalViewModel viewModel;
    final PortalRequest request;

    ClearRedDotListener(PortalViewModel viewModel, PortalRequest request) {
        this.viewModel = viewModel;
        this.request = request;
    }

    @Override
    public void process(Message message) {
        if (message.isSucceed()) {

            Log.d(PortalViewModel.class.getSimpleName(), "clearRedDot:true");
            viewModel.sendUISignal("signal.ViewModel.FINISHED", "clearRedDot");

        } else if (message.isFailed()) {
            final int errorCode = request.getErrorCode();
            // The error text is built from both the code and the raw body, as
            // NetError.fromResponse uses both.
            viewModel.message = NetError.fromResponse(errorCode + "", request.getResponseString());
            viewModel.sendUISignal("signal.ViewModel.FAILED");
        }
    }
}
