/*
 * Turns the completion message of a share-list query into model state and a UI signal. It writes
 * the model's package-visible unSharedUsers field directly, so it must stay in the same package as
 * ShareManageViewModel.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.data.SharedUser;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Utils;

class ListQueryListener implements MessageListener {
    final ShareManageViewModel model;
    final ShareManageViewModel.ListQuery query;

    ListQueryListener(ShareManageViewModel model, ShareManageViewModel.ListQuery query) {
        this.model = model;
        this.query = query;
    }

    @Override
    public void process(Message message) {
        if (message.isSucceed()) {
            String respStr = query.getResponseString();
            // Parses the raw response string, not the typed reply, into SharedUser objects, and
            // replaces any list loaded before.
            model.unSharedUsers = Utils.parseList(respStr, SharedUser.class);
            model.sendUISignal("signal.ViewModel.FINISHED", "getUnShareUserList");
        } else if (message.isFailed()) {
            model.setErrorMessage(NetError.messageForCode("" + query.getErrorCode()));
            model.sendUISignal("signal.ViewModel.FAILED");
        }
    }
}
