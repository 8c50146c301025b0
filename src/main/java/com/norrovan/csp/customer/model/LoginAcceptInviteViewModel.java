/*
 * Accepts an invitation to an organization for the signed-in user and keeps the organization list
 * the server returns. acceptInvite sends an AcceptInviteRequest with the invitation's org id and
 * the access token. On success it stores body.orgList.orgList and signals FINISHED; otherwise it
 * signals FAILED. The failure text is stored through setSelectedOrgId, so after FAILED the
 * receiver reads it from getSelectedOrgId. When the server answers with error code 20313, the
 * passed InvitationInfo is also marked full.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.app.services.InvitationInfo;
import com.norrovan.app.services.OrgData;
import com.norrovan.app.services.OrgInfo;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

public class LoginAcceptInviteViewModel extends ViewModel {

    /**
     * The path is joined with IBaseUrl when each AcceptInviteRequest is constructed.
     */
    private static String acceptInvitePath = "/mobile/loginAcceptInvite";

    private Context context;

    /**
     * The field holds either a chosen org id or, after a failed accept, the failure text written
     * by acceptInvite.
     */
    private String selectedOrgId;

    public String getSelectedOrgId() {
        return selectedOrgId;
    }

    public void setSelectedOrgId(String selectedOrgId) {
        this.selectedOrgId = selectedOrgId;
    }

    public LoginAcceptInviteViewModel(Context context) {
        this.context = context;
    }

    /**
     * The list stays null until an accept succeeds, and each success replaces it.
     */
    private ArrayList<OrgInfo> orgList;

    public ArrayList<OrgInfo> getOrgList() {
        return orgList;
    }


    public void acceptInvite(final InvitationInfo invitationInfo) {
        if(!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setSelectedOrgId(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        final AcceptInviteRequest query = new AcceptInviteRequest();
        // String concatenation turns orgId into text whatever its declared type.
        query.getReq().orgid = invitationInfo.orgId + "";
        query.getReq().token = Application.getAccountPreferences().getAccessToken();
        query.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    AcceptInviteRequest.Response resp = query.getResp();
                    if (resp != null) {
                        if (resp.result) {
                            // The response nests the list twice: body.orgList is an OrgData whose
                            // own orgList field holds the organizations.
                            orgList = resp.body.orgList.orgList;
                            sendUISignal("signal.ViewModel.FINISHED");
                        } else {
                            setSelectedOrgId(resp.errorMessage);
                            sendUISignal("signal.ViewModel.FAILED");
                            // isFull is set on the caller's InvitationInfo object, so the caller
                            // sees the change through its own reference.
                            if(resp.errorCode == 20313){
                                invitationInfo.isFull = true;
                            }
                        }
                    } else {
                        setSelectedOrgId(NetError.getMessage("500"));
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                } else if (message.isFailed()) {
                    setSelectedOrgId(NetError.getMessage(query.getErrorCode() + ""));
                    sendUISignal("signal.ViewModel.FAILED");
                }
            }
        });
        query.send();
    }

    static public class AcceptInviteRequest
            extends StringRoutine<AcceptInviteRequest.Request, AcceptInviteRequest.Response> {
        static public class Request {
            public String orgid;
            /**
             * This class never changes the default "1", so every request sends that value.
             */
            public String accept = "1";
            public String token;

        }

        /**
         * The annotation lets Jackson skip JSON fields that have no matching field here instead of
         * failing the parse; the Request class does not carry it.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        static public class Body {
            public OrgData orgList;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        static public class Response {
            public boolean result;
            public int errorCode;
            public String errorMessage;
            public Body body;
        }

        /**
         * The URL and request method are fixed when the request is constructed, and the URL uses
         * IBaseUrl as it is at that moment.
         */
        public AcceptInviteRequest() {
            setRequestMethod(1);
            setUrlPattern(AppURLMapper.getIBaseUrl() + acceptInvitePath);
        }

        @Override
        protected Class<AcceptInviteRequest.Request> getRequestClassType() {
            return AcceptInviteRequest.Request.class;
        }

        @Override
        protected Class<AcceptInviteRequest.Response> getResponseClassType() {
            return AcceptInviteRequest.Response.class;
        }
    }

}
