/*
 * Sends organization invitation requests and reports each outcome as a UI signal: loading the
 * pending invitation list, subscribing a user, auditing an existing user's application and loading
 * enterprise app authorization. Each request method first checks connectivity. When offline it
 * sets errorMessage to the no-network string and signals FAILED without sending anything.
 * Otherwise it builds a request, attaches a listener that turns the response into FINISHED (with
 * any payload) or FAILED, and then sends it. errorMessage and subscribeRejected are shared by all
 * calls, so a receiver should read them right after the FAILED signal it is handling.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.AuthorizeRequest;
import com.norrovan.csp.customer.request.InviteRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles invitation related requests.
 */
public class InviteModel extends OnceViewModel
{
    /**
     * Static initialisers run once at class load, so every full URL below is built from the base
     * URL as it was at that moment.
     */
    private static String baseUrl = AppURLMapper.getCiaBaseUrl();
    private static final String invitationListUrl = baseUrl + "/api/v1/orgInvitationList";
    private static String auditUserApplyUrl = baseUrl + "/api/v1/organizationUser/orgAuditExistsUserApply";
    private static final String appAuthorizeUrl = baseUrl+ "/api/v1/subscribe/getAppAuthroizeForEntUser";
    /**
     * This is only a path: subscribeForUser joins it with the account's server URL at call time,
     * unlike the fixed URLs above.
     */
    private static String inviteAuthPath = "/norrovan/customer/business/v2/rest/invite/inviteauth";

    /**
     * This is the last failure text for the UI. It is set before FAILED is signalled, except when
     * a failed request has its own error description; in that case the previous value is kept.
     */
    private String errorMessage;

    private Context context;

    private AccountPreferences accountPreferences;

    /**
     * This class sets the flag to true only when a subscribe request returns a non-"true" result
     * and never clears it, so it stays true for later calls on the same instance.
     */
    public boolean subscribeRejected = false;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * record a user who subscribe you.
     */
    private String inviteUserId;

    public String getInviteUserId() {
        return inviteUserId;
    }

