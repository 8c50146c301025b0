/*
 * Runs the account flows behind the registration screens: sending email and mobile codes, checking
 * an activation code, changing and recovering a password, and sending and confirming a binding.
 * Every public call follows one path: check connectivity, build a RegistRequest with method 1 and
 * a path, fill the app key and a payload, attach a listener, then send. Listeners, including the
 * separate listener classes in this package, report only through FINISHED or FAILED UI signals and
 * leave text in the package-visible errorMessage, which those classes write directly. Replies are
 * read as string maps, and success needs "result" to equal "true" ignoring case.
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
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.ModifyPwd;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.RegistRequest;
import com.norrovan.csp.customer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RegistModel extends OnceViewModel {

	/**
	 * Starts empty rather than null; every FAILED path overwrites it first, except handleFailure
	 * for a request that already has an error description.
	 */
	String errorMessage = "";
	private Context context;

	public RegistModel(Context context) {
		this.context = context;
		accountPreferences = Application
				.getService(AccountPreferences.class);
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Plain value the UI can store and read back; nothing in this class reads it.
	 */
	private String pendingValue = "";
	
	public String getPendingValue() {
		return pendingValue;
	}
	
	public void setPendingValue(String pendingValue) {
		this.pendingValue = pendingValue;
	}

	/**
	 * 修改密码
	 * 
	 * @param pwd
	 */
	public void modifyPassword(ModifyPwd pwd) {

		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		} else {

			Log.d("RegistModel", "doModifyPWD --> start ");
			final RegistRequest request = new RegistRequest(
					1,
					"/api/v1/user/password");
			// The app key, the stored access token and the JSON of pwd make up the request; the
			// listener below is the only place the outcome is seen.
			request.getReq().appKey = "YOUR_APP_KEY";
			request.getReq().access_token = accountPreferences.getAccessToken();
			// Utils.toJson turns the ModifyPwd entity into the JSON string sent as passwordInfo.
			request.getReq().passwordInfo = Utils
					.toJson(pwd);
			request.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message m) {

					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request
								.getResp();
						// With the literal first, a null from Utils.getString cannot throw;
						// several methods below call equalsIgnoreCase on the getString result
						// instead.
						if ("true".equalsIgnoreCase(Utils.getString(resp, "result"))) {
							RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
							
							com.norrovan.core.utils.Log.d("RegistModel",
									"doModifyPWD --> sucess ");
						} else {

							// The server's errorCode string is looked up through NetError to get
							// the user-facing text.
							errorMessage = NetError.getErrorMessage(Utils.getString(resp, "errorCode"));

							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
							

						}
					} else if (m.isFailed()) {
						// Transport failure goes to the shared handler, so every method reports it
						// the same way.
						handleFailure(request);
					}
				}
			});
			request.send();
		}
	}

	/**
	 * 请求邮箱验证码
	 * 
	 * @param mail
	 */
	public void requestEmailCode(String mail) {

		// Unlike modifyPassword, the connected case comes first; the offline branch at the end has
		// the same effect.
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final RegistRequest request = new RegistRequest(
					1,
					"/internal_api/v1/emailRegisterCode");
			request.getReq().appKey = "YOUR_APP_KEY";
			request.getReq().email = mail;
			// The type code "2" is sent as given; requestMobileCode sends mobileType "3" the same
			// way.
			request.getReq().emailType = "2";
			request.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message m) {

					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request
								.getResp();
						if (Utils.getString(resp, "result").equalsIgnoreCase("true")) {
							RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
							Log.d("RegistModel",
									"requestRegistCode --> success ");
						} else {
							String errorCode = Utils.getString(resp, "errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (m.isFailed()) {
						handleFailure(request);
					}
				}
			});
			request.send();
		} else {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		}

	}
	
	/**
	 * 请求手机验证码
	 * 
	 * @param mobile
	 */
	public void requestMobileCode(String mobile) {

		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final RegistRequest request = new RegistRequest(
					1,
					"/internal_api/v1/mobileMsg");
			request.getReq().mobile = mobile;
			request.getReq().appKey = "YOUR_APP_KEY";
			request.getReq().mobileType = "3";
			request.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message m) {

					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request
								.getResp();
						if (Utils.getString(resp, "result").equalsIgnoreCase("true")) {
							RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
							Log.d("RegistModel",
									"requestRegistCode --> success ");
						} else {
							String errorCode = Utils.getString(resp, "errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (m.isFailed()) {
						handleFailure(request);
					}
				}
			});
			request.send();
		} else {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		}

	}

	/**
	 * 激活码验证
	 * 
	 * @param codeInfo
	 */
	public void validateCode(final Map<String, Object> codeInfo) {

		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final RegistRequest request = new RegistRequest(
					1,
					"/internal_api/v1/validateCode");
			request.getReq().appKey = "YOUR_APP_KEY";
			// codeInfo is serialised with Utils.toJson, while activeFindPassword and the binding
			// calls use JSONExtension.toJSONString.
			request.getReq().codeInfo = Utils
					.toJson(codeInfo);
			request.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message m) {

					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request
								.getResp();

						String result = Utils.getString(resp, "result");
						String isValidCode = Utils.getString(resp, "isValidCode");
						
						// Two levels of check. If result is "true" but isValidCode is anything
						// other than "1", the server answered but rejected the code, and the local
						// registcode_error_text is shown. If result is not "true", the server's
						// errorCode goes through NetError.
						if (result.equalsIgnoreCase("true")) {
							if ("1".equals(isValidCode)) {
								RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
							} else {
								errorMessage = context
										.getString(R.string.registcode_error_text);
								RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
							}
						} else {
							String errorCode = Utils.getString(resp, "errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (m.isFailed()) {
						handleFailure(request);
					}
				}
			});
			request.send();
		} else {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		}
	}

	/**
	 * 找回密码
	 * 
	 * @param activeInfo
	 */
	public void activeFindPassword(final Map<String, Object> activeInfo) {

		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final RegistRequest request = new RegistRequest(
					1,
					"/internal_api/v1/user/activeFindPwd");
			request.getReq().appKey = "YOUR_APP_KEY";
			// The whole map is serialised as given; no keys are checked here.
			request.getReq().activeInfo = JSONExtension
					.toJSONString(activeInfo);
			request.setWhenUpdate(new MessageListener() {

				@Override
				public void process(Message m) {

					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request
								.getResp();
						if (Utils.getString(resp, "result").equalsIgnoreCase("true")) {
							RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
						} else {
							String errorCode = Utils.getString(resp, "errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (m.isFailed()) {
						handleFailure(request);
					}
				}
			});
			request.send();
		} else {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		}

	}
	
	/**
	 * Shared transport-failure handler. It fills errorMessage from the numeric error code only
	 * when the request has no error description; otherwise errorMessage keeps its earlier value.
	 * The request itself goes with the FAILED signal, so the receiver can read the description or
	 * code from it. Example: an empty description with error code 500 sets errorMessage to
	 * NetError.getErrorMessage("500").
	 */
	void handleFailure(RegistRequest request) {
		if (TextUtils.isEmpty(request.getErrorDesc())) {
			errorMessage = NetError.getErrorMessage("" + request.getErrorCode());
		}
		this.sendUISignal("signal.ViewModel.FAILED", request);
	}
	
	
	// 检查用户是否是组织机构管理员的接口
	private static String orgManagerCheckUrl = "/api/v1/user/checkUserIsOrgManager";
	/**
	 * Set once in the constructor from Application.getService. modifyPassword reads the access
	 * token from it, and UpdateOrganizationListener writes the new organisation name into it.
	 */
	AccountPreferences accountPreferences;

	public void sendBindingActiveCode() {
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final RegistRequest request = new RegistRequest(
					1,
					"/internal_api/v1/active/user/sendBindingActiveEmailOrMobile");
			
			// A local lookup through Application.getAccountPreferences that shadows the field set
			// in the constructor; the user id comes from this one.
			AccountPreferences accountPreferences = Application
					.getAccountPreferences();
			// userId, activeType "4" and activeWay "2" are sent together as one JSON string in
			// sendInfo.
			Map<String, Object> sendInfo = new HashMap<String, Object>();
			sendInfo.put("userId", accountPreferences.getUserId());
				sendInfo.put("activeType", "4");
			sendInfo.put("activeWay", "2");
			request.getReq().appKey = "YOUR_APP_KEY";
			request.getReq().sendInfo = JSONExtension.toJSONString(sendInfo);
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message m) {
					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request
								.getResp();
						if (Utils.getString(resp, "result").equalsIgnoreCase("true")) {
							RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
						} else {
							String errorCode = Utils.getString(resp, "errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (m.isFailed()) {
						handleFailure(request);
					}
				}
			});
			request.send();
		} else {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		}
	}

	/**
	 * Second step of the binding flow: sends code with the same user id, activeWay and activeType
	 * that sendBindingActiveCode uses.
	 */
	public void activeBinding(String code) {
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final RegistRequest request = new RegistRequest(
					1,
					"/internal_api/v1/active/user/activeBindingEmailOrMobile");
			
			AccountPreferences accountPreferences = Application
					.getAccountPreferences();
			// Same keys as in sendBindingActiveCode plus activeCode; the map becomes the
			// activeInfo JSON string.
			Map<String, Object> activeInfo = new HashMap<String, Object>();
			activeInfo.put("userId", accountPreferences.getUserId());
			activeInfo.put("activeWay", "2");
			activeInfo.put("activeCode", code);
				activeInfo.put("activeType", "4");
			request.getReq().appKey = "YOUR_APP_KEY";
			request.getReq().activeInfo = JSONExtension.toJSONString(activeInfo);
			request.setWhenUpdate(new MessageListener() {
				@Override
				public void process(Message m) {
					if (m.isSucceed()) {
						Map<String, Object> resp = (Map<String, Object>) request.getResp();
						if (Utils.getString(resp, "result").equalsIgnoreCase("true")) {
							RegistModel.this.sendUISignal("signal.ViewModel.FINISHED");
						} else {
							String errorCode = Utils.getString(resp, "errorCode");
							errorMessage = NetError.getErrorMessage(errorCode);
							RegistModel.this.sendUISignal("signal.ViewModel.FAILED");
						}
					} else if (m.isFailed()) {
						handleFailure(request);
					}
				}
			});
			request.send();
		} else {
			errorMessage = context.getString(R.string.no_net_error);
			this.sendUISignal("signal.ViewModel.FAILED");
		}
	}

	private String pendingText="";
	private String pendingTextAlt="";
}
