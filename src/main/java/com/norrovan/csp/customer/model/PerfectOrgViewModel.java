package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RegistRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves an organization full name in two network steps: an existence check, then an update that
 * runs only when the name is free.
 */
public class PerfectOrgViewModel extends ViewModel {
    private Context context;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public PerfectOrgViewModel(Context context) {
        this.context = context;
    }

    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }

    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED");
    }

    public void checkOrgName(String orgFullName){
        checkOrgNameExist(orgFullName);
    }

    /**
     * Failures set errorMessage before FAILED is signalled, so a listener reading getErrorMessage
     * on the signal sees the current text.
     */
    public void checkOrgNameExist(final String orgFullName) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        } else {
            Log.d("PerfectOrgViewModel", "isOrgNameExist --> start ");
            Map<String, Object> reqMap = new HashMap<String, Object>();
            reqMap.put("orgFullName", orgFullName);
            final RegistRequest request = new RegistRequest(1, "/internal_api/v1/organization/findOrganizationByOrgFullName");
            request.getReq().appKey = "YOUR_APP_KEY";
            request.getReq().orgInfo = Utils.toJson(reqMap);
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    // A message that is neither succeeded nor failed is ignored, so no signal is
                    // sent for it.
                    if (message.isSucceed()) {
                        Map<String, Object> resp = request.getResp();
                        // The server reports success as the string "true" in any letter case;
                        // anything else is treated as a server error carrying errorCode.
                        if ("true".equalsIgnoreCase(Utils.getString(resp, "result"))) {
                            String exist = Utils.getString(resp, "exists");
                            // Only the exact string "1" means taken; any other value, including a
                            // missing key, lets the update go ahead.
                            if ("1".equals(exist)) {
                                errorMessage = context.getString(R.string.org_full_name_exist_error);
                                notifyFailed();
                            } else {
                                Log.d("PerfectOrgViewModel", "isOrgNameExist --> sucess ");
                                // The chained update re-checks connectivity, so the network can
                                // drop between the two calls and still end in a FAILED signal.
                                updateOrganization(orgFullName);
                            }
                        } else {
                            String error = Utils.getString(resp, "errorCode");
                            errorMessage = NetError.fromCode(error);
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        // The int error code is turned into a string because NetError.fromCode
                        // takes the textual code.
                        errorMessage = NetError.fromCode(request.getErrorCode() + "");
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }

    /**
     * Sends the name together with the stored account identify value; FINISHED is signalled only
     * after the new name is saved locally.
     */
    private void updateOrganization(final String orgFullName) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        } else {
            Map<String, Object> reqMap = new HashMap<String, Object>();
            reqMap.put("orgFullName", orgFullName);
            reqMap.put("identify", Application.getAccountPreferences().getIdentify());
            Log.d("PerfectOrgViewModel", "updateOrganization --> start ");
            final RegistRequest request = new RegistRequest(1, "/special_api/v1/updateOrganizationWithToken");
            request.getReq().appKey = "YOUR_APP_KEY";
            request.getReq().appSecret = "YOUR_APP_SECRET";
            request.getReq().orgInfo = Utils.toJson(reqMap);
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        Map<String, Object> resp = request.getResp();
                        if ("true".equalsIgnoreCase(Utils.getString(resp, "result"))) {
                            // The name is stored before FINISHED so listeners reading preferences
                            // on that signal already see it.
                            Application.getAccountPreferences().setOrgFullName(orgFullName);
                            notifyFinished();
                            Log.d("PerfectOrgViewModel", "updateOrganization --> sucess ");
                        } else {
                            String error = Utils.getString(resp, "errorCode");
                            errorMessage = NetError.fromCode(error);
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        errorMessage = NetError.fromCode(request.getErrorCode() + "");
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }

}
