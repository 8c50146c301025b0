/*
 * Runs a two-stage sign-in for one LoginListener. login copies a LoginPara into LoginOptions and
 * hands them to LoginService. When the service login succeeds and carries an authorization,
 * createAuth calls the init endpoint, which records whether the account is a super user. Every
 * outcome reaches the listener as onSuccess or onFail(count, code, message). failCount only rises
 * on service login failures. lastErrorCode, written when the init request fails, later picks the
 * message for 902 or 906 login failures. loginData keeps the service's LoginData from the last
 * successful service login.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.net.ErrorMsg;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginData;
import com.norrovan.app.services.LoginOptions;
import com.norrovan.app.services.LoginService;
import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.core.JSONRoutine;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.MessageQueue;
import com.norrovan.core.MessageRetryListener;
import com.norrovan.core.ViewModel;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.utils.Md5;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

public class LoginViewModel extends ViewModel {
	private LoginListener listener;
	/**
	 * Counts service login failures over this object's life. It is never reset here and is passed
	 * as the count to most onFail calls.
	 */
	private int failCount = 0;
	/**
	 * Starts at 500 and is overwritten only by a failed init request's error code. It is read only
	 * when a later login fails with 902 or 906.
	 */
	private int lastErrorCode = 500;
	/**
	 * Counts the createAuth re-sends caused by a successful but null response. It is reset to 0
	 * before each fresh createAuth chain started from a login.
	 */
	private int retryCount = 0;
	/**
	 * Path appended to the customer host in CreateAuthRequest. It is static, so every instance
	 * shares it.
	 */
	private static String initUrl = "/norrovan/customer/business/v2/rest/init";
	private LoginData loginData;
	private Context context;
	public int getFailCount() {
		return failCount;
	}

	public LoginViewModel(Context context) {
		this.context = context;
	}

	public LoginData getLoginData() {
		return loginData;
	}

	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Plain carrier of login inputs. login copies every field into LoginOptions, and null fields
	 * pass through unchanged.
	 */
	public static class LoginPara {
		public String userName;
		public String password;
		public String code;
		public String orgId;
		public boolean needInviteList;
		public String token;
		public String thirdType;
		public String thirdToken;
		public String thirdUserId;
		public String thirdNickName;
		public String thirdHeadPicture;
	}

	public void login(LoginPara para) {
		LoginOptions options = new LoginOptions();
		options.account = para.userName;

		// A null or empty password is sent as the empty string instead of being hashed.
		if (TextUtils.isEmpty(para.password)) {
			options.pwd = "";
		} else {
			// 已是MD5值则直接使用
			boolean ret = Md5.isMd5(para.password);
			// Md5.isMd5 decides whether the value is already a digest, so a stored hash can be
			// passed back without being hashed a second time.
			options.pwd = ret ? para.password : Md5.encode(para.password);
		}
		options.code = para.code;
		options.orgid = para.orgId;
		// The flag goes to the service as the string "1" or "0".
		options.needInviteList = para.needInviteList ? "1" : "0";
		options.endpointId = Build.FINGERPRINT;
		options.token = para.token;
		options.thirdType = para.thirdType;
		options.thirdToken = para.thirdToken;
		options.thirdUserId = para.thirdUserId;
		options.thirdNickName = para.thirdNickName;
		options.thirdHeadPicture = para.thirdHeadPicture;
		String coopValue = "";
		// If the package lookup or meta-data read throws, for example when there is no meta-data
		// bundle, the trace is printed and coop stays "". Login still proceeds. A bundle without
		// the UMENG_CHANNEL key yields "Android-null".
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String msg = appInfo.metaData.getString("UMENG_CHANNEL");

			coopValue = "Android" + "-" + msg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		options.coop = coopValue;
		loginWithOptions(options);
	}
	

	private void loginWithOptions(LoginOptions options) {
		// Cancels every pending queued message before a new attempt, including an earlier init
		// request still retrying.
		MessageQueue.sharedInstance().cancelMessages();
		// Clears the stored auth code first, so a failed attempt never leaves an earlier session's
		// code behind.
		Application.getAccountPreferences().setAuthCode("");
		// When offline, fails at once with code 500 and the no-network text. Nothing is sent and
		// failCount is not raised.
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			if (listener!=null) {
				listener.onFail(failCount, 500, context.getString(R.string.no_net_error));
			}
		} else {

			final LoginService loginService = Application
					.getService(LoginService.class);
			// If no LoginService is registered, nothing is sent and the listener receives no
			// callback.
			if (loginService != null) {

				loginService
						.loginWithOptions(
								options,
								new LoginService.LoginListener() {
									@Override
									public void onSuccess() {
										loginData = loginService
												.getLoginData();
										// Checks run in this order: no name gives -900010, pending
										// invitations give -900030, an authorization starts
										// createAuth, and otherwise -900020. The negative codes
										// are reported with count 0 rather than failCount. A null
										// loginData produces no callback at all.
										if (loginData != null) {
											if (!loginData.hasName) {
												if (listener!=null) {
													listener.onFail(0, -900010, "");
												}
											} else if (loginData.invitationList != null
													&& loginData.invitationList
															.size() > 0) {
												if (listener!=null) {
													listener.onFail(0, -900030, "");
												}
											} else {
												if (loginData.hasAuth) {// 取到了服务端授权码
													AccountPreferences ap = Application
															.getService(AccountPreferences.class);
													if (ap != null) {
														// Moves the auth value held in Utils into
														// AccountPreferences, then blanks the Utils copy so
														// it is not carried into a later login.
														ap.setSavedAuth(Utils.getSavedAuth());
													}
													Utils.setSavedAuth("");
													// Reset here so the null-response retries in
													// createAuth start from zero for this login.
													retryCount=0;
													createAuth();
												} else if (!loginData.hasAuth) {// 未取到授权码//授权失败
													if (listener!=null) {
														listener.onFail(0,
																-900020, "");
													}
												}

											}
										}

									}

									@Override
									public void onFailed(
											LoginService.StatusEvent event) {
										// Incremented before reporting, so the first failure is
										// reported with count 1.
										failCount++;
										Log.d("LoginViewModel", "登录失败！"+NetError.getMessage(String
												.valueOf(event.getErrorCode())));
										String msg = loginService
												.getLastErrorMessage();
										// The numeric error code becomes the lookup key. 20024
										// becomes "20024_LOGIN", so NetError returns a
										// login-specific text for it.
										String key = "" + event.getErrorCode();
										if ("20024".equalsIgnoreCase(key)) {
											key = key + "_LOGIN";
										}
										// For 902 or 906 the text comes from ErrorMsg keyed by
										// lastErrorCode. For example, after an init request failed
										// with code 401, a later 902 shows ErrorMsg's entry for
										// "401".
										if (key.equalsIgnoreCase("902")
												|| key.equalsIgnoreCase("906")) {
											msg = ErrorMsg
													.getErrorMessage(""
															+ lastErrorCode);
										}
										// Falls back to NetError's text whenever both the service
										// message and the lookup above are empty.
										if (TextUtils.isEmpty(msg)) {
											msg = NetError
													.getMessage(key);
										}
										if (listener != null) {
											listener.onFail(failCount,
													event.getErrorCode(), msg);
										}
									}
								});
			}
		}
	}

	public void createAuth() {
		// Offline handling matches loginWithOptions: code 500 with the no-network text, and
		// nothing is sent.
		if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			if (listener!=null) {
				listener.onFail(failCount, 500, context.getString(R.string.no_net_error));
			}
		}else{
		final CreateAuthRequest query = new CreateAuthRequest();
		query.setTimeout(60);
		Log.d("LoginViewModel", "createAuth:start: "
				+ System.currentTimeMillis());
		// A failed send is allowed up to three automatic retries with a delay value of 1000
		// between them. These happen before the update listener reports the failure.
		query.setBeforeUpdate(new MessageRetryListener() {
			@Override
			public void process(Message message, RetryArgs args) {
				if (message.isFailed()) {
					message.setMaxRetryCount(3);
					args.setRetry(true);
					args.setDelayTimes(1000);
				}
			}
		});
		query.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message message) {
				if (message.isSucceed()) {
					Map resp = (Map) query.getResp();
					// A null body with retryCount at 0, 1 or 2 starts another createAuth and
					// raises the count. So at most three re-sends follow the first request, and
					// the fourth null response falls through to the else branch.
					if (resp == null && retryCount<=2) {
						retryCount++;
						createAuth();
					}else{
						// Success requires the string "true" under "success". superUser is tested
						// the same way inside data.user.
						boolean success = "true".equals(Utils.getString(resp, "success"));
						Log.d("LoginViewModel", "createAuthAndCheckSuperUser:true");
						if (success) {
							Map data = Utils.getMap(resp, "data");
							Map user = Utils.getMap(data, "user");
							boolean b = "true".equals(Utils
									.getString(user, "superUser"));
							// The flag is written in both cases, so a previous account's
							// super-user setting is always overwritten on success.
							if (b) {
								Application.getAccountPreferences()
										.setSuperUser(true);
							} else {
								Application.getAccountPreferences()
										.setSuperUser(false);
							}
							if (listener!=null) {
								listener.onSuccess();
							}
						} else {
							if (listener!=null) {
								listener.onFail(failCount, query.getErrorCode(),
										NetError.getMessage(""+query.getErrorCode()));
							}
						}
			
					}
				}else if (message.isFailed()) {
					// Kept for choosing the message of a later 902 or 906 login failure.
					lastErrorCode = query.getErrorCode();
					Application.getAccountPreferences()
							.setSuperUser(false);
					// Marks the login_error preference. Nothing in this class clears it.
					Application.getAccountPreferences().putBoolean(
							"login_error", true);
					Log.d("LoginViewModel", "createAuthAndCheckSuperUser:"
							+ query.getErrorCode()
							+ query.getResponseString());
					if (listener!=null) {
						listener.onFail(failCount, query.getErrorCode(),
								NetError.getMessage(""+query.getErrorCode()));
					}
				}
			}
		});
		query.send();
		}

	}

	// 请求初始化接口，创建授权
	public class CreateAuthRequest
			extends
			JSONRoutine<Map, Map>
			implements RequiredAuthorization {

		/**
		 * Uses request method 0 against the customer host plus initUrl. The host is read each time
		 * a request object is built in createAuth.
		 */
		public CreateAuthRequest() {
			this.setRequestMethod(0);
			this.setUrlPattern(AppURLMapper.getCustomerHost() + initUrl);
		}

		/**
		 * Map request and response types leave the body as a raw Map, which createAuth reads by
		 * key through Utils.getString and getMap.
		 */
		@Override
		protected Class<Map> getRequestClassType() {
			return Map.class;
		}

		@Override
		protected Class<Map> getResponseClassType() {
			return Map.class;
		}
	}

	/**
	 * The count is failCount or 0. The code is an error code from the service or request, 500 when
	 * offline, or one of the negative values from onSuccess.
	 */
	public interface LoginListener {
		void onSuccess();

		void onFail(int count, int code, String message);
	}
}
