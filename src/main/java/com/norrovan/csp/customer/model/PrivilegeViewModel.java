package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.PrivilegeRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Admin user management: privilege check, user list and disabling a user, each reporting by tagged
 * UI signals.
 */
public class PrivilegeViewModel extends OnceViewModel {
    private Context context;
    private String errorMessage;
    private List<Map<String, Object>> users;
    private static String disableUrl="/norrovan/customer/business/v2/rest/sysreluser/disable";
    private static String updateUrl="/norrovan/customer/business/v2/rest/privilege/update";
    private static String allUsersUrl="/norrovan/customer/business/v2/rest/sysreluser/allusers";
    private static String initPrivilegeUrl="/norrovan/customer/business/v2/rest/privilege/initprivi";
    public static String NORMAL_STATUS="NORMAL";
    public static String SETUP_STATUS="SETUP";
    /**
     * Equals "SETUP,NORMAL"; both statuses joined by a comma.
     */
    public static String ALL_STATUS=SETUP_STATUS+","+NORMAL_STATUS;
    public List<Map<String, Object>> getUsers() {
        return users;
    }

    public void setUsers(List<Map<String, Object>> users) {
        this.users = users;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public PrivilegeViewModel(Context context) {
        this.context = context;
        this.users=new ArrayList<Map<String,Object>>();
    }

    /**
     * The user id is read from the map's "id" entry.
     */
    public void stopPrivilege(final Map<String,Object> contact) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            String token=Application.getAccountPreferences().getServerUrl();
            String url=token+disableUrl;
            PrivilegeRequest query = new PrivilegeRequest(url);
            Log.d(PrivilegeViewModel.class.getSimpleName(), "url:" + url);
            query.getReq().userId=Utils.getString(contact, "id");
            final PrivilegeRequest request=query;
            query.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        Map<String,Object> response=request.getResp();
                        String result=Utils.getString(response, "result");
                        String resultMessage=Utils.getString(response, "message");
                        Log.d(PrivilegeViewModel.class.getSimpleName(), "StopPrivilege:true");
                        // result is used without a null check, so a reply lacking "result" would
                        // throw here.
                        if (result.equalsIgnoreCase("true")) {
                            sendUISignal("signal.ViewModel.FINISHED", "StopPrivilege");
                        } else {
                            setErrorMessage(resultMessage);
                            sendUISignal("signal.ViewModel.FAILED", "StopPrivilege");
                        }
                    } else if (message.isFailed()) {
                        Log.d(PrivilegeViewModel.class.getSimpleName(), "StopPrivilege:"+request.getErrorCode());
                        final int errorCode = request.getErrorCode();
                        setErrorMessage(NetError.fromResponse(errorCode+"", request.getResponseString()));
                        sendUISignal("signal.ViewModel.FAILED", "StopPrivilege");
                    }
                }
            });
            query.send();
        }
    }

    /**
     * Only an exact lowercase "true" for superUser grants admin; any other value records the
     * service as not registered and fails.
     */
    public void getLoginPrivilege() {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            String token=Application.getAccountPreferences().getServerUrl();
            String url=token+initPrivilegeUrl;
            PrivilegeRequest query = new PrivilegeRequest(url);
            Log.d(PrivilegeViewModel.class.getSimpleName(), "url:" + url);
            final PrivilegeRequest request=query;
            query.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        Map<String,Object> response=request.getResp();
                        String isAdmin=Utils.getString(response, "superUser");
                        Log.d(PrivilegeViewModel.class.getSimpleName(), "getLoginPrivilege:true");
                        if ("true".equals(isAdmin)) {
                            // Runs before the admin flag is stored so a first-time admin starts
                            // privilege sync from time zero.
                            ensurePrivilegeInitialized();
                            Application.getAccountPreferences().setSuperUser(true);
                            sendUISignal("signal.ViewModel.FINISHED", "getLoginPrivilege");
                        } else {
                            setErrorMessage(context.getString(R.string.no_privilege_error));
                            Application.getAccountPreferences().setSuperUser(false);
                            sendUISignal("signal.ViewModel.FAILED", "getLoginPrivilege");
                        }
                    } else if (message.isFailed()) {
                        Log.d(PrivilegeViewModel.class.getSimpleName(), "getLoginPrivilege:"+request.getErrorCode()+""+request.getResponseString());
                        final int errorCode = request.getErrorCode();
                        setErrorMessage(NetError.fromResponse(errorCode+"", request.getResponseString()));
                        sendUISignal("signal.ViewModel.FAILED", "getLoginPrivilege");
                    }
                }
            });
            query.send();
        }
    }

    /**
     * Resetting the sync time to 0 makes the next privilege sync a full one; once initialized, the
     * stored time is kept.
     */
    private void ensurePrivilegeInitialized() {
        if (!Application.getAccountPreferences().isPrivilegeInitialized()) {
            Application.getAccountPreferences().setPrivilegeSyncTime(0L);
        }
    }

    public void loadPrivilegeList() {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            String token=Application.getAccountPreferences().getServerUrl();
            String url=token+allUsersUrl;
            Log.d(PrivilegeViewModel.class.getSimpleName(), "url:" + url);
            PrivilegeRequest query = new PrivilegeRequest(url);
            // One page of up to 1000 users is requested; users past that are never loaded.
            query.getReq().pageno=1;
            query.getReq().pagesize=1000;
            query.getReq().param="";
            query.getReq().status="enable";
            final PrivilegeRequest request =query;
            query.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        Map<String,Object> response=request.getResp();
                        // Replaces the list wholesale with the server's items.
                        setUsers(Utils.getList(response, "items"));
                        Log.d(PrivilegeViewModel.class.getSimpleName(), "getPrivilegeList:true");
                        sendUISignal("signal.ViewModel.FINISHED", "getPrivilegeList");
                    } else if (message.isFailed()) {
                        Log.d(PrivilegeViewModel.class.getSimpleName(), "getPrivilegeList:"+request.getErrorCode());
                        final int errorCode = request.getErrorCode();
                        setErrorMessage(NetError.fromResponse(errorCode+"", request.getResponseString()));
                        // Unlike success, this FAILED carries no tag.
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                }
            });
            query.send();
        }
    }
    
}
