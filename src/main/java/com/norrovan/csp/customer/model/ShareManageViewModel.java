/*
 * Shares or unshares one customer with one user on the server, and keeps that customer's locally
 * stored grant id list in step; it also loads the customer's un-shared user list. Each public
 * action checks connectivity first and fails at once with a local message. Otherwise it builds a
 * routine, attaches a listener that updates state or the error message, and sends it. Success
 * signals FINISHED with a tag naming the action (share, unShare or getUnShareUserList) so one
 * screen can tell them apart. Every failure signals FAILED after setting errorMessage.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.SharedUser;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareManageViewModel extends OnceViewModel {
	/**
	 * Each path is appended to the customer host when a request is built.
	 */
	private static String unShareListPath="/chanjet/customer/business/v2/rest/customer/unshareList";
	private static String sharePath="/norrovan/customer/business/v2/rest/customer/share";
    private static String unSharePath="/chanjet/customer/business/v2/rest/customer/unShare";
	private Context context;
	
    public List<SharedUser> getUnSharedUsers() {
		return unSharedUsers;
	}

	/**
	 * Package-visible so ListQueryListener can assign it; it stays null until a list load
	 * succeeds.
	 */
	List<SharedUser> unSharedUsers; 
	
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

	public ShareManageViewModel(Context context) {
		this.context = context;
	}
	
	/**
	 * Sends a one-customer, one-user share with the single privilege SELECT as a JSON body. The
	 * local grant list changes only after the server reports success, so a failed call leaves the
	 * stored customer untouched.
	 */
	public void shareCustomer(final long customerId, final long userId) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMessage(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            final Query request = new Query();
            request.setUrlPattern(AppURLMapper.getCustomerHost()+sharePath);
            request.setRequestMethod(1);
            List<Long> customerIds=new ArrayList<Long>();
            customerIds.add(customerId);
            
            List<Long> sharedUserIds=new ArrayList<Long>();
            sharedUserIds.add(userId);
            
            List<String> privileges=new ArrayList<String>();
            privileges.add("SELECT");
            PostData data=new PostData();
            data.customerIds=customerIds;data.privileges=privileges;data.sharedUserIds=sharedUserIds;
            // The body is serialized here, which is why Query takes a String request. For example,
            // customer 5 and user 9 give customerIds [5], sharedUserIds [9] and privileges
            // [SELECT].
            request.setReq(Utils.toJson(data));
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                    	addGrant(customerId,userId);
                    	sendUISignal("signal.ViewModel.FINISHED","share");
                    } else if (message.isFailed()) {
                        setErrorMessage(NetError.messageForResponse(request.getErrorCode()+"", request.getResponseString()));
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                }
            });
            request.send();
        }
    }
	

	/**
	 * Appends userId to the customer's parsed grant list and writes it back; a customer missing
	 * from the store is skipped. Duplicates are not checked, so grantids [3,9] with user 9 becomes
	 * [3,9,9], and an empty grantids becomes [9].
	 */
	private void addGrant(long customerId, long userId) {
		CustomerV3 customer= Utils.getCustomerStore().getCustomer(customerId);
		if(customer!=null){
			String grantidStr=customer.grantids;
			List<Long> grantidList=new ArrayList<Long>();
			if(!TextUtils.isEmpty(grantidStr)){
				List<Long> strList=Utils.parseList(grantidStr, Long.class);
				if(strList!=null){
					grantidList.addAll(strList);
				}
				grantidList.add(userId);
			}else{
				grantidList.add(userId);
			}
			saveGrantIds(customer, grantidList);
		}
	}
	
	/**
	 * Counterpart of addGrant that removes only the first matching id; for example, [3,9,9] minus
	 * 9 gives [3,9]. When the id is absent, the list is still saved unchanged.
	 */
	private void removeGrant(long customerId, long userId) {
		CustomerV3 customer= Utils.getCustomerStore().getCustomer(customerId);
		if(customer!=null){
			String grantidStr=customer.grantids;
			List<Long> grantidList=new ArrayList<Long>();
			if(!TextUtils.isEmpty(grantidStr)){
				List<Long> strList=Utils.parseList(grantidStr, Long.class);
				if(strList!=null){
					grantidList.addAll(strList);
				}
			}

			for(int i=0;i<=grantidList.size()-1;i++){
				// Each stored Long is unboxed before the comparison, so ids compare by value, not
				// by reference.
				if(grantidList.get(i)==userId){
					grantidList.remove(i);
					break;
				}
			}
			saveGrantIds(customer, grantidList);
		}
	}

	/**
	 * Stores the list as JSON text in grantids and saves the customer under its own id, passing
	 * three false flags.
	 */
	private void saveGrantIds(CustomerV3 customer, List<Long> grantidList) {
		customer.grantids=Utils.toJson(grantidList);
		Utils.getCustomerStore().saveCustomer(customer, customer.id, false, false, false);
	}

    /**
     * Same body and flow as shareCustomer, but sent to the unshare path, and success removes the
     * grant locally instead of adding it.
     */
    public void unshareCustomer(final long customerId, final long userId) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMessage(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            final Query request = new Query();
            request.setUrlPattern(AppURLMapper.getCustomerHost()+unSharePath);
            request.setRequestMethod(1);
            List<Long> customerIds=new ArrayList<Long>();
            customerIds.add(customerId);
            
            List<Long> sharedUserIds=new ArrayList<Long>();
            sharedUserIds.add(userId);
            
            List<String> privileges=new ArrayList<String>();
            privileges.add("SELECT");
            PostData data=new PostData();
            data.customerIds=customerIds;data.privileges=privileges;data.sharedUserIds=sharedUserIds;
            request.setReq(Utils.toJson(data));
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                        removeGrant(customerId,userId);
                        sendUISignal("signal.ViewModel.FINISHED","unShare");
                    } else if (message.isFailed()) {
                        setErrorMessage(NetError.messageForResponse(request.getErrorCode()+"", request.getResponseString()));
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                }
            });
            request.send();
        }
    }

    /**
     * Loads the list for one customer id. A succeeded message still fails with the text for code
     * 500 when the reply is null or its result is false, and unSharedUsers is replaced only when
     * result is true.
     */
    public void loadUnSharedUsers(final long customerId) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            setErrorMessage(context.getString(R.string.no_net_error));
            sendUISignal("signal.ViewModel.FAILED");
        } else {
            final ListQuery request = new ListQuery();
            request.setUrlPattern(AppURLMapper.getCustomerHost()+unShareListPath);
            request.setRequestMethod(0);
            request.getReq().customerId = customerId;
            request.setWhenUpdate(new MessageListener() {
                @Override
                public void process(Message message) {
                    if (message.isSucceed()) {
                    	if(request.getResp()!=null){
                    		if(request.getResp().result){
                    			unSharedUsers=request.getResp().users;
                        		sendUISignal("signal.ViewModel.FINISHED","getUnShareUserList");
                    		}else{
                    			setErrorMessage(NetError.messageForCode("500"));
                                sendUISignal("signal.ViewModel.FAILED");
                    		}
                    	}else{
                    		setErrorMessage(NetError.messageForCode("500"));
                            sendUISignal("signal.ViewModel.FAILED");
                    	}    
                    } else if (message.isFailed()) {
                        setErrorMessage(NetError.messageForResponse(request.getErrorCode()+"", request.getResponseString()));
                        sendUISignal("signal.ViewModel.FAILED");
                    }
                }
            });
            request.send();
        }
    }

    /**
     * Its private constructor leaves URL and method to loadUnSharedUsers, which sets both before
     * sending.
     */
    static class ListQuery extends JSONRoutine<ListQuery.Request, ListQuery.Response> implements RequiredAuthorization {
        private ListQuery() {}

        @Override
        protected Class<Request> getRequestClassType() {
            return Request.class;
        }

        @Override
        protected Class<Response> getResponseClassType() {
            return Response.class;
        }

        public static class Response {
            public boolean result;
            public List<SharedUser> users;
        }

        public static class Request {
            public long customerId;
        }
    }
    
    /**
     * Takes and returns plain strings, so callers pass JSON that is already serialized and the
     * reply is not mapped to a type.
     */
    private static class Query extends JSONRoutine<String, String> implements RequiredAuthorization {
        @Override
        protected Class<String> getRequestClassType() {
            return String.class;
        }

        @Override
        protected Class<String> getResponseClassType() {
            return String.class;
        }
   }
    /**
     * JSON body shape shared by the share and unshare calls; as built here, each list holds a
     * single entry.
     */
    public static class PostData{
		public List<Long> customerIds;
		public List<Long> sharedUserIds;
		public List<String> privileges;
	}
}
