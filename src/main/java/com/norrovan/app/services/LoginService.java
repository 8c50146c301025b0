/*
 * Runs the login session. It sends a LoginQuery, saves the returned tokens and user data into
 * AccountPreferences, then starts a session that installs hooks on the shared MessageQueue and a
 * background TokenRefresh thread. The hooks add auth headers to outgoing messages, pause
 * authorised messages while a new login runs, retry some error codes, and cancel everything on
 * connection failures or rejected tokens. Callers get results through LoginListener and through
 * StatusEvent posts on EventBus. loginInProgress stops a second login from being sent while one is
 * pending.
 */
package com.norrovan.app.services;

import android.os.Build;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.HTTPRequest;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.MessageQueue;
import com.norrovan.core.MessageRetryListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.core.utils.StringExtension;
import com.norrovan.csp.customer.AppURLMapper;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginService {
	public interface LoginListener {
		public void onFailed(StatusEvent event);

		public void onSuccess();
	}

	/**
	 * Posted when a session starts. The listener's onSuccess runs only when an EventBus subscriber
	 * calls onSuccess on this event, because LoginService never calls it directly.
	 */
	public static class LoginSuccessEvent {
		private boolean cancel;

		public LoginSuccessEvent(LoginListener listener) {
			this.listener = listener;
		}

		private LoginListener listener;

		public void onSuccess() {
			if (listener != null) {
				listener.onSuccess();
			}
		}
	}

	/**
	 * Named event posted on EventBus and passed to LoginListener.onFailed. errorCode is 0 unless a
	 * code is given.
	 */
	public static class StatusEvent {
		private String eventName;
		private int errorCode;

		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * Sets errorCode; the event name stays as passed to the constructor.
		 */
		public void setEventId(int eventId) {
			this.errorCode = eventId;
		}

		public String getEventName() {
			return eventName;
		}

		public StatusEvent(String eventId) {
			this.eventName = eventId;
		}

		public StatusEvent(String eventId, int errorCode) {
			this.eventName = eventId;
			this.errorCode = errorCode;
		}
	}

	/**
	 * Posted with the 900 to 906 error code after all queued messages are cancelled.
	 */
	public static class VMStatusNotificationEvent {
		private int code;

		public VMStatusNotificationEvent(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * These are lookup keys, not URLs; LoginQuery and LogoutQuery resolve them through URLMapper.
	 */
	public static final String loginUrl = LoginService.class.getName() + ":LoginURL";

	public static final String logoutUrl = LoginService.class.getName() + ":LogoutURL";

	private LoginData loginData;

	public LoginData getLoginData() {
		return loginData;
	}

	private boolean loggedIn;

	private boolean offlineLogin;

	private String lastErrorMessage;

	/**
	 * Set while a LoginQuery is pending and cleared when it finishes; the queue hooks read it so
	 * they do not start a second re-login.
	 */
	private AtomicBoolean loginInProgress = new AtomicBoolean(false);

	private AtomicBoolean logoutInProgress = new AtomicBoolean(false);

	private TokenRefresh tokenRefresh = new TokenRefresh();

	private Thread refreshThread;

	public void startSession() {
		startSession(null);
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * Ignored while another logout is running. loggedIn becomes false before the request is sent.
	 */
	public void logout() {
		if (!logoutInProgress.get()) {
			loggedIn = false;
			logoutInProgress.set(true);
			AccountPreferences ap = Application.getAccountPreferences();
			LoginOptions options = ap.getLoginOptions();
			LogoutQuery query = new LogoutQuery();
			if (options != null) {
				query.getReq().client_id = options.clientId;
			}

			if (ap != null) {
				query.getReq().access_token = ap.getAccessToken();
			}
			query.getReq().redirect_uri = "";
			// Runs after the token has been copied into the request, so clearing it here does not
			// blank the logout call.
			if (ap != null) {
				ap.setAccessToken("");
				ap.setPassword("");
				ap.setLoginOptions((LoginOptions) null);
			}
			query.send();
			if (refreshThread != null) {
				try {
					refreshThread.interrupt();
				} catch (Exception e) {

				}
			}

			logoutInProgress.set(false);
			// TokenRefresh watches for this name to stop its loop and unregister.
			StatusEvent event = new StatusEvent("event.LoginService.LOGOUT");
			EventBus.getDefault().post(event);
		}
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isOfflineLogin() {
		// True only while logged in through a login that found no network.
		return loggedIn && offlineLogin;
	}

	public boolean canAutoLogin() {
		AccountPreferences ap = Application.getAccountPreferences();
		ap.reload();
		String userId = ap.getUserId();
		String orgId = ap.getOrgId();
		String accessToken = ap.getAccessToken();
		MetaDataService metaDataService = Application.getService(MetaDataService.class);
		// Auto-login needs a stored user, organisation and access token, plus loaded metadata when
		// a MetaDataService exists; any empty value gives false.
		return !StringExtension.isEmpty(userId) && !StringExtension.isEmpty(orgId) && (metaDataService == null || !metaDataService.isEmpty())
				&& !StringExtension.isEmpty(accessToken);
	}

	/**
	 * Logs in again from stored preferences. No refresh token gives FAILED 900001. No network
	 * starts an offline session on the stored data without contacting the server. Otherwise the
	 * stored options are sent again with the refresh token as token.
	 */
	public void login(final LoginListener listener) {

		AccountPreferences ap = Application.getService(AccountPreferences.class);
		if (ap != null) {
			ap.reload();
			String refreshToken = ap.getRefreshToken();
			if (StringExtension.isEmpty(refreshToken)) {
				// 登录token为空，重新登录
				StatusEvent loginSuccEvt = new StatusEvent("event.LoginService.FAILED", 900001);
				if (listener != null) {
					notifyFailure(loginSuccEvt, listener);
				}
			} else {
				if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
					offlineLogin = true;
					startSession(listener);
				} else {
					offlineLogin = false;
					LoginOptions options = ap.getLoginOptions();
					if (options == null) {
						notifyFailure(new StatusEvent("event.LoginService.FAILED", 900001), listener);
						return;
					}
					options.token = refreshToken;
					loginWithOptions(options, listener);
				}
			}
		}
	}

	/**
	 * Sends one login. With null options, or while a login is already pending, it returns without
	 * any callback to the listener.
	 */
	public void loginWithOptions(final LoginOptions options, final LoginListener listener) {
		if (options != null) {
			if (!loginInProgress.get()) {
				loginInProgress.set(true);
				final LoginQuery query = new LoginQuery();
				new Build();
				// The current time makes each attempt's endpoint id different on the same device.
				options.endpointId = Build.FINGERPRINT + System.currentTimeMillis();
				query.setReq(options);
				query.setWhenUpdate(new MessageListener() {
					@Override
					public void process(Message msg) {
						// Cleared before the result is handled, so the startSession or re-login
						// started from here is not blocked by this query.
						if (query.isFinished()) {
							loginInProgress.set(false);
						}
						if (query.isSucceed()) {
							LoginQuery.Response resp = query.getResp();
							if (resp != null) {
								if (resp.result) {
									saveLoginData(options, resp);
									startSession(listener);
								} else {
									lastErrorMessage = resp.errorMessage;
									// A rejection without a code becomes AUTH_FAILED with code 0.
									String strCode = StringExtension.isEmpty(resp.errorCode) ? "0" : resp.errorCode;
									StatusEvent le = new StatusEvent("event.LoginService.AUTH_FAILED", Integer.parseInt(strCode));
									notifyFailure(le, listener);
								}
							} else {
								// A successful request with no parsed reply counts as a rejection
								// with code 500.
								StatusEvent le = new StatusEvent("event.LoginService.AUTH_FAILED", Integer.parseInt("500"));
								notifyFailure(le, listener);
							}
						} else if (query.isFailed()) {
							// Transport failures use FAILED, not AUTH_FAILED; reLogin logs out
							// only on AUTH_FAILED.
							StatusEvent loginFailedEvt = new StatusEvent("event.LoginService.FAILED", query.getErrorCode());
							notifyFailure(loginFailedEvt, listener);
						}
					}
				});
				query.send();
			}
		}
	}

	/**
	 * Posts to EventBus before calling the listener.
	 */
	private void notifyFailure(StatusEvent evt, LoginListener listener) {
		EventBus.getDefault().post(evt);
		if (listener != null)
			listener.onFailed(evt);
	}

	/**
	 * Marks the session logged in. If AccountPreferences exists, it installs the queue hooks,
	 * restarts the refresh thread and posts LoginSuccessEvent.
	 */
	private void startSession(final LoginListener listener) {
		loggedIn = true;
		AccountPreferences ap = Application.getService(AccountPreferences.class);
		if (ap != null) {
			MetaDataService metaDataService = Application.getService(MetaDataService.class);
			if (metaDataService != null) metaDataService.reload();
			MessageQueue.sharedInstance().setWhenCreate(new MessageListener() {

				@Override
				public void process(Message msg) {
					// Only RequiredAuthorization messages are checked. A message is paused when a
					// login is pending, when an offline session has regained network, or when the
					// network is up and the token's expiry time has passed.
					boolean isNetConnected = NetworkConnectivity.sharedNetworkConnectivity().isConnected();
					if (msg instanceof RequiredAuthorization) {
						// 申请新的token
						boolean retry = loginInProgress.get();
						if (!retry) {
							retry = isOfflineLogin() && isNetConnected;
							if (!retry && isNetConnected) {
								// token快过期
								Date now = new Date();
								// Example: for a 7200 s token, expiresAt is login time plus
								// 7,200,000 ms; a message created after that instant is paused and
								// triggers reLogin.
								retry = now.getTime() >= tokenRefresh.getExpiresAt();
							}
						}
						if (retry) {
							msg.setPause(true);
							// Only one re-login thread is started. Messages paused while it is
							// pending wait for its onSuccess to resume them.
							if (!loginInProgress.get()) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										reLogin();
									}
								}).start();
							}
						}
					}

				}
			});
			MessageQueue.sharedInstance().setAfterUpdate(new MessageListener() {

				@Override
				public void process(Message msg) {
					if (!msg.isCancelled()) {
						int errorCode = msg.getErrorCode();
						if (errorCode >= 900 && errorCode <= 906) {// 连接服务器失败时，取消所有的任务和请求
							msg.cancelRequests();
							MessageQueue.sharedInstance().cancelMessages();
							VMStatusNotificationEvent evt = new VMStatusNotificationEvent(errorCode);
							EventBus.getDefault().post(evt);
						}
					}
				}
			});
			MessageQueue.sharedInstance().setBeforeUpdate(new MessageRetryListener() {

				@Override
				public void process(Message msg, RetryArgs related) {
					int errorCode = msg.getErrorCode();
					// Headers are added on every send, so messages resumed after a re-login carry
					// the new access token.
					if (msg.isSending()) {
						if (msg instanceof RequiredAuthorization || msg instanceof RequiredAuthorizationIgnoreException) {
							addAuthHeaders(msg);
						}
					}
					// 901 is retried with a delay of 2000 and 905 with a delay of 1000.
					if (errorCode == 901) {
						related.setRetry(true);
						related.setDelayTimes(2000);
					}
					if (errorCode == 905) {
						related.setRetry(true);
						related.setDelayTimes(1000);
					}
					// 401 and 403 end the session unless the message is
					// RequiredAuthorizationIgnoreException. 25022 and 25012 instead pause the
					// message and re-login, as the create hook does.
					if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED || msg.getErrorCode() == HttpURLConnection.HTTP_FORBIDDEN || msg.getErrorCode() == 25022
							|| msg.getErrorCode() == 25012) {
						if (msg.getErrorCode() == 25022 || msg.getErrorCode() == 25012) {
							msg.setPause(true);
							if (!loginInProgress.get()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										reLogin();
									}
								}).start();
							}
						} else {
							if (!(msg instanceof RequiredAuthorizationIgnoreException)) {
								msg.cancelRequests();
								MessageQueue.sharedInstance().cancelMessages();
								EventBus.getDefault().post(new StatusEvent("event.LoginService.TOKEN_INVALID"));
								logout();
							}
						}
					} else {
						// The after-update hook handles connection errors, and successful messages
						// need nothing. Other failures of a metadata query are retried up to three
						// times, 2000 apart, while the metadata is still empty.
						if ((errorCode >= 900 && errorCode <= 906) || !msg.isFailed()) {
						} else {
							if (msg instanceof MetaDataService.MetaQuery) {
								if (metaDataService != null) {
									if (metaDataService.isEmpty()) {
										related.setRetry(true);
										related.setDelayTimes(2000);
										msg.setMaxRetryCount(3);
									}
								}
							}
						}
					}
				}
			});

			// The old thread ends on interrupt because TokenRefresh.run returns on
			// InterruptedException.
			if (refreshThread != null) {
				try {
					refreshThread.interrupt();
				} catch (Exception e) {

				}
			}
			// Remaining token life in ms is login time plus expiresIn seconds times 1000, minus
			// now. Example: logged in at T with expiresIn 3600 and called at T+600000, this gives
			// 3,000,000.
			tokenRefresh.setRefreshInterval(ap.getLoginTime() + ap.getExpiresIn() * 1000 - new Date().getTime());
			refreshThread = new Thread(tokenRefresh);
			refreshThread.start();

			// The listener is passed inside the event instead of being called here.
			LoginSuccessEvent evt = new LoginSuccessEvent(listener);
			EventBus.getDefault().post(evt);
		}
	}

	/**
	 * Sends the stored options again. If none are stored, all queued messages are cancelled, since
	 * nothing could resume them. On success, unfinished messages are reset and unpaused so they go
	 * out again with the new token. On failure all messages are cancelled, and an AUTH_FAILED
	 * rejection also logs out.
	 */
	private void reLogin() {
		if (!loginInProgress.get()) {
			AccountPreferences ap = Application.getAccountPreferences();
			LoginOptions options = ap.getLoginOptions();
			if (options == null) {
				MessageQueue.sharedInstance().cancelMessages();
				return;
			}
			loginWithOptions(options, new LoginListener() {

				@Override
				public void onSuccess() {
					for (Message msg : MessageQueue.sharedInstance().allMessages()) {
						// The re-login's own query is still queued while it reports success: sent
						// again, it would log in again without end.
						if (msg.isFinished()) continue;
						msg.resetInitializeState();
						msg.setPause(false);
					}
				}

				@Override
				public void onFailed(StatusEvent event) {
					Log.d(this.getClass().getName(), "reLogin failed");
					MessageQueue.sharedInstance().cancelMessages();
					if (event.getEventName().equalsIgnoreCase("event.LoginService.AUTH_FAILED")) {
						EventBus.getDefault().post(new StatusEvent("event.LoginService.TOKEN_INVALID"));
						logout();
					}
				}
			});
		}
	}

	private static final Object lock = new Object();

	/**
	 * Saves the login reply; body must be present. Nothing is written to preferences unless user
	 * and userId are present, but loginData is kept either way.
	 */
	private void saveLoginData(LoginOptions options, LoginQuery.Response query) {
		AccountPreferences ap = Application.getService(AccountPreferences.class);
		if (ap != null) {
			String orgDomain = "";
			String orgId = "";
			String userId = "";
			loginData = query.body;
			UserData userData = loginData.user;
			if (userData != null && userData.userId != null) {
				userId = userData.userId;
				orgDomain = "http://" + userData.orgDomain;
				if (loginData.orgList != null) {
					// The stored organisation id is appDefaultOrgId, or empty when that is absent;
					// the user's own orgId is not used here.
					if (loginData.orgList.appDefaultOrgId != null) orgId = loginData.orgList.appDefaultOrgId;
					if (loginData.orgList.orgList != null) {

						ArrayList<OrgInfo> list = loginData.orgList.orgList;
						for (OrgInfo orgInfo : list) {
							// Compared as strings: an entry with orgId "42" matches a user orgId
							// of "42", and the first match wins.
							if (("" + orgInfo.orgId).equals(userData.orgId)) {
								orgDomain = "http://" + orgInfo.orgDomain;
								break;
							}
						}
					}
				}

				// These two org accounts take their domain from AppURLMapper.serverOr with the
				// given address instead.
				if ("newdemo".equalsIgnoreCase(userData.orgAccount)) {
					orgDomain = AppURLMapper.serverOr("http://newdemo.example:8080");
				}

				if ("uwh16h8pz6br".equalsIgnoreCase(userData.orgAccount)) {
					orgDomain = AppURLMapper.serverOr("http://172.18.22.59:8080");
				}

				ap.setCurrentUser(userId, orgId);
				Application.getInstance().setUserId(userId);
				ap.setAccessToken(userData.accessToken);
				ap.setExpiresIn(userData.expiresIn);
				ap.setRefreshToken(userData.refreshToken);
				// The account falls back from the typed account to the mobile number, then to the
				// work email.
				if (!TextUtils.isEmpty(options.account)) {
					ap.setAccount(options.account);
				} else {
					if (!TextUtils.isEmpty(userData.mobile)) {
						ap.setAccount(userData.mobile);
					} else {
						ap.setAccount(userData.workEmail);
					}
				}
				ap.setPassword(options.pwd);
				ap.setLastUserId(userId);
				ap.setOrgAccount(userData.orgAccount);
				ap.setDefaultOrgId(orgId);
				ap.setOrgType(userData.orgType);
				ap.setOrgFullName(userData.orgFullName);
				ap.setUserName(userData.name);
				ap.setHeadPicture(userData.headPicture);
				// startSession combines this login time with expiresIn to set the refresh
				// interval.
				ap.setLoginTime(new Date().getTime());
				ap.setLoginFlag(false);
				ap.setLoginFlag(false);
				ap.setSessionFlag(false);
				String mobileBinding = userData.mobileBinding;
				if (mobileBinding != null && mobileBinding.equals("1")) {// 1是绑定 0是未绑定
					ap.setMobileBinding(true);
				} else {
					ap.setMobileBinding(false);
				}

				String mobile = userData.mobile;
				if (!TextUtils.isEmpty(mobile)) {
					ap.setMobile(mobile);
				} else {
					ap.setMobile("");
				}

				ap.setOrgDomain(orgDomain);
				// Saved last; these are the options that login and reLogin send again.
				ap.setLoginOptions(options);
			}
		}
	}

	/**
	 * The Token header takes the access token stored when the message is sent. Nothing is added
	 * when AccountPreferences or the request is missing.
	 */
	public void addAuthHeaders(Message msg) {
		Application app = Application.getInstance();
		AccountPreferences pref = Application.getService(AccountPreferences.class);

		if (pref != null) {
			new Build();
			String deviceType = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
			String msp = Build.FINGERPRINT;
			HTTPRequest req = msg.getRequest();
			if (req != null) {
				req.getHeaders().put("Token", pref.getAccessToken());
				req.getHeaders().put("Device-Searal", msp);
				req.getHeaders().put("Device-Name", deviceType);
				req.getHeaders().put("Device-Type", "Android");
				req.getHeaders().put("Device-Serial", msp);
				req.getHeaders().put("App-Version", app.getUserId());
			}

		}
	}
}
