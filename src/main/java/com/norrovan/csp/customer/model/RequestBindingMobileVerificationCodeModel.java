/*
 * Asks the server to send a verification code for binding a mobile number and reports the outcome
 * through FINISHED or FAILED signals. requestCode resets its result fields, checks connectivity,
 * then builds a RequestVerificationCode routine whose listener fills in the result before
 * signalling. Because values are set before each signal, readers of getErrorMessage and
 * isMobileExists see them when the signal arrives. The nested routine sends the mobile number and
 * maps the reply's result, exists flag and error fields back.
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
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RequestBindingMobileVerificationCodeModel extends ViewModel {
	private Context context;
	private String errorMessage;
	private String errorCode;
	private boolean mobileExists;
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public boolean isMobileExists() {
		return mobileExists;
	}
	
    public RequestBindingMobileVerificationCodeModel(Context context) {
		this.context = context;
	}
    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }
    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED");
    }
	/**
	 * Resets state first so a reply to this call never mixes with values left by an earlier one.
	 * With no network it fails at once with a local string and sends nothing.
	 */
	public void requestCode(String mobile) {
		errorCode="";
		errorMessage="";
		mobileExists=false;
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        }else{
            final RequestVerificationCode request = new RequestVerificationCode();
            request.getReq().mobile=mobile;
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        RequestVerificationCode.Response resp = request.getResp();
                        // A transport success can still carry result false; then the server's own
                        // error text and code are stored and FAILED is sent.
                        if(resp.result){                            
                            // Only the exact string "1" marks the number as existing, so null, "0"
                            // or any other value leaves the flag false.
                            if(resp.exists!=null&&resp.exists.equals("1"))
                            	mobileExists=true;
                            else
                            	mobileExists=false;
                            notifyFinished(); 
                        }else{
                            errorMessage=resp.errorMsg;
                            errorCode=resp.errorCode;
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        errorMessage= NetError.messageForCode(request.getErrorCode()+"");
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }
	
  public static class RequestVerificationCode extends StringRoutine<RequestVerificationCode.Request, RequestVerificationCode.Response> implements RequiredAuthorization {
      @Override
      protected Class<Request> getRequestClassType() {
          return Request.class;
      }

      @Override
      protected Class<Response> getResponseClassType() {
          return Response.class;
      }

      public RequestVerificationCode() {
    	  setRequestMethod(0);
          setUrlPattern(AppURLMapper.getCustomerHost()+"/chanjet/customer/business/v2/rest/user/sendBindingMobileMsg");
      }
       /**
        * Unknown reply fields are skipped during mapping, so extra server fields do not break
        * parsing.
        */
       @JsonIgnoreProperties(ignoreUnknown = true)
      public static class Response {
    	  public boolean result;
    	  public String  exists;
    	  public String errorMsg;
    	  public String errorCode;
      }

      public static class Request {
          public String mobile;
      }
  }
  
}
