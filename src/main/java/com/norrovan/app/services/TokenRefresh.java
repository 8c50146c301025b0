/*
 * Renews the access token before it expires. startSession sets the interval and runs this on its
 * own thread. Each loop sleeps, then, when online, sends a refresh-token request whose reply
 * updates the stored tokens and the next interval. LoginService reads expiresAt to decide when
 * queued authorised messages must wait for a re-login. A LOGOUT event, an HTTP 400 reply or an
 * interrupt ends the loop.
 */
package com.norrovan.app.services;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.StringRoutine;
import com.norrovan.core.service.NetworkConnectivity;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class TokenRefresh implements Runnable {

	public static final String tokenUrl = TokenRefresh.class.getName() + ":URL";

	private long refreshInterval;
	private long expiresAt;
	private AtomicBoolean stopped = new AtomicBoolean(false);

	public void setRefreshInterval(long value) {
		// A negative remaining life is clamped to 0, which makes expiresAt now, so new authorised
		// messages trigger a re-login.
		this.refreshInterval = Math.max(0, value);
		// Set here rather than when the refresh thread starts, so a message created right after
		// the session starts does not see the token as expired.
		expiresAt = new Date().getTime() + refreshInterval;
	}

	@Override
	public void run() {
		try {
			// Unregistering first lets a new thread register this same instance again without
			// clashing with an earlier registration.
			EventBus.getDefault().unregister(this);
			EventBus.getDefault().register(this);
			// Once stopped is set, nothing in this class clears it.
			while (!stopped.get()) {
				// Wakes 30 s before expiry but never sooner than 10 s. An interval of 3,600,000
				// sleeps 3,570,000; an interval of 20,000 sleeps 10,000.
				Thread.sleep(Math.max(1000 * 10, refreshInterval - 1000 * 30));
				if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
					refreshToken();
				}
			}
		} catch (InterruptedException ex) {
		}
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	/**
	 * EventBus calls this for every StatusEvent; only LOGOUT stops the loop.
	 */
	public void onEvent(LoginService.StatusEvent evt) {
		if (evt.getEventName().equals("event.LoginService.LOGOUT")) {
			EventBus.getDefault().unregister(this);
			stopped.set(true);
		}
	}

	private void refreshToken() {
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			final AccountPreferences preferences = Application.getAccountPreferences();
			LoginOptions options = preferences.getLoginOptions();
			if (options != null) {

				// Query is RequiredAuthorization, so the queue hooks add the Token header to it
				// too.
				final Query query = new Query();
				query.setRequestMethod(0);
				query.setUrlPattern(Application.getURLMapper().resolve(tokenUrl));
				query.getReq().appKey = options.appKey;
				query.getReq().client_id = options.clientId;
				query.getReq().client_secret = options.clientSecret;
				query.getReq().grant_type = "refresh_token";
				query.getReq().refresh_token = preferences.getRefreshToken();

				query.setWhenUpdate(new MessageListener() {

					@Override
					public void process(Message msg) {
						if (query.isSucceed() && query.getResp() != null && query.getResp().result) {
							preferences.setAccessToken(query.getResp().access_token);
							preferences.setRefreshToken(query.getResp().refresh_token);
							preferences.setExpiresIn(query.getResp().expiresIn);
							// Starts a full new lifetime: expires_in 3600 gives an interval of
							// 3,600,000 and an expiresAt of now plus the same.
							refreshInterval = query.getResp().expiresIn * 1000;
							expiresAt = new Date().getTime() + query.getResp().expiresIn * 1000;
						} else if (query.isFailed() && query.getErrorCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
							stopped.set(true);
							preferences.setRefreshToken("");
							preferences.setAccessToken("");
							LoginService.StatusEvent evt = new LoginService.StatusEvent("event.LoginService.REQUIRELOGIN", query.getErrorCode());
							EventBus.getDefault().post(evt);
						} else if (query.isFinished()) {
						}
					}
				});
				query.send();
			}
		}
	}

	private static class Query extends StringRoutine<Query.Request, Query.Response> implements RequiredAuthorization {

		@Override
		protected Class<Request> getRequestClassType() {
			return Request.class;
		}

		@Override
		protected Class<Response> getResponseClassType() {
			return Response.class;
		}

		public static class Request {
			public String appKey;

			public String client_id;

			public String client_secret;

			public String grant_type;

			public String refresh_token;
		}

		public static class Response {

			public String access_token;

			/**
			 * Seconds, multiplied by 1000 wherever it is used.
			 */
			@JsonProperty("expires_in")
			public long expiresIn;

			public String refresh_token;
			public boolean result;
		}
	}
}
