/*
 * Handles the reply to a get-item request for a ContactSaveViewModel. On success it stores the
 * request's response map in the view model's data and sends FINISHED tagged GetItem. On failure it
 * formats the error code and response text into the view model's message and sends FAILED. Any
 * other message state is ignored.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SaveRequest;

import java.util.Map;

/*package*/
class ContactGetItemListener implements MessageListener {
    final ContactSaveViewModel contactSaveViewModel;
    final SaveRequest request;

    ContactGetItemListener(ContactSaveViewModel contactSaveViewModel, SaveRequest request) {
        this.contactSaveViewModel = contactSaveViewModel;
        this.request = request;
    }

    @Override
    public void process(Message msg) {
        if (msg.isSucceed()) {
            Log.d("ContactSaveViewModel", "getItem:true");
            // The response is cast to a map without a check, and it is stored before the signal so
            // that a handler reacting to FINISHED sees the new data.
            this.contactSaveViewModel.data = (Map<String, Object>) request.getResp();
            this.contactSaveViewModel.sendUISignal("signal.ViewModel.FINISHED", "GetItem");
        } else if (msg.isFailed()) {
            Log.d("ContactSaveViewModel", "getItem:" + request.getErrorCode());
            int errorCode = request.getErrorCode();
            // The message is set before FAILED is sent so that the handler can read the formatted
            // error.
            contactSaveViewModel.message = NetError.formatError(errorCode + "", request.getResponseString());
            this.contactSaveViewModel.sendUISignal("signal.ViewModel.FAILED", "GetItem");
        }
    }
}
