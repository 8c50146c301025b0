/*
 * Registers a user by accepting an invitation without being logged in. acceptInvite fills
 * UnLoginAcceptInviteRequest from a RegViewModel.RegInfo, sends it and reports through FINISHED or
 * FAILED signals. On FAILED the reason is left in errorMessage for the UI to read through
 * getErrorMessage. When the device is offline it fails at once with the no-network string.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.Build;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Md5;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RegAcceptInviteViewModel extends ViewModel {
    private Context context;

    /**
     * Written before each FAILED signal and left as is on success, so after FINISHED it may still
     * hold an earlier message.
     */
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public RegAcceptInviteViewModel(Context context) {
        this.context = context;
    }

    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }

    private void notifySucceeded() {
        sendUISignal("signal.ViewModel.FINISHED");
    }

    public void acceptInvite(final RegViewModel.RegInfo regInfo) {

        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        } else {
            final UnLoginAcceptInviteRequest request = new UnLoginAcceptInviteRequest();
            request.getReq().mobile = regInfo.phoneNum;
            // The password is sent as its Md5.encode result, not as entered.
            request.getReq().pwd = Md5.encode(regInfo.password);
            request.getReq().orgid = regInfo.orgid;
            request.getReq().code = regInfo.code;
            request.getReq().name = regInfo.name;
            // Build.FINGERPRINT identifies the device's OS build, not the single device.
            request.getReq().endpoint_id = Build.FINGERPRINT;

            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message msg) {
                    if (msg.isSucceed()) {
                        UnLoginAcceptInviteRequest.Response response = request.getResp();
                        // A completed exchange can still be a refusal: result false passes on the
                        // server's own errorMessage, while a transport failure is turned into text
                        // from its numeric code by NetError.
                        if (response.result) {
                            notifySucceeded();
                        } else {
                            errorMessage = response.errorMessage;
                            notifyFailed();
                        }
                    } else if (msg.isFailed()) {
                        errorMessage = NetError.getMessageForCode(request.getErrorCode() + "");
                        notifyFailed();
                    }
                }
            });

            request.send();
        }
    }

    /**
     * 未登陆时接受邀请注册
     */
    public static class UnLoginAcceptInviteRequest extends StringRoutine<UnLoginAcceptInviteRequest.Request,
            UnLoginAcceptInviteRequest.Response>
    {
        public static class Request {
            public String mobile;
            public String pwd;
            public String orgid; // 组织ID
            public String code; // 邀请码
            public String name; // 用户真实名字
            public String endpoint_id;
        }

        /**
         * Unknown response fields are ignored, so extra fields from the server do not make parsing
         * fail.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Response{
            public boolean result;
            public String errorMessage ;
            public int errorCode;

        }

        @Override
        protected Class<Request> getRequestClassType() {
            return Request.class;
        }

        @Override
        protected Class<Response> getResponseClassType() {
            return Response.class;
        }

        public UnLoginAcceptInviteRequest()
        {
            setRequestMethod(1);
            // The URL is built for each request from AppURLMapper.getIBaseUrl() rather than fixed
            // when the class loads.
            setUrlPattern(AppURLMapper.getIBaseUrl() + "/mobile/unloginAcceptInvite");
        }
    }
}
