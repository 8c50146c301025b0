package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;

/**
 * Sets the user's display name with one request; the outcome reaches the UI only through FAILED or
 * FINISHED signals.
 */
public class PerfectUserViewModel extends OnceViewModel {
    private Context context;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public PerfectUserViewModel(Context context) {
        this.context = context;
    }

    /**
     * Connectivity is checked here so no request is built while offline; the no-network text is
     * set before FAILED.
     */
    public void perfectName(String name) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMessage(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            requestPerfectName(name);
        }
    }

    private void requestPerfectName(final String name) {
        Log.d("PerfectUserViewModel", "perfectName --> start ");
        PerfectQuery query = new PerfectQuery();
        // The access_token field is filled from the foreground-state preference as this code
        // stands, not from a stored token.
        query.getReq().access_token = Application.getAccountPreferences().getAccessToken();
        query.getReq().name = name;
        final PerfectQuery request = query;
        query.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    PerfectQuery.Response resp = request.getResp();
                    // A succeeded transport can still carry result false; the server's msg is then
                    // shown as the error.
                    if (resp.result) {
                        sendUISignal("signal.ViewModel.FINISHED");
                        Log.d("PerfectUserViewModel", "activeByMobile --> success ");
                    } else {
                        setErrorMessage(resp.msg);
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                } else if (message.isFailed()) {
                    setErrorMessage(NetError.fromCode(request.getErrorCode() + ""));
                    sendUISignal("signal.ViewModel.FAILED");
                }
            }
        });
        query.send();
    }

    /**
     * Request and response types map the form fields and the JSON reply; request method 1 is
     * passed to setRequestMethod.
     */
    private static class PerfectQuery extends StringRoutine<PerfectQuery.Request, PerfectQuery.Response> {

        public static class Request {
            public String access_token;
            public String name;
        }

        public static class Response {
            public int code;
            public String msg;
            public boolean result;
        }

        public PerfectQuery() {
            this.setRequestMethod(1);
            this.setUrlPattern(AppURLMapper.getIBaseUrl() + "/mobile/modifyName");
        }

        @Override
        protected Class<Request> getRequestClassType() {
            return Request.class;
        }

        @Override
        protected Class<Response> getResponseClassType() {
            return Response.class;
        }


    }
}
