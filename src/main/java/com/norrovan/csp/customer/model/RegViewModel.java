/*
 * Drives two server calls for registration: checkCode verifies a uid and code, and register posts
 * the user's details. Each call first checks connectivity, then builds a request, attaches a
 * listener and sends it. The listener reports back only through FINISHED or FAILED UI signals.
 * After a FAILED signal the UI reads the error text, numeric error code and any invitation list
 * from fields, which a later reply may overwrite.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norrovan.app.services.InvitationInfo;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.CheckCodeRequest;
import com.norrovan.csp.customer.utils.Md5;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

public class RegViewModel extends ViewModel {
	/**
	 * Set on every FAILED path of register and on checkCode's server-side rejection; checkCode's
	 * local-failure and cancel branches leave it as it was.
	 */
	private String errorMessage;
	/**
	 * Filled only when a register reply has errorCode 20098 and a body; otherwise it keeps
	 * whatever an earlier reply left, possibly null.
	 */
	private ArrayList<InvitationInfo> invitationList;
	/**
	 * Error code from the last rejected register reply; transport failures and checkCode do not
	 * change it.
	 */
	private int errorCode;

	public ArrayList<InvitationInfo> getInvitationList() {
		return invitationList;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	private Context context;

	public RegViewModel(Context context) {
		this.context = context;
	}

	private void signalFailed() {
		sendUISignal("signal.ViewModel.FAILED");
	}

	private void signalFinished() {
		sendUISignal("signal.ViewModel.FINISHED");
	}

	/**
	 * Plain holder for the form values that register copies into the request; orgid is not copied.
	 */
	public static class RegInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String phoneNum;
		public String name;
		public String password;
		public String code;
		public String orgid;
		public String orgFullName;
	}

	/**
	 * Without a connection it fails at once with the no_net_error string and sends nothing.
	 * Otherwise the outcome arrives later on the listener, not as a return value.
	 */
	private void doRegister(RegInfo info, boolean isIgnore) {

		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			this.errorMessage = context.getString(R.string.no_net_error);
			this.signalFailed();
		} else {
			// Stays empty if the manifest lookup throws, for example when the application has no
			// meta-data bundle; the request is still sent.
			String coop = "";
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo;
				appInfo = pm.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Object value = appInfo.metaData.getString("UMENG_CHANNEL");
				// A channel value of "store" gives coop "Android-store".
				coop = "Android-" + value;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 提交注册请求到后台
			final RegRequest request = new RegRequest();
			request.getReq().mobile = info.phoneNum;
			request.getReq().coop = coop;
			request.getReq().name = info.name;
			// Only the output of Md5.encode goes into the request, never info.password itself.
			request.getReq().pwd = Md5.encode(info.password);
			request.getReq().code = info.code;
			request.getReq().orgFullName = info.orgFullName;
			// Maps the flag to the integer the request body carries: true gives 1, false gives 0.
			if (isIgnore) {
				request.getReq().ignore = 1;
			} else {
				request.getReq().ignore = 0;
			}
			request.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message m) {

					if (m.isSucceed()) {
						
						// The cast relies on RegRequest declaring Response as its response class.
						RegRequest.Response response = (RegRequest.Response) request.getResp();
						if (response.result) {
							RegViewModel.this.signalFinished();
						} else {
							errorMessage = response.errorMessage;
							errorCode = response.errorCode;
							// The list is taken only for this one code and only when a body came
							// back, so other errors leave the earlier list in place.
							if (errorCode == 20098 && response.body != null) {
								invitationList = response.body.invitationList;
							}
							signalFailed();
						}
					} else if (m.isFailed()) {
						// Transport failure: the text comes from NetError using the request's
						// error code, and errorCode keeps its old value.
						errorMessage = NetError.getErrorMessage(request.getErrorCode() + "");
						signalFailed();
					}
				}
			});
			request.send();

		}
	}

	/**
	 * 手机号注册验证码校验
	 * 
	 * @param uid
	 * @param code
	 */
	public void checkCode(String uid, String code) {
		// As in doRegister, a missing connection fails immediately with no_net_error and sends no
		// request.
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			this.errorMessage = context.getString(R.string.no_net_error);
			this.signalFailed();
		} else {

			// One Event serves every outcome branch; its contents depend on the branch that runs,
			// and on cancel it is sent with no fields set here.
			final Event event = new Event();
			final CheckCodeRequest checkCodeRequest = new CheckCodeRequest(
					AppURLMapper.getBaseUrl() + "/mobile/checkCode");
			checkCodeRequest.getReq().uid = uid;
			checkCodeRequest.getReq().code = code;
			checkCodeRequest
					.setWhenUpdate(new com.norrovan.core.MessageListener() {

						@Override
						public void process(Message m) {
							if (m.isSucceed()) {
								// 后台返回
								CheckCodeRequest.Response response = (CheckCodeRequest.Response) checkCodeRequest
										.getResp();

								// Both conditions are required: result true with isValidCode 0
								// still fails, with the server's errorMessage as the event
								// category.
								if (response.result && response.isValidCode == 1) {
									RegViewModel.this
											.sendUISignal("signal.ViewModel.FINISHED");
									return;
								} else {
									RegViewModel.this.errorMessage = response.errorMessage;
									event.setCategory(errorMessage);
									RegViewModel.this
											.sendUISignal(
													"signal.ViewModel.FAILED",
													event);
									return;
								}
							} else if (m.isFailed()) {
								// 本地处理的错误
								event.setType(checkCodeRequest.getErrorCode());
								event.setCategory(checkCodeRequest
										.getResponseString());
								RegViewModel.this.sendUISignal(
										"signal.ViewModel.FAILED", event);

							} else if (m.isCancelled()) {

								RegViewModel.this.sendUISignal(
										"signal.ViewModel.FAILED", event);
								return;
							}
						}
					});
			checkCodeRequest.send();
		}

	}

	public void register(RegInfo info, boolean isIgnore) {
		this.doRegister(info, isIgnore);
	}

	/**
	 * Register call bound to the base URL plus /mobile/register; the two overrides give
	 * StringRoutine the Request and Response classes declared below.
	 */
	public static class RegRequest extends
			StringRoutine<RegRequest.Request, RegRequest.Response> {

		public RegRequest() {
			this.setRequestMethod(1);
			this.setUrlPattern(AppURLMapper.getBaseUrl() + "/mobile/register");
		}

		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class;
		}

		@Override
		protected Class<Response> getResponseClassType() {
			return Response.class;
		}

		/**
		 * Body of a rejected register reply; only invitationList is read, count is not.
		 */
		public static class InviteInfo {
			public int count;
			public ArrayList<InvitationInfo> invitationList;
		}

		/**
		 * Jackson skips reply fields not declared here instead of failing to parse them.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Response {
			public boolean result;
			public int errorCode;
			public String errorMessage;
			public InviteInfo body;
		}

		public static class Request {
			public String mobile;
			public String coop;
			public String name;
			public String code;
			public String pwd;
			public String orgFullName; // 创建机构的名字
			/**
			 * Defaults to 0, and doRegister sets it explicitly on every call anyway.
			 */
			public int ignore = 0;
		}
	}

}
