/*
 * Asks the account's server for a fixed test path and reports the result as a FINISHED or FAILED
 * UI signal. When the device is offline it fails at once without sending a request. On a failed
 * request, the error code is turned into a readable message kept in errorMsg.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.app.Application;
import com.norrovan.app.net.ErrorMsg;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.request.CheckServerRequest;

/**
 * checkInServer 如果没有启用 返回错误信息
 */
public class CheckServerModel extends OnceViewModel {

    /**
     * Appended to the account's server URL to form the address being tested.
     */
    private final String testPath = "/norrovan/customer/business/v2/rest/init/mobile/test";
    /**
     * Filled only when the request fails; it stays as it was after a success or an offline
     * failure.
     */
    private String errorMsg;

    public void checkServer() {
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            Log.d("CheckServerModel", "checkServerCanUse --> start ");
            String url = Application.getAccountPreferences().getServerUrl() + testPath;
            Log.d("CheckServerModel", url);
            CheckServerRequest customerV3SyncRequest = new CheckServerRequest(url);
            customerV3SyncRequest.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {

                        //检查服务成功
                        sendUISignal("signal.ViewModel.FINISHED");
                    } else if (message.isFailed()) {

                        errorMsg = ErrorMsg.getErrorMessage("" + message.getErrorCode());
                        sendUISignal("signal.ViewModel.FAILED");
                    }

                }
            });
            customerV3SyncRequest.send();
        } else {
            //没有网络 直接失败
            sendUISignal("signal.ViewModel.FAILED");
        }
    }
}
