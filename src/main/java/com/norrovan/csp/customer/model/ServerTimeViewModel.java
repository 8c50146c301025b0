/*
 * Fetches the current server timestamp for the UI, signalling FINISHED with getServerTime ready or
 * FAILED otherwise, and records an analytics event for each kind of failure. fetchServerTime
 * checks connectivity, then builds a ServerTimeRequest with the account access token and a timeout
 * of 3. It then installs a before-update retry hook and an update listener, and sends the request.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.MessageRetryListener;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.request.ServerTimeRequest;
import com.umeng.analytics.MobclickAgent;

public class ServerTimeViewModel extends ViewModel {
    /**
     * Fixed tip text exposed to the UI; this class never changes it.
     */
    private String networkTip="亲，签到只能联网使用呦，请联网后重试!";
    private long serverTime;
    private Context context;

    public ServerTimeViewModel(Context context) {
	this.context = context;
    }

    public String getNetworkTip() {
        return networkTip;
    }
    public long getServerTime() {
        return serverTime;
    }
    
    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }
    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED");
    }

    public void fetchServerTime() {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            // Each failure path logs its own event id, covering no network, a reply that is null
            // or has result false, and a failed request, so the three cases can be told apart.
            MobclickAgent.onEvent(context, "checkins-timefailed-tip-net");
            notifyFailed();
        } else {
            final ServerTimeRequest request = new ServerTimeRequest("/mobile/currentTimestamp");
            request.getReq().access_token=Application.getAccountPreferences().getAccessToken();
            request.setTimeout(3);
            request.setBeforeUpdate(new MessageRetryListener() {
                @Override
                public void process(Message message,
                        RetryArgs retryArgs) {
                    // Only failed messages ask for a retry: the message's maximum retry count is
                    // set to 3 and a retry is requested with a delay value of 1000.
                    if(message.isFailed()){
                        message.setMaxRetryCount(3);
                        retryArgs.setRetry(true);
                        retryArgs.setDelayTimes(1000L);
                    }
                }
            });
            
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        ServerTimeRequest.Respose resp = request.getResp();
                        // A succeeded message with a null reply or result false still counts as
                        // failure, and serverTime keeps its previous value, which starts at 0.
                        if (resp != null && resp.result) {
                            serverTime = resp.currentTimestamp;
                            notifyFinished();
                        } else {
                            MobclickAgent.onEvent(context,
                                    "checkins-timefailed-tip");
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        MobclickAgent.onEvent(context,
                                "checkins-timefailed-tip-exception");
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }

}
