/*
 * Reports a login to the server as a single request whose result is only logged. When the device
 * is online, recordLogin fills a RecordLoginRequest with the stored access token, a fixed app key
 * and platform name, and a report string built from the account's user and org ids, the app
 * version and device info, then sends it. Nothing is returned or signalled to callers, and being
 * offline only logs a false result.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.RequiredAuthorizationIgnoreException;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

public class RecordLoginModel extends OnceViewModel {
    /**
     * Both URLs are resolved once, when the class is first loaded, so a base URL that AppURLMapper
     * returns differently later is not used here.
     */
    private static String baseUrl = AppURLMapper.getCiaBaseUrl();
    private final static String recordLoginUrl = baseUrl + "/api/v1/user/recordLogin";

    private Context context;

    public RecordLoginModel(Context context) {
        this.context = context;
    }


    public void recordLogin()
    {
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            try
            {
                Log.d("RecordLoginModel", "recordLogin --> start ");

                final RecordLoginRequest request = new RecordLoginRequest();
                request.getReq().access_token = Application.getAccountPreferences().getAccessToken();
                request.getReq().appKey = "YOUR_APP_KEY";
                request.getReq().endpointInfo = "Android";

                AccountPreferences preference =  Application.getAccountPreferences();
                // The report is JSON text built by hand, with the same delimiter character at each
                // end; user id, org id, app version and device info are pasted in without
                // escaping, so none of them may contain a double quote.
                request.getReq().rpt = "\u0017{\"ct\":\"21\",\"pd\":\"7\",\"id\":\""+ preference.getUserId() +"\",\"cp\":\""+ preference.getOrgId() +"\",\"tg\":\"\",\"cv\":\""+ Utils.getAppVersion(Application.getContext()) +"\",\"l\":[{\"d\":\"\"},{\"p\":\""+ Utils.getDeviceInfo() +"\"}]}\u0017";
                // The listener only logs; a message that is neither succeeded nor failed is
                // ignored.
                request.setWhenUpdate(new MessageListener() {
                    @Override
                    public void process(Message msg) {
                        if(msg.isSucceed()){
                            Log.d("RecordLoginModel","recordLogin:true");
                        }else if(msg.isFailed()){
                            Log.d("RecordLoginModel","recordLogin:false");
                        }
                    }
                });


                request.send();
            }catch (Exception e)
            {
                // Any exception while building or sending is printed and swallowed, so the caller
                // cannot tell that no report went out.
                e.printStackTrace();
            }
        }else {
            Log.d("RecordLoginModel","recordLogin:false");
        }
    }
    /**
     * 记录登录请求
     */
    public static class RecordLoginRequest extends StringRoutine<RecordLoginRequest.Request,Map>
            implements RequiredAuthorizationIgnoreException {

        public static class Request
        {
            public String access_token;
            public String appKey;
            public String endpointInfo;
            public String rpt;

        }

        @Override
        protected Class<Request> getRequestClassType() {
            return Request.class;
        }

        @Override
        protected Class<Map> getResponseClassType() {
            // The response is read as a raw Map and recordLogin never inspects it.
            return Map.class;
        }

        public RecordLoginRequest()
        {
            setRequestMethod(1);
            // Uses the URL fixed at class load, not one looked up per request.
            setUrlPattern(recordLoginUrl);
        }
    }
}
