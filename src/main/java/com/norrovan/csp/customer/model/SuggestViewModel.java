/*
 * Sends user feedback text to the server's questionnaire endpoint and reports the outcome to the
 * UI through view-model signals. submitSuggestion first checks connectivity; when offline it sets
 * a localized error and signals FAILED at once. When online it packs the text and device details
 * into one JSON string, adds the account's access token, and sends the request. The response
 * listener signals FINISHED only when the result field is the string "true"; otherwise it sets
 * errorMessage and signals FAILED, which callers then read through getErrorMessage.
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
import com.norrovan.csp.customer.request.SuggestRequest;
import com.norrovan.csp.customer.utils.DeviceInfo;
import com.norrovan.csp.customer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SuggestViewModel extends OnceViewModel {
	private Context context;
	/**
	 * Built once when the class loads, so a base URL that changes later is not picked up.
	 */
	private static final String questionnaireUrl = AppURLMapper.getBaseUrl() + "/api/v1/questionnaire/addQuestionnaire";
	private String errorMessage;

	public SuggestViewModel(Context context) {
		this.context = context;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void submitSuggestion(String content) {
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			
			@SuppressWarnings("rawtypes")
			Map map = new HashMap();
			DeviceInfo devInfo = new DeviceInfo(context);
			map.put("content", content);
			map.put("terminalModel", devInfo.getSoftwareVersion());
			map.put("terminalType", "Android");
			
			final SuggestRequest request = new SuggestRequest(questionnaireUrl);
			AccountPreferences ap = Application.getAccountPreferences();
			request.getReq().access_token = ap.getAccessToken();
			request.getReq().appKey = "YOUR_APP_KEY";
			// The map is serialized into a single JSON string field rather than sent as separate
			// request parameters.
			request.getReq().questionnaireInfo = Utils.toJson(map);
			request.setWhenUpdate(new MessageListener() {
				public void process(Message msg) {
					if (msg.isSucceed()) {
						Log.d("SuggestViewModel", "doSuggestion:true");

						@SuppressWarnings("rawtypes")
						Map resp = request.getResp();
						String result = Utils.getString(resp,"result");
						if (result.equals("true")) {
							sendUISignal("signal.ViewModel.FINISHED");
						} else {
							String errorCode = Utils.getString(resp,"errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							sendUISignal("signal.ViewModel.FAILED");
						}
					} else if(msg.isFailed()){
						handleRequestFailure(request);
					}
				}
			});
			request.send();
		} else {
			this.errorMessage = context.getString(R.string.no_net_error);
			sendUISignal("signal.ViewModel.FAILED");
		}
	}
	
	/**
	 * Overwrites errorMessage only when the request carries an error description; otherwise any
	 * earlier message stays in place. The request goes along with the signal so the UI can inspect
	 * it.
	 */
	private void handleRequestFailure(SuggestRequest req){
		if(!TextUtils.isEmpty(req.getErrorDesc())) {
			this.errorMessage = NetError.getErrorMessage(""+req.getErrorCode());
		}	
		sendUISignal("signal.ViewModel.FAILED", req);
	}
}
