/*
 * Looks up, shows and changes which service partner the current organization is bound to.
 * bindFacilitator, loadOrgBinding and loadPartnerInfo each clear the error fields, check
 * connectivity, send a RequestFacilitator aimed at a different endpoint path, and end in a
 * FINISHED or FAILED signal. Both load calls write into one shared Facilitator through
 * fillFacilitator, so getFacilitator reflects whichever of them succeeded last. Only
 * loadOrgBinding updates bound. Callers read the getters after the signal arrives.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Facilitator;
import com.norrovan.csp.customer.logical.NetError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 绑定服务商界面所用到的model
 *
 */
public class BindFacilitatorViewModel extends ViewModel {
	private final Context context;

	private String errorMessage;

	private String errorCode;

	/* 已绑定的服务商信息 */
	private Facilitator facilitator;

	/* 绑定状态 */
	private boolean bound;

	/**
	 * Returns the shared instance, which is null until a load call succeeds. Later loads mutate
	 * this same object, so anyone holding it sees their changes.
	 */
	public Facilitator getFacilitator() {
		return facilitator;
	}

	public boolean isBound() {
		return bound;
	}

	/**
	 * isBinded and checkBinded are aliases for isBound and loadOrgBinding. The binding state is
	 * current only after checkBinded's FINISHED signal.
	 */
	public boolean isBinded() {
		return isBound();
	}

	public void checkBinded() {
		loadOrgBinding();
	}

	public String getErrorMessage() {
		return errorMessage;

	}

	public BindFacilitatorViewModel(Context context) {
		this.context = context;
	}

	private void notifyFailed() {
		sendUISignal("signal.ViewModel.FAILED");
	}

	private void notifyFinished() {
		sendUISignal("signal.ViewModel.FINISHED");
	}

	public void bindFacilitator(final String partnerId) {
		// Clearing both fields first keeps text from a previous call from being shown alongside
		// this call's result.
		errorMessage = "";
		errorCode = "";
		if (!(NetworkConnectivity.sharedNetworkConnectivity().isConnected())) {
			errorMessage = context.getString(R.string.no_net_error);
			notifyFailed();
		} else {
			final RequestFacilitator request=new RequestFacilitator("user/bindingOrgPartner");
			//服务商绑定
			request.getReq().orgId = Application.getAccountPreferences().getOrgId();
			request.getReq().partnerId = partnerId;
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						RequestFacilitator.Response resp = request.getResp();
						// A successful bind reloads nothing: bound and facilitator keep their old
						// values until loadOrgBinding runs again.
						if (resp.result) {
							notifyFinished();
						} else {
							errorMessage = resp.errorMsg;
							errorCode = resp.errorCode;
							notifyFailed();
						}
					} else if (message.isFailed()) {
						// Here a transport failure is mapped from the numeric request error code
						// alone; the response body is not consulted.
						errorMessage = NetError.getErrorMessage("" + request.getErrorCode());
						notifyFailed();
					}
				}
			});
			request.send();
		}
	}
	
	/**
	 * 绑定服务商信息查询
	 */
	public void loadOrgBinding() {
		errorMessage = "";
		errorCode = "";
		if (!(NetworkConnectivity.sharedNetworkConnectivity().isConnected())) {
			errorMessage = context.getString(R.string.no_net_error);
			notifyFailed();
		} else {
			final RequestFacilitator request=new RequestFacilitator("user/getOrgBindingPartner");
			request.getReq().orgId = Application.getAccountPreferences().getOrgId();
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						RequestFacilitator.Response resp = request.getResp();
						if (resp.result) {
							// Only the exact string "1" counts as bound; null, "0" or any other
							// value sets bound to false.
							if("1".equals(resp.partnerBinding)){
								bound=true;
							}
							else{
								bound=false;
							}
							// fillFacilitator runs on every successful lookup, even when the
							// organization is not bound, so the facilitator fields may then be
							// null.
							fillFacilitator(resp);
							notifyFinished();
						} else {
							errorMessage = resp.errorMsg;
							errorCode = resp.errorCode;
							notifyFailed();
						}
					} else if (message.isFailed()) {
						errorMessage = NetError.getErrorMessage("" + request.getErrorCode());
						notifyFailed();
					}
				}
			});
			request.send();
		}
	}
	/**
	 * 通过服务商编码获取服务商信息
	 */
	public void loadPartnerInfo(String partnerCode) {
		errorMessage = "";
		errorCode = "";
		if (!(NetworkConnectivity.sharedNetworkConnectivity().isConnected())) {
			errorMessage = context.getString(R.string.no_net_error);
			notifyFailed();
		} else {
			final RequestFacilitator request=new RequestFacilitator("user/getPartnerInfoById");
			// The user-entered code is sent as partnerId. The reply fills the same Facilitator
			// that loadOrgBinding uses, replacing its fields.
			request.getReq().partnerId=partnerCode;
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message message) {
					if (message.isSucceed()) {
						RequestFacilitator.Response resp = request.getResp();
						if (resp.result) {
							fillFacilitator(resp);
							notifyFinished();
						} else {
							errorMessage = resp.errorMsg;
							errorCode = resp.errorCode;
							// Server code "20106" replaces the server's errorMsg with a fixed
							// message saying the entered partner code does not exist. The
							// comparison ignores case.
							if("20106".equalsIgnoreCase(errorCode))
							{
								errorMessage="您输入的服务商代码不存在，请重试。";
							}
							notifyFailed();
						}
					} else if (message.isFailed()) {
						errorMessage = NetError.getErrorMessage("" + request.getErrorCode());
						notifyFailed();
					}
				}
			});
			request.send();
		}
	}

	/**
	 * Creates the Facilitator lazily on first use, then overwrites all seven fields from the
	 * reply, with null wherever the reply omits a value.
	 */
	private void fillFacilitator(RequestFacilitator.Response response) {
		if(facilitator==null)
			facilitator=new Facilitator();
		
		facilitator.facilitatorName=response.partnerFullName;
		facilitator.code=response.partnerId;
		facilitator.isBind=response.partnerBinding;
		facilitator.address=response.partnerAddress;
		facilitator.level=response.partnerLevel;
		facilitator.orgFullName=response.orgFullName;
		facilitator.orgId=response.orgId;
	}

	/**
	 * One routine class serves all three endpoints. The constructor appends the given method path
	 * to a fixed REST base, and each call fills only partnerId, orgId or both, leaving the others
	 * null.
	 */
	public static class RequestFacilitator
			extends
			StringRoutine<RequestFacilitator.Request, RequestFacilitator.Response>
			implements RequiredAuthorization {
		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class;
		}

		@Override
		protected Class<Response> getResponseClassType() {
			return Response.class;
		}
		
		public RequestFacilitator(String method){
			this.setRequestMethod(0);
			this.setUrlPattern(AppURLMapper.getCustomerHost()
					+ "/norrovan/customer/business/v2/rest/"
					+method);
		}
		
		/**
		 * ignoreUnknown lets a reply carry fields that are not declared here without failing to
		 * parse.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Response {
			/**
			 * result is a primitive, so a reply that omits it parses as false and is handled as a
			 * failure.
			 */
			public boolean result;
			public String errorCode;
			// 商业伙伴全称
			public String partnerFullName;
			// 商业伙伴编码
			public String partnerId;
			public String partnerBinding;
	        public String partnerAddress;
	        // 服务商星级
	        public String partnerLevel;
	        public String orgFullName;
	        public String orgId;
	        public String errorMsg;
		}

		public static class Request {
			public String partnerId;
			public String orgId;
		}
	}
}
