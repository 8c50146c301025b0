/*
 * Activates a user account by sending id, name, hashed password and activation code to the
 * org-user audit endpoint. A no-network check runs first. The reply is then turned into a FINISHED
 * or FAILED UI signal, with the reason kept for getErrorMessage.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.ActivityInfo;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Md5;

public class ActiveUserViewModel extends OnceViewModel {
	private final Context context;
	private String errorMessage;

	public String getErrorMessage() {return errorMessage;}
	private void setErrorMessage(String error) { this.errorMessage = error; }

	public ActiveUserViewModel(Context context) {
		this.context = context;
	}

	/**
	 * When offline the request is never sent; FAILED follows straight after the error text is
	 * stored.
	 */
	public void activeUser(ActivityInfo activeInfo) {

        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMessage(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            sendActiveRequest(activeInfo);
        }
	}

	private void sendActiveRequest(ActivityInfo activeInfo) {
		Log.d("ActiveUserViewModel", "activeByMobile --> start ");
		final ActiveQuery request = new ActiveQuery();
		request.getReq().appKey = "YOUR_APP_KEY";
		request.getReq().userAuditInfo.identify = activeInfo.getUserId();
		request.getReq().userAuditInfo.name = activeInfo.getName();
		// Only the Md5.encode result of the password leaves the device, never the plain text.
		request.getReq().userAuditInfo.password = Md5.encode(activeInfo.getPassword());
		request.getReq().userAuditInfo.activeCode = activeInfo.getActiveCode();
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message message) {
				if (message.isSucceed()) {
					ActiveQuery.Response resp = request.getResp();
					if (resp.result) {
						sendUISignal("signal.ViewModel.FINISHED");
						Log.d("ActiveUserViewModel",
								"activeByMobile --> success ");
					} else if ("20116"
							.equalsIgnoreCase(resp.errorCode)) { // error code 20116 is treated as success
						sendUISignal("signal.ViewModel.FINISHED");
					} else {
						// A server-side refusal is described from the reply's errorCode, while a
						// transport failure below uses the request's own error code.
						setErrorMessage(NetError.getErrorDescription("" + resp.errorCode));
						sendUISignal("signal.ViewModel.FAILED");
					}
				} else if (message.isFailed()) {
					setErrorMessage(NetError.getErrorDescription("" + request.getErrorCode()));
					sendUISignal("signal.ViewModel.FAILED");
				}
			}
		});
		request.send();
	}

    /**
     * Reply carries result plus a string errorCode; the request nests userAuditInfo inside the
     * body.
     */
    private static class ActiveQuery extends StringRoutine<ActiveQuery.Request, ActiveQuery.Response> {
		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class;
		}

		@Override
		protected Class<Response> getResponseClassType() {
			return Response.class;
		}

		public ActiveQuery() {
			setRequestMethod(1);
            String url = AppURLMapper.getCiaBaseUrl() + "/internal_api/v1" + "/orgUser/newUserAuditOrgInvite";
            setUrlPattern(url);
		}

		public static class Response {
			public boolean result;
			public String errorCode;
		}

		public static class Request {
			public String appKey;
			/**
			 * Final and created with the request, so callers fill its fields in place instead of
			 * assigning a new object.
			 */
			public final UserAuditInfo userAuditInfo = new UserAuditInfo();
		}

		public static class UserAuditInfo {
			public String identify;
			public String name;
			public String password;
			/**
			 * Fixed defaults sent with every activation; only identify, name, password and
			 * activeCode come from the caller.
			 */
			public String isAccept = "1";
			public String passwordLevel = "1";
			public String activeCode;
			public String originCode = "customer";
		}
	}
}
