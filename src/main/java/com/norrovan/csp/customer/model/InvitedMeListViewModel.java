/*
 * Fetches the invitations sent to the signed-in user and stores the resulting list for the UI.
 * loadInvitations fills an InviteListRequest with the user id and access token from account
 * preferences, then sends it. Its listener either stores body.invitationList and signals FINISHED,
 * or sets errorMessage and signals FAILED. The nested request class declares the request and
 * response shapes handed to StringRoutine through its two class-type methods.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.app.services.InvitationInfo;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;

import java.util.ArrayList;

public class InvitedMeListViewModel extends ViewModel {
    private String errorMessage;
    private Context context;

    public InvitedMeListViewModel(Context context) {
        this.context = context;
    }

    /**
     * This request class declares the typed request and response used for the inviteList call,
     * with the URL and request method fixed in its constructor.
     */
    static public class InviteListRequest
            extends StringRoutine<InviteListRequest.Request, InviteListRequest.Response> {
        static public class Request {
            public String userid;
            public String token;
        }

        static public class Body {
            /**
             * The count is parsed alongside the list but is not read by this view model.
             */
            public long count;
            public ArrayList<InvitationInfo> invitationList;
        }

        static public class Response {
            public boolean result;
            public int errorCode;
            public String errorMessage;
            public InviteListRequest.Body body;
        }

        /**
         * The URL is rebuilt from the current IBaseUrl on each new request.
         */
        public InviteListRequest() {
            setRequestMethod(1);
            setUrlPattern(AppURLMapper.getIBaseUrl() + "/mobile/inviteList");
        }

        @Override
        protected Class<InviteListRequest.Request> getRequestClassType() {
            return InviteListRequest.Request.class;
        }

        @Override
        protected Class<InviteListRequest.Response> getResponseClassType() {
            return InviteListRequest.Response.class;
        }
    }

    /**
     * The list stays null until the first successful load. Each success replaces it wholesale with
     * the server's list rather than merging.
     */
    private ArrayList<InvitationInfo> invitationList;


    public ArrayList<InvitationInfo> getInvitationList() {
        return invitationList;
    }

    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }

    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED");
    }

    public void loadInvitations() {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        } else {
            final InviteListRequest request = new InviteListRequest();
            request.getReq().userid = Application.getAccountPreferences().getUserId();
            request.getReq().token = Application.getAccountPreferences().getAccessToken();
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        InviteListRequest.Response resp = (InviteListRequest.Response) request.getResp();
                        // A response that parsed to null is reported with the NetError text for
                        // "500".
                        if (resp != null) {
                            if (resp.result) {
                                invitationList = resp.body.invitationList;
                                notifyFinished();
                            } else {
                                // When result is false, the server's own errorMessage is used as
                                // is, without mapping through NetError.
                                errorMessage = resp.errorMessage;
                                notifyFailed();
                            }
                        } else {
                            errorMessage = NetError.getMessage("500");
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        // A transport failure maps the request's numeric error code through
                        // NetError.
                        errorMessage = NetError.getMessage(request.getErrorCode() + "");
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }
}
