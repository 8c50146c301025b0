/*
 * Sends one batch invitation for a list of user identifiers and reports the outcome to the UI as a
 * FINISHED or FAILED signal. batchInvite checks connectivity, builds a BatchInviteUserRequest and
 * attaches a listener that runs when the request completes. On every failure path the listener
 * sets errorMessage before it sends FAILED, so a UI reading getErrorMessage on that signal sees
 * the reason. errorMessage is never cleared, so after FINISHED it can still hold text from an
 * earlier failed attempt.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;

import java.util.HashMap;
import java.util.Map;

public class BatchInviteViewModel extends OnceViewModel {
	private String errorMessage;
	private final Context context;

    public String getErrorMessage(){
        return this.errorMessage;
    }

	public BatchInviteViewModel(Context context) {
		this.context = context;
	}

	/**
	 * userIdentifyList is passed to the request as one string, unchanged. identifyNameList is
	 * optional: when it is null the request keeps its own empty map.
	 */
	public void batchInvite(String userIdentifyList,Map<String, String> identifyNameList) {

		// When offline, no request is built and FAILED is sent synchronously from inside this
		// call, carrying the localized no-network text.
		if (!(NetworkConnectivity.sharedNetworkConnectivity().isConnected())) {
			this.errorMessage = context.getString(R.string.no_net_error);
			sendUISignal("signal.ViewModel.FAILED");
		} else {

			Log.d("BatchInviteViewModel", "BatchInviteUser --> start ");

			final BatchInviteUserRequest request = new BatchInviteUserRequest();
			request.getReq().userIdentifyList = userIdentifyList;
			// These link values equal the Request field defaults, so a link changed only in the
			// Request class is still overwritten here on every call.
			request.getReq().newEmailUrl = "http://short.example/yH";
			request.getReq().newMobileUrl = "http://short.example/yH";
			request.getReq().existsEmailUrl = "http://account.example/invite/login?a=exist&sc=customer";
			request.getReq().existsMobileUrl = "http://account.example/invite/login?a=exist&sc=customer";
			request.getReq().existsEntInternalEmailUrl = "http://account.example/login?app=customer";
			request.getReq().existsEntInternalMobileUrl = "http://account.example/login?app=customer";
			if (identifyNameList != null){
				request.getReq().identifyNameList = identifyNameList;
			}
			// The listener separates the transport outcome (message succeeded or failed) from the
			// business outcome in resp.result. A delivered reply with result false still ends in
			// FAILED, with the message mapped from the server's errorCode.
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						BatchInviteUserRequest.Response resp = request.getResp();
						if (resp.result) {
							sendUISignal("signal.ViewModel.FINISHED");
						} else {
                            errorMessage = NetError.getErrorMessage(resp.errorCode);
							sendUISignal("signal.ViewModel.FAILED");
                            Log.d("BatchInviteViewModel", "BatchInviteUser --> failed "+ errorMessage);
						}
					} else if (message.isFailed()) {
						// On transport failure the routine's error code is turned into a string
						// ("" + code) and passed together with the raw response body, so NetError
						// can build the message from both.
						errorMessage = NetError.parseErrorMessage("" + request.getErrorCode(),request.getResponseString());
						sendUISignal("signal.ViewModel.FAILED");
                        Log.d("BatchInviteViewModel", "BatchInviteUser --> failed "+ errorMessage);
					}
				}
			});
			// setWhenUpdate must come before send, because the completion is delivered only to the
			// listener registered on the request.
			request.send();
		}

	}

	/**
	 * JSONRoutine is typed with the nested Request and Response classes, which it receives back
	 * from getRequestClassType and getResponseClassType to map the call's body and reply.
	 */
	private static class BatchInviteUserRequest
			extends
			JSONRoutine<BatchInviteUserRequest.Request, BatchInviteUserRequest.Response>
			implements RequiredAuthorization {

		public BatchInviteUserRequest() {
			this.setRequestMethod(1);
			this.setUrlPattern(AppURLMapper.getCustomerHost()
					+"/chanjet/customer/business/v2/rest/invite/inviteShort");
		}

		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class;
		}

		@Override
		protected Class<Response> getResponseClassType() {
			return Response.class;
		}

		public static class Request {
			public String userIdentifyList = "";
			public String newEmailUrl = "http://short.example/yH";
			public  String newMobileUrl = "http://short.example/yH";
			public String existsEmailUrl = "http://account.example/invite/login?a=exist&sc=customer";
			public String existsMobileUrl = "http://account.example/invite/login?a=exist&sc=customer";
			public String existsEntInternalEmailUrl = "http://account.example/login?app=customer";
			public String existsEntInternalMobileUrl = "http://account.example/login?app=customer";
			/**
			 * batchInvite never assigns this field, so every invitation is sent with "1".
			 */
			public String needNotifyEntInternalInvite ="1";
			/**
			 * The empty default keeps this field non-null in the request even when the caller
			 * passes null.
			 */
			public Map<String, String> identifyNameList = new HashMap<String, String>();
		}

		public static class Response {
			/**
			 * result alone decides between FINISHED and FAILED; errorCode is consulted only when
			 * result is false.
			 */
			public java.lang.Boolean result;
			public String errorCode;
		}
	}

}
