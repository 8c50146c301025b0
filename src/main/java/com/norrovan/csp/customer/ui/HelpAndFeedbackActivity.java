/*
 * Shows a help screen whose rows open an online customer-service chat, a suggestion screen or a
 * usage-help screen. Tapping the service row resets a retry counter and calls
 * gotoCustomerServiceActivity. That method checks the network, shows a loading dialog, initializes
 * the service SDK if needed and requests a token, then connects the chat client with that token on
 * the main thread. On success it opens the customer-service chat after one second. On
 * TOKEN_INCORRECT it clears a stored flag and retries after one second, until the counter reaches
 * 2. The success path and each failure path end by dismissing the shared loading dialog.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.RongCloudEvent;
import com.norrovan.csp.customer.service.KefuService;
import com.norrovan.csp.customer.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类名称：HelpAndFeedbackActivity<br>
 * 说 明：帮助和反馈<br>
 */
public class HelpAndFeedbackActivity extends BaseActivity{
	

	/**
	 * Loading dialog shared by every attempt of the connect flow; it is shown before each token
	 * request and closed through dismissDialog.
	 */
	private Dialog dialog;
	//定义整型变量获取融云Token次数，方便认证失败，重新获取。
    private AtomicInteger tryGetRongcloudToken = new AtomicInteger();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_and_feedback_activity);
		dialog = Utils.createLoadingDialog(this, true);
		initViews();
	}

	private void initViews() {
		((TextView)findViewById(R.id.common_edit_title)).setText("帮助和反馈");
		findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		findViewById(R.id.common_edit_right_btn).setVisibility(View.GONE);
		
		findViewById(R.id.customerServiceLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goOnlineService();
			}
		});
		findViewById(R.id.suggestionLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(SuggestionActivity.class);
			}
		});
		findViewById(R.id.usinghelp).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(UsingHelpActivity.class);
            }
        });
	}
	/**
	 * 点击在线客服
	 */
	private void goOnlineService(){
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				// Resetting here gives each new tap the full two attempts instead of carrying over
				// the count from an earlier tap.
				tryGetRongcloudToken.set(0);
				gotoCustomerServiceActivity();
			}
		});
		
	}
	/**
	 * 请求客服融云Token
	 */
	private void gotoCustomerServiceActivity(){
		// The network is checked before anything is shown or requested, so an offline tap only
		// produces the toast.
		if(!Utils.isNetworkAvailable((Context) this)){
			dismissDialog();
			Utils.showToast(HelpAndFeedbackActivity.this, getString(R.string.no_net_error));
			return;
		}
		// Worked trace: a tap sets the counter to 0 and requests a token. A TOKEN_INCORRECT raises
		// it to 1 and requests again. A second TOKEN_INCORRECT raises it to 2, and the next call
		// stops here, so each tap makes at most two token requests.
		if(tryGetRongcloudToken.get()>= 2){ //超过尝试的最大次数，不再尝试
			dismissDialog();
			Utils.showToast(this, getString(R.string.msg_kefu_service_notavaiable));
			return;
		}
		dialog.show();
		// The SDK is initialized only on the first call that finds it uninitialized; retries reuse
		// it.
		if (!KefuService.isInitialized()) {
			KefuService.initRongCloud(HelpAndFeedbackActivity.this);
		}
		// Only accessToken decides what happens next; the Error argument is not read.
		KefuService.requestKefuToken(new KefuService.Completion() {

			@Override
			public void callback(final String accessToken, String Error) {
				// The Handler is bound to the main looper, so this post and the later postDelayed
				// calls run on the UI thread.
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A null or empty token goes straight to the unavailable toast, without
						// touching the retry counter.
						if (!TextUtils.isEmpty(accessToken)) {
							try {
								RongIM.connect(accessToken, new RongIMClient.ConnectCallback() {
									@Override
									public void onSuccess(String userId) {
										// 连接融云成功
										RongCloudEvent.getInstance().setListeners();
										// After listeners are registered, opening the chat waits
										// one second, and the loading dialog stays visible during
										// that wait.
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												dismissDialog();
												RongIM.getInstance().startCustomerServiceChat(HelpAndFeedbackActivity.this, getString(R.string.CUSTOMER_SERVICE), "在线客服");
											}
										}, 1000);
									}

									@Override
									public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
										if (errorCode == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT) {
											// Stores false under kRongCloudToken in the account
											// preferences before scheduling the retry.
											Application.getAccountPreferences().putBoolean("kRongCloudToken", false);
											handler.postDelayed(new Runnable() {

												@Override
												public void run() {
													int count = tryGetRongcloudToken.get();
													// The read and the write both run on the main
													// looper, so the count rises by exactly one per
													// TOKEN_INCORRECT.
													tryGetRongcloudToken.set(count+1); //尝试次数加1
													gotoCustomerServiceActivity();
												}
											}, 1000);
										} else {
											dismissDialog();
											Utils.showToast(HelpAndFeedbackActivity.this, getString(R.string.msg_kefu_service_notavaiable));
										}
									}
								});
							} catch (Exception ex) {
								// This covers a synchronous throw from connect and ends with the
								// same message as the other failures.
								ex.printStackTrace();
								dismissDialog();
								Utils.showToast(HelpAndFeedbackActivity.this, getString(R.string.msg_kefu_service_notavaiable));
							}
						} else {
							dismissDialog();
							Utils.showToast(HelpAndFeedbackActivity.this, getString(R.string.msg_kefu_service_notavaiable));
						}
					}
				});

			}
		});
	}
	/**
	 * Any exception from dismiss is ignored, so every exit path can call this whatever state the
	 * dialog is in.
	 */
	private void dismissDialog() {
		try {
			dialog.dismiss();
		} catch(Exception e){}
	}
}
