package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.PortalRequest;
import com.norrovan.csp.customer.utils.Utils;

/**
 * Holds the portal summary; errors go into the inherited message field read by the UI.
 */
public class PortalViewModel extends BaseSaveModel {

    private String initMobileUrl = "/norrovan/customer/business/v2/rest/init/mobile";
    private String workRecordReadUrl = "/norrovan/customer/business/v2/rest/workrecord/read";
    private int unreadCount;
    /**
     * Created up front so getResponse never returns null even before any load; MainInfoListener
     * copies fields into it.
     */
    PortalRequest.Response response = new PortalRequest.Response();
    private String unreadCountUrl = "/chanjet/customer/business/v2/rest/notify/unreadCount";

    public PortalViewModel(Context context) {
        super(context);
    }

    public PortalRequest.Response getResponse() {
        return response;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * The URL is built from the stored server address on each call, so a changed server takes
     * effect immediately.
     */
    public void loadUnreadCount() {
        final String url = Application.getAccountPreferences().getServerUrl() + unreadCountUrl;
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            message = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            final PortalRequest request = new PortalRequest(url);
            request.setRequestMethod(0);
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {

                        Log.d(PortalViewModel.class.getSimpleName(), "getMessageUnreadCount:true");
                        PortalRequest.Response resp = request.getResp();
                        // A missing body leaves unreadCount at its previous value, yet FINISHED is
                        // still sent.
                        if (resp != null) {
                            unreadCount = Utils.toInt(resp.count);
                        }
                        // The tag lets listeners tell this completion apart from clearRedDot and
                        // others sharing the same signal.
                        sendUISignal("signal.ViewModel.FINISHED", "getMessageUnreadCount");
                    } else if (message.isFailed()) {
                        final int errorCode = request.getErrorCode();
                        PortalViewModel.this.message = NetError.fromResponse(errorCode + "", request.getResponseString());
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                }
            });
            request.send();
        }
    }

}
