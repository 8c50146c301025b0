/*
 * Binds a mobile number to the account by sending the number, an activation code and the
 * password's digest in one request, then reports FINISHED or FAILED to the UI. bindMobile clears
 * earlier errors, checks connectivity, and attaches the completion listener before sending. On
 * failure, errorMessage comes from the server's errorMsg when the reply's result is false, or from
 * NetError when the request itself fails.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Md5;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class BindingMobileViewModel extends ViewModel {
	private final Context context;
	
	private String errorMessage;
	private String errorCode;
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public BindingMobileViewModel(Context context){
		this.context=context;
	}
	
	private void notifyFailed(){
		sendUISignal("signal.ViewModel.FAILED");
	}
	
	private void notifyFinished(){
		sendUISignal("signal.ViewModel.FINISHED");
	}

	public void bindMobile(final String mobile,String activeCode,
			final String password) {
		errorMessage="";
		errorCode="";
		// Offline, FAILED is signalled at once, before any request object exists.
		if (!(NetworkConnectivity.sharedNetworkConnectivity().isConnected())) {
			errorMessage = context.getString(R.string.no_net_error);
			notifyFailed();
		} else {
			final RequestBindingMobile request=new RequestBindingMobile();
			request.getReq().mobile=mobile;
			request.getReq().activeCode=activeCode;
			// Only Md5.digest of the password is put in the request; the plain password never
			// reaches the request object.
			request.getReq().pwd = Md5.digest(password);
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						RequestBindingMobile.Response resp = request.getResp();
						if (resp.result) {
							notifyFinished();
						} else {
							// errorCode is stored next to the message, but no getter exposes it;
							// the UI sees only errorMessage.
							errorCode=resp.errorCode;
							errorMessage = resp.errorMsg;
							notifyFailed();
						}
					} else if (message.isFailed()) {
						errorMessage = NetError.getErrorMessage(""+ request.getErrorCode());
						notifyFailed();
					}
				}
			});
			request.send();
		}
	}
	
	public static class RequestBindingMobile extends
	StringRoutine<RequestBindingMobile.Request, RequestBindingMobile.Response>
			implements RequiredAuthorization {
		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class ;
		}

		@Override
		protected Class<Response> getResponseClassType() {
			return Response.class ;
		}

		public RequestBindingMobile() {
			this.setRequestMethod(0);
			// The URL is the customer host plus a fixed bindingMobile path, and every call builds
			// a fresh routine for it.
			this
					.setUrlPattern(AppURLMapper.getCustomerHost()
							+ "/chanjet/customer/business/v2/rest/user/bindingMobile");
		}
		
		/**
		 * A missing result parses as false because the field is primitive, and unknown reply
		 * fields are ignored.
		 */
		@JsonIgnoreProperties( ignoreUnknown=true )
		public static class Response {
			public boolean result;
			public String errorCode;
			public String errorMsg;
		}

		public static class Request {
			public String mobile;
			public String activeCode;
			public String pwd;
		}
	}
}
