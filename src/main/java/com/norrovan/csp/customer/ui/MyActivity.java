/*
 * Runs a settings screen for the signed-in account, showing the name, login source, organisation,
 * partner name and head image, with rows that open other screens. onCreate binds the views,
 * creates view models that answer through the FINISHED and FAILED UI signals, registers on
 * EventBus, and fills the screen from AccountPreferences; onResume refills it. The invite row
 * fetches per-platform share settings from the server and configures the Umeng share panel from
 * them. A customer-service path requests a Rong token and connects, retrying an incorrect token
 * through a shared AtomicInteger counter. A single loading dialog is shown and dismissed by all
 * these flows.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.common.XmppService;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.OrgData;
import com.norrovan.app.services.ShareData;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.RongCloudEvent;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.model.BindFacilitatorViewModel;
import com.norrovan.csp.customer.model.OrgOperationViewModel;
import com.norrovan.csp.customer.model.PrivilegeViewModel;
import com.norrovan.csp.customer.request.SocialShareInfoRequest;
import com.norrovan.csp.customer.service.KefuService;
import com.norrovan.csp.customer.ui.main.CompanyManager;
import com.norrovan.csp.customer.ui.myworking.MyWorkingActivity;
import com.norrovan.csp.customer.ui.other.DraftActivity;
import com.norrovan.csp.customer.ui.other.OrgListActivity;
import com.norrovan.csp.customer.ui.sync.SyncMyContactMenuActivity;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MyActivity extends BaseActivity {

	/**
	 * These view fields are filled by MyActivity$$ViewInjector.inject during ButterKnife.inject
	 * and stay null until then.
	 */
	TextView myNameTextView;
	TextView mAccount;
	TextView orgNameTextView;
	ImageView myHeadImageView;
	View shareView;
	View partnerView;
	View companyConfigLayout;
	TextView mCommonEditTitle;
	TextView imState;
	TextView partnersServiceProviderName;
	CustomerTitleBackButton commonEditLeftBtn;
	CustomerTitleSaveTextView commonEditRightBtn;
	RelativeLayout navigationSyncContactLayout;
	TextView navigationMployeeWorkTxt;
	RelativeLayout navigationEmployeeWork;


	/**
	 * Shared loading dialog shown by the org-list, privilege, customer-service and sync flows;
	 * onDestroy dismisses it and sets it to null.
	 */
	private Dialog dialog;
	private ContactHeadOperation contactHeadOperation;
	/**
	 * Holds the first non-empty head URL that setData sees and is then kept for later calls.
	 */
	private String oldUrl;
	private OrgOperationViewModel orgOperationViewModel;
	private BindFacilitatorViewModel bindModel;
	private PrivilegeViewModel privilegeViewModel;
	// 友盟社会化组件
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SocializeListeners.SnsPostListener mSnsPostListener;

	/**
	 * Counts connect attempts that failed with an incorrect token; goOnlineService resets it and
	 * gotoCustomerServiceActivity reads and raises it.
	 */
	private AtomicInteger tryGetRongcloudToken = new AtomicInteger();

	private static final String TAG = "MyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_layout);
		// Must run before initView and setData, which dereference the bound fields.
		ButterKnife.inject(this);
		privilegeViewModel=new PrivilegeViewModel(this);
		// Registering as observer is what routes this model's results to doSignalFinished and
		// doSignalFailed.
		privilegeViewModel.addObserver(this);
		dialog = Utils.createLoadingDialog(this, true);
		contactHeadOperation = new ContactHeadOperation(this);
		orgOperationViewModel = new OrgOperationViewModel(this);
		orgOperationViewModel.addObserver(this);
		bindModel = new BindFacilitatorViewModel(this);
		// Enables onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initView();
		setData();

		//share platform

		mSnsPostListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity) {
			}
		};
		mController.registerListener(mSnsPostListener);
		// Umeng logging follows the app's debug flag.
		Log.LOG = Constants.debugMode;
	}
	
	/**
	 * Dismisses first because either model may have shown the dialog. An org list is opened only
	 * when it holds at least one entry, so an empty or null list just closes the dialog.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		dialog.dismiss();
		if (signal.getSource() instanceof OrgOperationViewModel) {
			OrgData data = orgOperationViewModel.getOrgData();
			if (data != null && data.orgList != null && data.orgList.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("orgList", data.orgList);
				startActivity(OrgListActivity.class, bundle);
			}
		}
		if(signal.getSource() instanceof PrivilegeViewModel){
			dialog.dismiss();
			startActivity(CompanyManager.class);
		}
	}

	/**
	 * Only privilege failures show a message; other failures only close the dialog.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		dialog.dismiss();
		if (signal.getSource() instanceof PrivilegeViewModel) {
			alert(privilegeViewModel.getErrorMessage());
		}
	}

	/**
	 * Dispatches by view id; an id with no case falls to default and does nothing.
	 */
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.common_edit_left_btn:
			finish();
			break;
		case R.id.navigation_my_layout:
			gotoInfoView();
			break;
		case R.id.navigation_my_companys:
			getOrgList();
			break;
		case R.id.navigation_companys_config:
			// The dialog is shown before the request and closed by doSignalFinished or
			// doSignalFailed.
			dialog.show();
			privilegeViewModel.getLoginPrivilege();
			break;
		case R.id.navigation_employee_work:
			startActivity(MyWorkingActivity.class);
			break;
		case R.id.navigation_draft_box_layout:
			startActivity(DraftActivity.class);
			break;
		case R.id.go_share://邀请同事
			shareCustomer(MyActivity.this);
			break;
		case R.id.navigation_my_partners://代账公司服务
			partnerService();
			break;
		case R.id.navigation_about_layout://关于我们
			startActivity(AboutActivity.class);
			break;
		default:
			break;
		}
    }
	
	private void partnerService() {
		// bindModel is detached as observer before leaving this screen.
		bindModel.removeObserver(this);
		AccountPreferences preference = Application.getService(AccountPreferences.class);
		// When the preferences service is missing, nothing opens.
		if (preference != null) {
			String partnerId = preference.getPartnerId();
			String partnerName = preference.getPartnerName();
			String partnerToken = preference.getPartnerToken();
			// All three of partner id, name and token must be non-empty to open the QR screen; any
			// missing one sends the user to the info screen instead.
			if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(partnerName)|| TextUtils.isEmpty(partnerToken)) {
				startActivity(PartnersShareInfoActivity.class);
			} else {
				startActivity(PartnersQRCodeShareActivity.class);
			}
		}
	}
	
	private void goOnlineService() {
		// The Handler uses the current thread's looper. Resetting the counter before the call
		// gives each new attempt the full retry allowance.
		Handler h = new Handler();
		h.post(new Runnable() {
			
			@Override
			public void run() {
				tryGetRongcloudToken.set(0);
				gotoCustomerServiceActivity();
			}
		});
	}

	private void getOrgList() {
		// Network is checked before showing the dialog, so no dialog is left open when offline.
		if (isNetWorkOk()) {
			dialog.show();
			orgOperationViewModel.fetchOrgList(Application.getAccountPreferences().getToken());
		} else {
			alert(getString(R.string.no_net_error));
		}
	}

	private void gotoInfoView() {
		// The comparison ignores case, so "Demo" is blocked as well; a null account name would
		// throw here.
		if (!Application.getAccountPreferences().getAccountName().equalsIgnoreCase("demo")) {
			startActivity(MyInfoActivity.class);
		}
	}
	
	/**
	 * Called from initView and onResume, so each call overwrites the texts with the current
	 * preference values.
	 */
	private void setData() {
		AccountPreferences preference = Application.getService(AccountPreferences.class);
		if (preference != null) {
			myNameTextView.setText(preference.getUserName());
			String loginType = preference.getLoginType();
			String accountName = preference.getAccountName();
			// A null, empty or "norrovan_csp" login type counts as a native account. Any type other
			// than these and "qq" or "weixin" leaves the account text unchanged.
			if (loginType == null || loginType.length()==0 || loginType.equals("norrovan_csp")) {
				if (accountName != null && accountName.length() >0) {
					mAccount.setText(getResources().getString(R.string.login_id)+accountName);
				} else {
					mAccount.setText(getResources().getString(R.string.login_id) + "来自 云帆 账号登录");
				}
				
			} else if (loginType.equals("qq")) {
				mAccount.setText(getResources().getString(R.string.login_id) + "来自 QQ 登录");
			} else if (loginType.equals("weixin")) {
				mAccount.setText(getResources().getString(R.string.login_id) + "来自 微信 登录");
			}
			
			
			String orgName = preference.getOrgName();
			// An empty or null org name is replaced by a placeholder before the prefix is added.
			orgName = TextUtils.isEmpty(orgName) ? "【未命名企业】" : orgName;
			orgNameTextView.setText(getResources().getString(R.string.company_from) + orgName);
			String url = preference.getHeadUrl();
			// oldUrl is set only while it is still empty, so it keeps the first non-empty URL.
			if (TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(url))
				oldUrl = url;
			contactHeadOperation.displayHead(myHeadImageView, url);
			if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equalsIgnoreCase(url)) {
				contactHeadOperation.displayHead(myHeadImageView, url);
			}
			String partnersName = preference.getPartnerName();
			if (!TextUtils.isEmpty(partnersName)) {
				partnersServiceProviderName.setText(partnersName);
			} else {
				partnersServiceProviderName.setText("");
			}
		}
	}
	
	private void initView(){
        mCommonEditTitle.setText("设置");

		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);

		imState.setText("im state " + XmppService.mloginState);
		AccountPreferences preference = Application.getService(AccountPreferences.class);
		if (preference != null) {
			//同步联系人
			navigationSyncContactLayout.setOnClickListener(new View.OnClickListener() {
					@Override
				  public void onClick(View view) {
						startActivity(SyncMyContactMenuActivity.class);
					}
				});
			// This replaces the debounced listener set during injection, so the back button
			// finishes here without going through onViewClick.
			commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
			  public void onClick(View view) {
					com.norrovan.core.utils.Log.d(TAG, "click back_btn");
					finish();
				}
			});
			findViewById(R.id.navigation_my_help).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					com.norrovan.core.utils.Log.d(TAG, "click customerservice_view");
					startActivity(HelpAndFeedbackActivity.class);
				}
			});
			
			String partnersName = preference.getPartnerName();
			// The field is looked up again by the same id the injector used, replacing the
			// injected reference.
			partnersServiceProviderName = (TextView) findViewById(R.id.navigation_my_partners_right_textView);
			if (!TextUtils.isEmpty(partnersName)) {
				partnersServiceProviderName.setText(partnersName);
			} else {
				partnersServiceProviderName.setText("");
			}
			
			if (Application.getAccountPreferences().isCompanyManager()) {
				companyConfigLayout.setVisibility(View.VISIBLE);
			} else {
				companyConfigLayout.setVisibility(View.GONE);
			}
			// For QQ and WeChat logins the invite and partner rows are hidden; any other type
			// shows them.
			if(preference.getLoginType().equals("qq") || preference.getLoginType().equals("weixin")){
				shareView.setVisibility(View.GONE);
				partnerView.setVisibility(View.GONE);
			}else{
				shareView.setVisibility(View.VISIBLE);
				partnerView.setVisibility(View.VISIBLE);
			}
			setData();
		}
	}
	
	private void dismissDialog() {
		// Exceptions from dismiss are swallowed, including the NullPointerException raised once
		// onDestroy has set dialog to null.
		try {
			dialog.dismiss();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Example: the counter starts at 0 and a connect fails with TOKEN_INCORRECT, so the counter
	 * becomes 1 and the method retries. A second such failure makes it 2, the next call sees 2 >=
	 * 2 and shows the unavailable toast, giving at most two connect attempts.
	 */
	private void gotoCustomerServiceActivity() {
		if (!isNetWorkOk()) {
			dismissDialog();
			alert(getString(R.string.no_net_error));
			return;
		}
		if (tryGetRongcloudToken.get() >= 2) {
			dismissDialog();
			Utils.showToast(this, getString(R.string.msg_kefu_service_notavaiable));
			return;
		}
		dialog.show();
		// The Rong client is set up on first use before the token is requested.
		if (!KefuService.isInitialized()) {
			KefuService.initRongCloud(this);
		}
		// The token callback may come on another thread, so the result is handled through a
		// Handler on the main looper.
		KefuService.requestKefuToken(new KefuService.Completion() {
			
			@Override
			public void callback(final String token, final String msg) {
				// The token callback's thread is not fixed, so its work is posted to the main
				// looper to touch the dialog and start activities.
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (!TextUtils.isEmpty(token)) {
							try {
								RongIM.connect(token, new RongIMClient.ConnectCallback() {
									
									@Override
									public void onSuccess(String userId) {
										RongCloudEvent.getInstance().onConnected();
										// The chat screen opens one second after the connection
										// succeeds, from the same main-thread handler.
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												dismissDialog();
												RongIM.getInstance().startCustomerServiceChat(MyActivity.this, getString(R.string.CUSTOMER_SERVICE), "在线客服");
											}
										}, 1000);
										
									}
									
									@Override
									public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
										// Only an incorrect token is retried, after clearing the
										// kRongCloudToken flag in preferences; any other error
										// ends the flow with a toast.
										if (errorCode == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT) {
											Application.getAccountPreferences().setBoolean("kRongCloudToken", false);
											handler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													// Raised before the retry so the guard at the top of
													// the method sees the new count.
													int c = tryGetRongcloudToken.get();
													tryGetRongcloudToken.set(++c);
													gotoCustomerServiceActivity();
												}
											}, 1000);
										} else {
											dismissDialog();
											Utils.showToast(MyActivity.this, getString(R.string.msg_kefu_service_notavaiable));
										}
									}
								});
							} catch (Exception e) {
								// A failing connect call ends the flow the same way as a connect
								// error: the dialog closes and the toast shows.
								e.printStackTrace();
								dismissDialog();
								Utils.showToast(MyActivity.this, getString(R.string.msg_kefu_service_notavaiable));
							}
						} else {
							// An empty or null token skips connecting and reports the service as
							// unavailable.
							dismissDialog();
							Utils.showToast(MyActivity.this, getString(R.string.msg_kefu_service_notavaiable));
						}
					}
				});
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops sync events from reaching a dialog that is about to be nulled.
		EventBus.getDefault().unregister(this);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
		com.norrovan.core.utils.Log.d(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero ignores the auto-repeat events of a held back key, so finish runs
		// once per press.
		if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
			finish();
		}
		return false;
	}
	
	/**
	 * EventBus delivers this on the main thread. Event.syncStart shows the dialog and
	 * Event.syncSaveComplete dismisses it; names are matched ignoring case, and any other name is
	 * ignored.
	 */
	public void onEventMainThread(Event event) {
		if (event != null) {
			String eventName = event.getName();
			if (eventName != null) {
				if (eventName.equalsIgnoreCase("Event.syncStart")) {
					dialog.show();
				} else if (eventName.equalsIgnoreCase("Event.syncSaveComplete")) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can measure the time spent on
		// this screen.
		MobclickAgent.onResume(this);
		setData();

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//邀请同事
	private void shareCustomer(final Context context) {
		// A missing user id or token ends the invite silently, with no request and no message.
		final AccountPreferences  preference = Application.getAccountPreferences();
		String userid = preference.getUserId();
		String token = preference.getToken();
		if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(token)) {
			return;
		}
		final SocialShareInfoRequest  request = new SocialShareInfoRequest();
		request.getReq().userid = userid;
		request.getReq().token = token;
		request.getReq().platform = "android";
		request.getReq().version = Utils.getAppVersion((Context)this);
		// On success the panel opens only when the response result is true and shareInfo holds at
		// least one entry; on failure a toast reports it.
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message message) {
				if (message.isSucceed()) {
					SocialShareInfoRequest.Response rsp = request.getResp();
					if (rsp == null || !rsp.result) {
						return;
					}
					HashMap<String, ShareData> shareInfo = rsp.shareInfo;
					if (shareInfo == null || shareInfo.size() <= 0) {
						return;
					}
					shareToSocialApp(MyActivity.this, shareInfo);
				} else if (message.isFailed()) {
					Toast.makeText(MyActivity.this, "获取分享信息失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		request.send();
	}

	/**
	 * Each platform is configured only when its settings are enabled and carry an app id and key.
	 * Missing text, title and URL fall back to built-in defaults, and the SMS and email handlers
	 * are always added. The panel opens at the end with the shared content.
	 */
	private void shareToSocialApp(final Context context, HashMap<String, ShareData>  shareInfo) {

		// Umeng's own result toasts are turned off for this panel.
		mController.getConfig().closeToast();

		final String defaultContent = "Duang~，我正在用一个客户管理App，超级实用和简单，听说有几万销售都在使用，好东西要分享，到这里去下载吧";
		final String defaultUrl = "http://app.example/customer";
		// Loading and failed images both fall back to the bundled default share image; loaded
		// images are cached in memory and on disk.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(getResources().getDrawable(R.drawable.default_share_image))
				.showImageOnLoading(getResources().getDrawable(R.drawable.default_share_image))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final UMImage defaultShareImage = new UMImage(context, R.drawable.default_share_image);

		String wxContent=null, wxImage = null,wxTitle = null, wxUrl = null;
		boolean wxEnable = false;
		String wxAppId=null,wxAppKey = null;
		// getShareData falls back to the "default" entry, so a missing weixin entry can still
		// enable WeChat through the default settings.
		ShareData shareData = getShareData(shareInfo, "weixin");
		if (null != shareData) {
			wxContent = shareData.content;
			wxImage = shareData.image;
			wxTitle = shareData.title;
			wxUrl = shareData.url;
			wxEnable = shareData.enable;
			wxAppId = shareData.id;
			wxAppKey = shareData.key;
		}
		// 1.1. 微信好友分享
		if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppKey) && wxEnable) {
			UMWXHandler  wxHandler = new UMWXHandler(context, wxAppId, wxAppKey);
			wxHandler.addToSocialSDK();
			final WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent((wxContent==null || wxContent.length()==0) ? defaultContent : wxContent);
			weixinContent.setTitle((wxTitle==null || wxTitle.length()==0) ? "提升业绩，我推荐客户管家" : wxTitle);
			weixinContent.setTargetUrl((wxUrl==null || wxUrl.length()==0) ? defaultUrl : wxUrl);
			// The image loads asynchronously and is set on the content only when the load callback
			// runs, which can be after openShare at the end of this method.
			if (wxImage != null && wxImage.length() > 0) {
				imageLoader.loadImage(wxImage, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								weixinContent.setShareImage(defaultShareImage);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								final UMImage image = new UMImage(context, loadedImage);
								weixinContent.setShareImage(image);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								weixinContent.setShareImage(defaultShareImage);
							}
						});
			} else {
				weixinContent.setShareImage(defaultShareImage);
			}
			// The content is registered with the controller here, while the image may still be
			// loading.
			mController.setShareMedia(weixinContent);
		}


		String wxCircleContent=null,wxCircleTitle = null,wxCircleUrl=null,wxCircleImage=null;
		String wxCircleAppId=null,wxCircleAppKey = null;
		boolean wxCircleEnable=false;
		ShareData shareCircleData = getShareData(shareInfo, "wxcircle");
		if (null != shareCircleData) {
			wxCircleContent = shareCircleData.content;
			wxCircleTitle = shareCircleData.title;
			wxCircleUrl = shareCircleData.url;
			wxCircleImage = shareCircleData.image;
			wxCircleAppId = shareCircleData.id;
			wxCircleAppKey = shareCircleData.key;
			wxCircleEnable = shareCircleData.enable;
		}
		// 1.2.微信朋友圈分享
		if (!TextUtils.isEmpty(wxCircleAppId) && !TextUtils.isEmpty(wxCircleAppKey) && wxCircleEnable) {
			UMWXHandler wxCircleHandler = new UMWXHandler(context, wxCircleAppId, wxCircleAppKey);
			// setToCircle points this handler at WeChat Moments rather than a chat with a friend.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			final CircleShareContent circleMedia = new CircleShareContent();
			wxCircleContent = (wxCircleContent == null || wxCircleContent.length() == 0) ? defaultContent : wxCircleContent;
			circleMedia.setShareContent(wxCircleContent);
			wxCircleTitle = (wxCircleTitle == null || wxCircleTitle.length() == 0) ? "提升业绩，我推荐客户管家" : wxCircleTitle;
			circleMedia.setTitle(wxCircleContent);

			if (wxCircleImage != null && wxCircleImage.length() > 0) {
				imageLoader.loadImage(wxCircleImage, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								circleMedia.setShareImage(defaultShareImage);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								final UMImage image = new UMImage(context, loadedImage);
								circleMedia.setShareImage(image);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								circleMedia.setShareImage(defaultShareImage);
							}
						});
			} else {
				circleMedia.setShareImage(defaultShareImage);
			}
			wxCircleUrl = (wxCircleUrl == null || wxCircleUrl.length() == 0) ? defaultUrl : wxCircleUrl;
			circleMedia.setTargetUrl(wxCircleUrl);
			mController.setShareMedia(circleMedia);
		}

		String qqContent=null,qqImage=null,qqTitle=null,qqUrl=null;
		String qqAppId=null,qqAppkey=null;
		boolean qqEnable=false;
		ShareData shareQQData = getShareData(shareInfo, "qq");
		if (null != shareQQData) {
			qqContent = shareQQData.content;
			qqImage = shareQQData.image;
			qqTitle = shareQQData.title;
			qqUrl = shareQQData.url;
			qqAppId = shareQQData.id;
			qqAppkey = shareQQData.key;
			qqEnable = shareQQData.enable;
		}
		// 2.1.QQ好友分享
		if (qqEnable && !TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppkey)) {
			final UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, qqAppId,
					qqAppkey);
			qqHandler.addToSocialSDK();
			final QQShareContent qqShareContent = new QQShareContent();
			qqContent = (qqContent == null || qqContent.length() == 0) ? defaultContent : qqContent;
			qqShareContent.setShareContent(qqContent);
			qqTitle = (qqTitle == null || qqTitle.length() == 0) ? "提升业绩，我推荐客户管家" : qqTitle;
			qqShareContent.setTitle(qqTitle);
			if (qqImage != null && qqImage.length() > 0) {
				imageLoader.loadImage(qqImage, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								qqShareContent.setShareImage(defaultShareImage);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								final UMImage image = new UMImage(context, loadedImage);
								qqShareContent.setShareImage(image);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								qqShareContent.setShareImage(defaultShareImage);
							}
						});
			} else {
				qqShareContent.setShareImage(defaultShareImage);
			}
			qqUrl = (qqUrl == null || qqUrl.length() == 0) ? defaultUrl : qqUrl;
			qqShareContent.setTargetUrl(qqUrl);
			mController.setShareMedia(qqShareContent);
		}

		// 2.2.QQ空间分享
		String qqzoneContent=null,qqzoneTitle = null,qqzoneImage=null,qqzoneUrl = null;
		boolean qqzoneEnable=false;
		String qqzoneAppId=null,qqzoneAppKey = null;
		ShareData shareQQzoneData = getShareData(shareInfo, "qzone");
		if (null != shareQQzoneData) {
			qqzoneContent = shareQQzoneData.content;
			qqzoneTitle = shareQQzoneData.title;
			qqzoneImage = shareQQzoneData.image;
			qqzoneUrl = shareQQzoneData.url;
			qqzoneAppId = shareQQzoneData.id;
			qqzoneAppKey = shareQQzoneData.key;
			qqzoneEnable = shareQQzoneData.enable;
		}
		// QZone needs the enable flag plus both app id and key, checked in the same way as QQ.
		if (qqzoneEnable && !TextUtils.isEmpty(qqzoneAppId) && !TextUtils.isEmpty(qqzoneAppKey)) {
			QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(MyActivity.this, qqzoneAppId, qqzoneAppKey);
			qzoneHandler.addToSocialSDK();
			final QZoneShareContent qzone = new QZoneShareContent();
			qqzoneContent = (qqzoneContent == null || qqzoneContent.length() == 0) ? defaultContent : qqzoneContent;
			qzone.setShareContent(qqzoneContent);
			qqzoneUrl = (qqzoneUrl == null || qqzoneUrl.length() == 0) ? defaultUrl : qqzoneUrl;
			qzone.setTargetUrl(qqzoneUrl);
			qqzoneTitle = (qqzoneTitle == null || qqzoneTitle.length() == 0) ? "提升业绩，我推荐客户管家" : qqzoneTitle;
			qzone.setTitle(qqzoneTitle);
			if (qqzoneImage != null && qqzoneImage.length() > 0) {
				imageLoader.loadImage(qqzoneImage, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						qzone.setShareImage(defaultShareImage);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						final UMImage image = new UMImage(context, loadedImage);
						qzone.setShareImage(image);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						qzone.setShareImage(defaultShareImage);
					}
				});
			} else {
				qzone.setShareImage(defaultShareImage);
			}
			mController.setShareMedia(qzone);
		}

		// 显示的平台
		if (wxEnable && wxCircleEnable) {
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		} else {
			mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		}


		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		// SMS and email handlers are added whatever the share settings say.
		smsHandler.addToSocialSDK();
		//邮件
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();

		String defaultShareContent=null,defaultShareUrl=null,defaultShareImageUrl = null;
		ShareData shareCommonData = getShareData(shareInfo, "default");
		if (null != shareCommonData) {
			defaultShareContent = shareCommonData.content;
			defaultShareUrl = shareCommonData.url;
			defaultShareImageUrl = shareCommonData.image;
		}
		// The "default" entry supplies the generic text and URL, with the built-in strings used
		// when they are empty.
		final String cContent = (defaultShareContent == null || defaultShareContent.length() == 0) ? defaultContent : defaultShareContent;
		final String cUrl = (defaultShareUrl == null || defaultShareUrl.length() == 0) ? defaultUrl : defaultShareUrl;
		mController.getConfig().setMailSubject("提升业绩，我推荐客户管家");
		// Text and URL are joined with no separator into one string.
		mController.setShareContent(cContent + cUrl);

		mController.openShare(this, false);
	}

	/**
	 * Returns null for a null or empty map or an empty key. Otherwise the entry for key is
	 * returned, or the "default" entry when key is absent or mapped to null; for example "qq"
	 * missing with "default" present returns the default settings.
	 */
	private ShareData getShareData(HashMap<String, ShareData>  shareInfo, String key) {
		if (shareInfo == null || shareInfo.size() <= 0 || TextUtils.isEmpty(key)) {
			return null;
		}

		ShareData data = null;
		if (shareInfo.containsKey(key)) {
			data = shareInfo.get(key);
		}
		if (data == null) {
			data = shareInfo.get("default");
		}

		return data;
	}

	/**
	 * 使用SSO授权必须添加下面的代码
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is chosen by request code, and results for other codes pass through
		// unchanged.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
