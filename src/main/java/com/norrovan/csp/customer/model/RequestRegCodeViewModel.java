/*
 * Checks a mobile number against the server and signals FINISHED only when the reply's exist field
 * is not 1. checkMobile checks connectivity, sends a RequestCode routine carrying the number, and
 * lets its listener set registered and errorMessage before signalling. The UI then reads
 * isRegistered and getErrorMessage.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

public class RequestRegCodeViewModel extends ViewModel {
	private Context context;
	private String errorMessage;
    /**
     * Starts false and is only ever set to true. checkMobile never resets it, so once a number is
     * found it stays true for this instance.
     */
    private boolean registered=false;

    public String getErrorMessage() {
        return errorMessage;
    }
    public RequestRegCodeViewModel(Context context) {
		this.context = context;
	}
    public boolean isRegistered() {
        return registered;
    }
    private void notifyFailed() {
        sendUISignal("signal.ViewModel.FAILED");
    }
    private void notifyFinished() {
        sendUISignal("signal.ViewModel.FINISHED");
    }

    public void checkMobile(String mobile) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            errorMessage = context.getString(R.string.no_net_error);
            notifyFailed();
        }else{
            final RequestCode request = new RequestCode();
            request.getReq().mobile=mobile;
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        RequestCode.Response resp = request.getResp();
                        if(resp.result){                            
                            // An exist value of 1 is treated as a failure: registered becomes true
                            // and the message is looked up from the routine's error code. For
                            // example, exist 1 gives FAILED and exist 0 gives FINISHED.
                            if(resp.exist==1){
                            	registered=true;
                            	errorMessage=NetError.messageForCode(request.getErrorCode()+"");
                            	notifyFailed();
                            }
                            else 
                            	notifyFinished();
                        }else{
                            // With result false, the server's errorMessage text is stored as is
                            // before FAILED is sent.
                            errorMessage=resp.errorMessage;
                            notifyFailed();
                        }
                    } else if (message.isFailed()) {
                        errorMessage=NetError.messageForCode(request.getErrorCode()+"");
                        notifyFailed();
                    }
                }
            });
            request.send();
        }
    }

  public static class RequestCode extends StringRoutine<RequestCode.Request, RequestCode.Response> {
      @Override
      protected Class<Request> getRequestClassType() {
          return Request.class;
      }

      @Override
      protected Class<Response> getResponseClassType() {
          return Response.class;
      }

      public RequestCode() {
    	  setRequestMethod(1);
          setUrlPattern(AppURLMapper.getIBaseUrl()+"/mobile/checkMobileAndRegCode");
      }
      /**
       * Unknown reply fields are ignored, so only result, errorCode, errorMessage, exist and body
       * are mapped.
       */
      @JsonIgnoreProperties(ignoreUnknown=true)
      public static class Response {
    	  public boolean result;
    	  public int	 errorCode;
    	  public String  errorMessage;
    	  public int 	 exist;
    	  public Map<String,Object>  body;
      }

      public static class Request {
          public String mobile;
      }
  }
}
