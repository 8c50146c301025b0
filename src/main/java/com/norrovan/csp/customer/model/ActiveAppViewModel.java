/*
 * Activates the app for an organisation by posting the account token and org id to the mobile
 * activeApp endpoint. The outcome is reported as a FINISHED or FAILED UI signal. On FAILED, the
 * reason is left in errorMessage for observers to read through getErrorMessage.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;

public class ActiveAppViewModel extends ViewModel {

    private final Context context;
    /**
     * Always assigned before a FAILED signal is sent, so a listener reading it on that signal sees
     * the current reason.
     */
    private String errorMessage;

    public String getErrorMessage() {return errorMessage;}

    public ActiveAppViewModel(Context ctx) {
        context = ctx;
    }

    private void notifyFailed() { sendUISignal("signal.ViewModel.FAILED"); }
    private void notifyFinished() { sendUISignal("signal.ViewModel.FINISHED"); }

    public void activateApp(String orgid) {
        // When offline, no request is built and FAILED is signalled at once with the no-network
        // string.
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        } else {
            final ActiveAppRequest request = new ActiveAppRequest();
            request.getReq().token = Application.getAccountPreferences().getToken();
            request.getReq().orgid = orgid;
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    // A transport success can still be a logical failure: resp.result false sends
                    // the server's msg text as the error.
                    if (message.isSucceed()) {
                        ActiveAppRequest.Response resp = request.getResp();
                        if (resp.result) {
                            notifyFinished();
                        } else {
                            errorMessage = resp.msg;
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        // A transport failure maps the request's numeric error code, turned into a
                        // string, through NetError to readable text.
                        errorMessage = NetError.getErrorDescription("" + request.getErrorCode());
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }

    /**
     * Carries the token and orgid as the request body and parses result, msg and code from the
     * reply; the URL is fixed when the request is constructed.
     */
    public static class ActiveAppRequest extends StringRoutine
            <ActiveAppRequest.Request, ActiveAppRequest.Response> {

        public static class Request {
            public String token;
            public String orgid;
        }

        public static class Response {
            public boolean result;
            public String msg;
            public int code;
        }

        @Override
        protected Class<Request> getRequestClassType() {
            return Request.class;
        }

        @Override
        protected Class<Response> getResponseClassType() {
            return Response.class;
        }

        public ActiveAppRequest() {
            setRequestMethod(1);
            String url = AppURLMapper.getIBaseUrl() + "/mobile/activeApp";
            setUrlPattern(url);
        }
    }
}
