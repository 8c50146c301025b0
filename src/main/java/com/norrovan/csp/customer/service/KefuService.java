/*
 * Connects the app to the RongIM customer-service chat. initRongCloud starts the SDK and records
 * that in a static flag, which callers can read through isInitialized. requestKefuToken hands a
 * chat token to a Completion callback. A token the account preferences mark as valid is reused;
 * otherwise a new one is fetched from the server and stored for later calls.
 */
package com.norrovan.csp.customer.service;

import android.content.Context;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.request.CustomerServiceGetTokenRequest;
import com.norrovan.csp.customer.request.CustomerServiceRefreshUserRequest;

import io.rong.imkit.RongIM;

/**
 * 在线客服（融云）：初始化融云，获取客服token
 * 已获取的token保存在账户配置中（kRongCloudToken标记有效，连接被拒后由调用方清除标记）
 */
public class KefuService {

	/**
	 * Both URLs are built once, when the class is loaded, so a base URL that AppURLMapper returns
	 * later is not picked up here.
	 */
	private static final String tokenUrl = AppURLMapper.getIBaseUrl() + "/mobile/kefu/getToken";
	private static final String refreshUserUrl = AppURLMapper.getIBaseUrl() + "/mobile/kefu/refreshUser";

	/**
	 * Only initRongCloud sets this, and nothing in this class resets it.
	 */
	private static boolean initialized = false;

	public interface Completion {
		/**
		 * @param token 客服token，失败时为空
		 * @param msg 失败描述
		 */
		void callback(String token, String msg);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initRongCloud(Context context) {
		RongIM.init(context.getApplicationContext());
		initialized = true;
	}

	/**
	 * 有效的已存token直接返回（同时刷新客服端的用户名称和头像），否则向服务器获取
	 */
	public static void requestKefuToken(final Completion completion) {
		final AccountPreferences ap = Application.getAccountPreferences();
		String token = ap.getString("kRongCloudTokenValue", true);
		// The stored token is reused only if the validity flag is set and the stored value is
		// non-empty; if either check fails, a fresh token is requested. The refresh request has no
		// listener, so its outcome is ignored and the cached token is returned at once.
		if (ap.getBoolean("kRongCloudToken") && !TextUtils.isEmpty(token)) {
			CustomerServiceRefreshUserRequest refresh = new CustomerServiceRefreshUserRequest(refreshUserUrl);
			refresh.getReq().bid = ap.getBid();
			refresh.getReq().name = ap.getUserName();
			refresh.getReq().portraitUri = ap.getHeadPictureUrl();
			refresh.send();
			completion.callback(token, null);
			return;
		}
		final CustomerServiceGetTokenRequest request = new CustomerServiceGetTokenRequest(tokenUrl);
		request.getReq().bid = ap.getBid();
		request.getReq().name = ap.getUserName();
		request.getReq().portraitUri = ap.getHeadPictureUrl();
		request.setWhenUpdate(new MessageListener() {
			public void process(Message msg) {
				if (msg.isSucceed()) {
					CustomerServiceGetTokenRequest.Response resp = request.getResp();
					// A null response or result gives a null token, which still reaches the
					// callback as a success with no message; only a non-empty token is saved and
					// marked valid.
					String newToken = resp == null || resp.result == null ? null : resp.result.token;
					if (!TextUtils.isEmpty(newToken)) {
						ap.putString("kRongCloudTokenValue", newToken, true);
						ap.putBoolean("kRongCloudToken", true);
					}
					completion.callback(newToken, null);
				} else if (msg.isFailed()) {
					completion.callback(null, request.getErrorDesc());
				}
			}
		});
		request.send();
	}
}
