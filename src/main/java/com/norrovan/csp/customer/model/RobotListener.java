/*
 * Bridges a RobotRequest's completion message to a RobotViewModel. Success stores the typed reply
 * as the model's body map and signals FINISHED; failure logs the error code, turns it into a
 * display message and signals FAILED.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RobotRequest;

class RobotListener implements MessageListener {
    final RobotViewModel model;
    final RobotRequest query;

    RobotListener(RobotViewModel model, RobotRequest query) {
        this.model = model;
        this.query = query;
    }

    @Override
    public void process(Message message) {
        if (message.isSucceed()) {
            Log.d("RobotViewModel", "request:" + true);
            // Fields are assigned before the notify call so a UI handling the signal already sees
            // the new value.
            model.body = query.getResp();
            model.notifyFinished();
        } else if (message.isFailed()) {
            Log.d("RobotViewModel", "request:" + query.getErrorCode());
            model.errorMessage = NetError.messageForCode("" + query.getErrorCode());
            model.notifyFailed();
        }
    }
}