    public void setInviteUserId(String inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    /**
     * The context is used only to read the no-network string. The preferences service supplies the
     * access token sent with each InviteRequest.
     */
    public InviteModel(Context context) {
        this.context = context;
        accountPreferences = Application.getService(AccountPreferences.class);
    }

    /**
     * Loads the organization's invitation list.
     * @param auditType
     *      audit type sent with the request.
     */
    @SuppressWarnings("unchecked")
    public void loadInvitationList(String auditType) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            Log.d("InviteModel", "getInvitationList --> start ");
            final Map<String, Object> invationInfo = new HashMap<String, Object>();
            // The query asks for up to 1000 entries from offset 0 with ouReqStatus "0". Every
            // value is a string, and the map is sent as one JSON string in invitationInfo.
            invationInfo.put("start", "0");
            invationInfo.put("limit", "1000");
            invationInfo.put("ouReqStatus", "0");
            invationInfo.put("auditType",auditType);
            final InviteRequest request = new InviteRequest(0, invitationListUrl);
            request.getReq().access_token = accountPreferences.getAccessToken();
            request.getReq().appKey = "YOUR_APP_KEY";
            request.getReq().invitationInfo = Utils.toJson(invationInfo);
            request.setWhenUpdate(new MessageListener() {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        final Map data = (Map)request.getResp();
                        // Result is compared as text ignoring case, so "true" and "TRUE" both
                        // count as success. The invitationList entries become the FINISHED
                        // payload.
                        if ( Utils.getString(data, "result").equalsIgnoreCase(Boolean.toString(true)) ) {
                            List<Map<String, Object>> invitationList = Utils.getMapList(data, "invitationList");
                            sendUISignal("signal.ViewModel.FINISHED", invitationList);
                            Log.d("InviteModel", "getInvitationList --> success ");
                        } else {
                            // A business failure carries its own errorCode in the body, which
                            // NetError turns into display text.
                            String errorCode = Utils.getString(data, "errorCode");
                            errorMessage = NetError.getMessage(errorCode);
                            sendUISignal("signal.ViewModel.FAILED");
                            Log.d("InviteModel", "getInvitationList --> failed " + errorMessage);
                        }
                    } else if (message.isFailed()) {
                        // Transport-level failure uses the shared handler, which may keep the
                        // previous errorMessage.
                        handleRequestFailure(request);
                    }
                }
            });
            request.send();
        }
    }

    public void subscribeForUser(String userid) {
        if(!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        Log.d("InviteModel", "appSubscribeForUser --> start ");
        // The host comes from account preferences on every call, so a changed server URL takes
        // effect on the next subscribe.
        String host = Application.getAccountPreferences().getServerUrl();
        final AuthorizeRequest request = new AuthorizeRequest(host + inviteAuthPath);
        // Here the parameter map is set directly as the request body rather than serialized into a
        // JSON string field as in the InviteRequest calls.
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("userId", userid);
        request.setReq(params);
        request.setWhenUpdate(new MessageListener() {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public void process(Message message) {
                if (message.isSucceed()) {
                    final Map data = (Map)request.getResp();
                    String result = Utils.getString(data, "result");
                    String msgDesc = Utils.getString(data, "message");
                    // Only the exact text "true" counts as success here; any other value,
                    // including "TRUE", goes to the rejection branch.
                    if ("true".equals(result)) {
                        sendUISignal("signal.ViewModel.FINISHED");
                        Log.d("InviteModel", "appSubscribeForUser" + " --> success ");

                    } else {
                        subscribeRejected = true;
                        // Only the text after the first full-width colon is mapped through
                        // NetError. For "X：E1" the key is "E1"; without that colon indexOf gives
                        // -1, so substring(0) keeps the whole message.
                        int len = msgDesc.indexOf("：");
                        errorMessage = NetError.getMessage(msgDesc.substring(len + 1));
                        sendUISignal("signal.ViewModel.FAILED");
                        Log.d("InviteModel", "appSubscribeForUser" + " --> failed " + errorMessage);
                    }
                } else if (message.isFailed()) {
                    // handleRequestFailure takes only an InviteRequest, so this AuthorizeRequest
                    // path repeats its logic and takes the code from the message instead of from
                    // the request.
                    if (TextUtils.isEmpty(request.getErrorDesc())) {
                        errorMessage = NetError.getMessage(message.getErrorCode() + "");
                    }
                    sendUISignal("signal.ViewModel.FAILED", request);
                }
            }
        });
        request.send();
    }

    /**
     * Accepts or rejects an existing user's application to join the organization.
     * @param userid
     *      id of the applying user.
     */
    @SuppressWarnings("unchecked")
    public void auditExistsUser(String userid, String isAccept) {
        if(!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        Log.d("InviteModel", "orgAuditExistsUserApply --> start ");
        final InviteRequest request = new InviteRequest(0, auditUserApplyUrl);
        final Map<String, Object> auditInfo = new HashMap<String, Object>();
        // userId and isAccept are sent unchanged inside the orgAuditInfo JSON string, so whether
        // this accepts or rejects depends only on the isAccept value the caller passes.
        auditInfo.put("userId",userid);
        auditInfo.put("isAccept", isAccept);
        request.getReq().appKey = "YOUR_APP_KEY";
        request.getReq().orgAuditInfo = Utils.toJson(auditInfo);
        request.getReq().access_token = accountPreferences.getAccessToken();
        request.setWhenUpdate(new MessageListener() {
             @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void process(Message message) {
                if(message.isSucceed()){
                    final Map data = (Map) request.getResp();
                    if("true".equals(Utils.getString(data, "result"))){
                        sendUISignal("signal.ViewModel.FINISHED");
                        Log.d("InviteModel", "orgAuditExistsUserApply --> success ");
                    }
                    else{
                        // FAILED is signalled after errorMessage is set, so a listener that reads
                        // the message at once sees the current one.
                        String errorCode = Utils.getString(data, "errorCode");
                        errorMessage = NetError.getMessage(errorCode);
                        sendUISignal("signal.ViewModel.FAILED");
                        Log.d(("InviteModel"), "orgAuditExistsUserApply --> failed " + errorMessage);
                    }
                }else if(message.isFailed()){
                    handleRequestFailure(request);
                }
            }});
        request.send();
    }


    /**
     * Loads the enterprise's app authorization info.
     */
    @SuppressWarnings("unchecked")
    public void requestAppAuthorize(){
        // Both method names run the same request and send the same signals.
        loadEntAuthorizeInfo();
    }

    public void loadEntAuthorizeInfo(){
        if(!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
            return;
        }
        Log.d("InviteModel", "getAppAuthroizeForEntUser --> start ");
        final Map<String, Object> authroizeInfo = new HashMap<String, Object>();
        // The appId sent is fixed in code; no caller can choose another.
        authroizeInfo.put("appId", "7");
        final InviteRequest request = new InviteRequest(0, appAuthorizeUrl);
        request.getReq().appAuthroizeInfo = Utils.toJson(authroizeInfo);
        request.getReq().appKey = "YOUR_APP_KEY";
        request.getReq().access_token = accountPreferences.getAccessToken();
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message message) {
                if(message.isSucceed()){
                    final Map data = (Map)request.getResp();
                    // Result is read here as a Boolean object, not as text like the other
                    // handlers. AppAuthroizeForEntUser arrives as a JSON string that is parsed
                    // into a list of maps.
                    if((Boolean)data.get("result")){
                        final List entAuthInfoList = Utils.parseList(Utils.getString(data, "AppAuthroizeForEntUser"), Map.class);
                        // The FINISHED payload holds both license counts as strings under their
                        // response keys, plus the parsed list under "list".
                        Map<String, Object> ret = new HashMap<String, Object>();
                        ret.put("entSubLincese", Utils.getString(data, "entSubLincese"));
                        ret.put("entAvalibleLincese", Utils.getString(data, "entAvalibleLincese"));
                        ret.put("list",entAuthInfoList);
                        sendUISignal("signal.ViewModel.FINISHED",ret);
                        Log.d("InviteModel", "getAppAuthroizeForEntUser --> sucess ");
                    }
                    else{
                        // A false result is handled like a transport failure, so errorMessage
                        // comes from the request's error code unless the request has an error
                        // description.
                        handleRequestFailure(request);
                    }
                }
                else if(message.isFailed()){
                    handleRequestFailure(request);
                }
            }});
        request.send();
    }

    /**
     * This is the shared failure path for the InviteRequest calls. errorMessage is replaced by the
     * NetError text for the request's numeric code only when the request has no error description.
     * The request itself is sent with FAILED so the receiver can read its details.
     */
    private void handleRequestFailure(InviteRequest request) {
        if (TextUtils.isEmpty(request.getErrorDesc())) {
            errorMessage = NetError.getMessage(request.getErrorCode() + "");
        }
        sendUISignal("signal.ViewModel.FAILED",request);
    }
}
