/*
 * Shows the app's entrance screen: under the newyear theme, a layout whose register, login and
 * third-party buttons are bound by hand; otherwise, a four-page guide ViewPager with an indicator
 * image, bound through ButterKnife. Button taps lead to registration, the login page, QQ web login
 * or Weixin OAuth, and every one of these first checks needForceUpdate. Registration results reach
 * the activity as UI signals from the RegistModel it observes, and a finished one opens the portal
 * through gotoDesktop. Weixin login sends the OAuth token and profile to LoginViewModel, whose
 * listener hands off to checkLock, lists organisations or shows a toast.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.model.LoginViewModel;
import com.norrovan.csp.customer.model.RegistModel;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.other.MyOrgListActivity;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	启动页：引导页，以及注册、登录和第三方（QQ、微信）登录入口。
 */
public class EntranceActivity extends BaseActivity {
	
	private static final String TAG = "EntranceActivity";
	private static final int COMMENT_MESSAGE_ID = 101;
	private static final int PERMISSONS_CHANGE_MESSAGE_ID = 102;
	private static final int ACCOUNT_STOP_MESSAGE_ID = 103;
	private static final int CUSTOMER_TRANSFER_MESSAGE_ID = 104;
	private static final int SYSTEM_MESSAGE_ID = 105;
	/**
	 * Number of guide pages: getCount reports it, and getPagerView and setIndexImageView handle
	 * only positions 0 to 3.
	 */
	private static final int PAGER_NUMBER = 4;
	private MyViewPagerAdapter adapter;
	/**
	 * Guide page views cached in the order the adapter first asked for them; destroyItem takes a
	 * page out of the pager but leaves it here for reuse.
	 */
	private List<View> viewList;
	private View page0, page1, page2, page3;
	ViewPager pager;
	ImageView entranceIndexImageView;
	View error_view;
	TextView error_tv;
	Button registBtn, loginBtn;
	// 第三方登录
	Button qqLoginButton, weixinLoginButton;
	View qq_weixin_SeparatorView; // QQ、微信登录按钮的分割符
	
	View login_separationline1, login_separationline2; // 新年版QQ、微信登录分割线
	TextView login_separation_textview; // 新年版QQ、微信登录分割文字
	
	private long exitTime = 0L; //连续按返回退出应用计时
	private Dialog dialog;
	/**
	 * Registration model this activity observes; its finished and failed signals arrive in
	 * doSignalFinished and doSignalFailed.
	 */
	private RegistModel tool;
	private boolean isPortalActivityStarted = false;// 判断门户界面是否已经被启动过
	// [begin] 定义第三方登录的相关变量
	private UMSocialService mController; //第三方登录控制器对象
	private LoginViewModel _loginViewModel;
	// [end] 定义第三方登录的相关变量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断是否需要跳转，若重定向成功，则不用创建界面
		if(getIntent().getExtras() != null || !CspApplication.instance.redirectIfOrgInfoIncomplete(this)){	
			//新年版需要新的界面元素
			if(ThemeManager.getInstance().getThemeName().equals("newyear")){
				// The newyear layout binds its views by hand instead of through ButterKnife; the
				// register and login buttons go to onViewClick, and the null checks allow a layout
				// that omits the QQ and Weixin buttons.
				setContentView(R.layout.entrance_activity_newyear);
				login_separationline1 = findViewById(R.id.login_separationline1);
				login_separationline2 = findViewById(R.id.login_separationline2);
				login_separation_textview = (TextView) findViewById(R.id.login_separation_textview);
				error_view = findViewById(R.id.regist_error_view);
				error_tv = (TextView) findViewById(R.id.alert_msg_text);
				registBtn = (Button) findViewById(R.id.regist_btn);
				loginBtn = (Button) findViewById(R.id.go_login);
				View.OnClickListener onClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onViewClick(v);
					}
				};
				registBtn.setOnClickListener(onClick);
				loginBtn.setOnClickListener(onClick);
				qq_weixin_SeparatorView = findViewById(R.id.qq_weixin_SeparatorView);
				qqLoginButton = (Button) findViewById(R.id.qqLoginButton);
				if (qqLoginButton!=null) {
					// Unlike the default layout, QQ and Weixin taps here call the login methods
					// directly, so the click events onViewClick records are not sent.
					qqLoginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doQQLogin();
						}
					});
				}
				weixinLoginButton = (Button) findViewById(R.id.weixinLoginButton);
				if (weixinLoginButton!=null) {
					weixinLoginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doWeixinLogin();
						}
					});
				}
			}else {
				setContentView(R.layout.entrance_activity);
				// viewList must exist before initView attaches the adapter, because
				// instantiateItem fills it as pages are created.
				viewList = new ArrayList<View>();
				initView();
			}
			MobclickAgent.onEvent(this, "EntranceActivity");
			//[注册成功回跳]
			String step = Preferences.getInstance(this).getCurrentStep();
			if(!TextUtils.isEmpty(step)){
				handleRegist(step);
			}
			// The model and the loading dialog are created only here, so the signal handlers
			// depend on onCreate having reached this point.
			tool = new RegistModel(this);
			tool.addObserver(this);
			dialog = Utils.createLoadingDialog(this, true);
			Log.i(TAG, "EntranceActivity onCreate");
			//刷新界面主题
			this.refreshActivityTheme();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs only when the activity is recreated from saved state, and asks UpgradeOperation to
		// dismiss its dialogs.
		UpgradeOperation.dismissDialogs();
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal sig) {
		// The loading dialog is closed for a finished signal from any source, but only a
		// RegistModel source leads on to the portal.
		dialog.dismiss();
		if(sig.getSource() instanceof RegistModel){			
			gotoDesktop();
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal sig) {
		dialog.dismiss();
		if(sig.getSource() instanceof RegistModel){			
			// The failure text comes from tool, the RegistModel created in onCreate, and is shown
			// through alert.
			alert(tool.getErrorMessage());
		}
	}
	/**
	 * 初始化view
	 */
	private void initView() {

		// Fills pager, the indicator, the buttons and the error views from the default layout, and
		// routes button clicks to onViewClick; it must run before pager is used below.
		ButterKnife.inject(this);
		adapter = new MyViewPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					// Exceptions from updating the indicator are printed and caught so they do not
					// escape the page listener.
					setIndexImageView(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 设置滚动条底部的标志
	 * @param position
	 */
	private void setIndexImageView(int position){
		// Each of the four positions records its own analytics event and shows the matching
		// indicator image; any other position changes nothing.
		switch (position) {
		case 0:
			MobclickAgent.onEvent(this, "view-guidepage1");
			entranceIndexImageView.setImageResource(R.drawable.entrance_index1);
			break;
		case 1:
			MobclickAgent.onEvent(this, "view-guidepage2");
			entranceIndexImageView.setImageResource(R.drawable.entrance_index2);
			break;
		case 2:
			MobclickAgent.onEvent(this, "view-guidepage3");
			entranceIndexImageView.setImageResource(R.drawable.entrance_index3);
			break;
		case 3:
			MobclickAgent.onEvent(this, "view-guidepage4");
			entranceIndexImageView.setImageResource(R.drawable.entrance_index4);
			break;
		default:
			break;
		}

	}
	/**
	 * 获取指定位置的引导页视图
	 * @param position
	 * @return
	 */
	private View getPagerView(int position) {
		// Each page is inflated once and kept in its field, and later calls return that same view;
		// a position outside 0 to 3 returns null.
		View view = null;
		if (position == 0) {
			if (page0 == null) {
				page0 = LayoutInflater.from(this).inflate(R.layout.page0, null);
			}
			view = page0;
		} else if (position == 1) {
			if (page1 == null) {
				page1 = LayoutInflater.from(this).inflate(R.layout.page1, null);
			}
			view = page1;
		} else if (position == 2) {
			if (page2 == null) {
				page2 = LayoutInflater.from(this).inflate(R.layout.page2, null);
			}
			view = page2;
		} else if (position == 3) {
			if (page3 == null) {
				page3 = LayoutInflater.from(this).inflate(R.layout.page3, null);
			}
			view = page3;
		}
		return view;
	}

	@Override
	public void onThemeChange() {
		// Only the base behaviour runs: the button and separator colours from refreshActivityTheme
		// are applied once in onCreate and not again here.
		super.onThemeChange();
	}
	
	private void refreshActivityTheme(){
		
		// The white-and-red button style is applied only under the newyear theme; the QQ, Weixin
		// and separator styling below runs for every theme.
		if(ThemeManager.getInstance().getThemeName().equals("newyear")){
			ThemeManager.getInstance().setButtonStyleWithColors(
					registBtn, Color.WHITE, Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.RED, 1, 3.0f);
			ThemeManager.getInstance().setButtonStyleWithColors(
					loginBtn, Color.WHITE, Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.RED, 1, 3.0f);
		}
		
		ThemeManager.getInstance().setViewSelectorBackground(
				qqLoginButton, "public_button_textcolor", "public_button_textcolor", "qq_login_normal.png", "qq_login_press.png");
		ThemeManager.getInstance().setViewSelectorBackground(
				weixinLoginButton, "public_button_textcolor", "public_button_textcolor", "weixin_login_normal.png", "weixin_login_press.png");
		
		// The separator views are set in both branches of onCreate: the newyear branch finds them
		// by hand, and the default branch gets them from ButterKnife, which requires them.
		login_separationline1.setBackgroundColor(ThemeManager.getInstance().getColor("login_separationline_bgcolor"));
		login_separationline2.setBackgroundColor(ThemeManager.getInstance().getColor("login_separationline_bgcolor"));
		login_separation_textview.setTextColor(ThemeManager.getInstance().getColor("login_separationline_textcolor"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onViewClick(View v) {

		// Shared by both layouts: each known button id records a click event and then starts its
		// flow, and any other id is ignored.
		switch (v.getId()) {
		case R.id.regist_btn:
			MobclickAgent.onEvent(this, "click-register");
			goRegist();
			break;
		case R.id.go_login:
			MobclickAgent.onEvent(this, "click-login");
			goLogin();
			break;
		case R.id.qqLoginButton:
			MobclickAgent.onEvent(this, "click-QQ-login");
			doQQLogin();
			break;
		case R.id.weixinLoginButton:
			MobclickAgent.onEvent(this, "click-weixin-login");
			doWeixinLogin();
			break;
		default:
			break;
		}
	}
	
	private void goRegist(){
		// When a forced upgrade is pending, the upgrade check runs instead and registration does
		// not start.
		if(!needForceUpdate()){
			MobclickAgent.onEvent(this, "register");
			clickRegistBtn();
		}
	}
	
	private void goLogin(){
		if(!needForceUpdate()){
			MobclickAgent.onEvent(this, "login");
			Log.d(TAG, "click login_view");
			// Stored user information is cleared every time the login page is opened from here.
			startActivity(LoginActivity.class);
			//清除用户信息
			Preferences.getInstance(this).clearUserInfo();
		}
	}
	
	/**
	 * 是否需要强制更新
	 * @return true：需要强制更新，false：无需强制更新
	 */
	private boolean needForceUpdate(){
		boolean needForceUpdate = false;
		// Returns true only when UpgradeOperation reports a forced upgrade, and in that case also
		// runs checkForceUpgrade, so callers only need to skip their own action.
		if(UpgradeOperation.isForceUpgrade(this)){
			UpgradeOperation.checkForceUpgrade(this);
			needForceUpdate = true;
		}
		return needForceUpdate;
	}
	/**
	 * 点击注册按钮事件处理逻辑
	 */
	private void clickRegistBtn() {

		// Registration starts only with a network connection; without one, the no-network message
		// appears in the fading error bar.
		if(NetworkConnectivity.sharedNetworkConnectivity().isConnected()){
			Log.d(TAG, "click regist_view");
			startActivity(RegistStep1Activity.class);
		}else{
			showErrorMsg(getString(R.string.regist_no_net));
		}
	}
	/**
	 * 注册成功回跳界面
	 * @param step 要跳转的界面类名
	 */
	private void handleRegist(String step){
		Class<?> targetClass = null;
		try {
			// An unknown class name is printed and skipped, so nothing starts; a class that is
			// found is started with FLAG_ACTIVITY_CLEAR_TASK.
			targetClass = Class.forName(step);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(targetClass != null){			
			Intent intent = new Intent(this, targetClass);
			//[注册成功回跳]
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}
	/**
	 * 无网路提示操作
	 */
	private void showErrorMsg(String msg){
		
		// Nothing is shown once the activity is finishing.
		if(!isFinishing()){
			error_tv.setText(msg);
			error_view.setVisibility(View.VISIBLE);
			// The bar fades from full to zero opacity over 3000 ms. With fill-after false it would
			// return to full opacity after the fade, so onAnimationEnd hides it with GONE.
			AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(3000);
			fadeOut.setFillAfter(false);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					error_view.setVisibility(View.GONE);
				}
			});
			error_view.startAnimation(fadeOut);
		}
	}
	/**
	 * Guide page adapter: instantiateItem returns the page view itself as the key object, which is
	 * why isViewFromObject compares by identity.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGER_NUMBER;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			// A position at or past the list size is created and appended; otherwise the cached
			// view is reused. For example, with pages 0 and 1 cached, asking for 2 appends the
			// third page. The list index matches the position only while pages are first requested
			// in increasing order.
			if (position >= viewList.size()) {
				v = getPagerView(position);
				viewList.add(v);
			} else {
				v = viewList.get(position);
			}
			// Index 0 inserts the page first among the container's children, and the returned view
			// is the object later passed to isViewFromObject and destroyItem.
			container.addView(v, 0);
			return v;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//连续按2次返回退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first back press always shows the exit message. A
			// second press within 2000 ms of it, for example at 1500 ms, closes the app. The press
			// is consumed either way.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				alert(getResources().getString(R.string.exit_msg));
				exitTime = System.currentTimeMillis();
			} else {
				closeApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void gotoDesktop() {

		// The null check covers an onCreate that returned before the dialog was created.
		if(dialog!=null){			
			dialog.dismiss();
		}
		//防止门户界面被启动2次以上
		if(!isPortalActivityStarted){
			// The flag is set before starting, so a later finished signal skips this block; finish
			// then closes the entrance screen.
			isPortalActivityStarted = true;
			Log.d(TAG, "goto PortalActivity");
			Intent intent = new Intent(this, NewPortalActivity.class);
			// NEW_TASK with CLEAR_TOP opens the portal, and if a portal instance is already
			// running, it clears the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	//---------------友盟统计的方法-------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//---------------友盟统计的方法-------------------
	
	//---- [begin] 第三方登录实现  ----------------
	// QQ登录
	private void doQQLogin() {
		if(!needForceUpdate()){
			// The login type is recorded before the QQ web login page opens, and only when no
			// forced upgrade is pending.
			Utils.setThirdPartyLoginType("qq");
			
			startActivity(QQLoginWebActivity.class);
		}
	}
	// 微信登录
	private void doWeixinLogin() {
		if(!needForceUpdate()){
			Utils.setThirdPartyLoginType("weixin");

			// The social service controller is created once and reused on later taps.
			if(mController == null){
				mController = UMServiceFactory.getUMSocialService("com.umeng.login");
			}
			//设置微信登录平台
			///设置微信AppId
			UMWXHandler weixinHandler = new UMWXHandler(EntranceActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			//设置不更新AccessToken
			weixinHandler.setRefreshTokenAvailable(false);
			// A new Weixin handler is created and registered on every tap, with token refresh
			// turned off.
			weixinHandler.addToSocialSDK();
			
			final Context context = this;
			// After Weixin authorises, onComplete takes the openid and access token, fetches the
			// user's profile and sends everything to LoginViewModel; onStart and onError do
			// nothing.
			mController.doOauthVerify(EntranceActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA platform) {

				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {

				}

				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					
					MobclickAgent.onEvent(EntranceActivity.this, "agree-weixin-login");
				
					// 取得必要信息，执行登录

			    	final String openId = value.get("openid").toString();
					final String accessToken = value.getString("access_token");
					
					mController.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {

							// Login goes ahead only for status 200 with profile data; a missing
							// nickname or head picture URL becomes an empty string.
							if(status == 200 && info != null){

								String nickName = "";
								String headPicture = "";
								
								Object objNickName = info.get("nickname");
								if (objNickName != null) {
									nickName = objNickName.toString();
								}
								
								Object objHeadPicture = info.get("headimgurl");
								if (objHeadPicture != null) {
									headPicture = objHeadPicture.toString();
								}
								
								// One LoginViewModel is kept and reused across attempts.
								if (_loginViewModel==null) {
									_loginViewModel = new LoginViewModel(context);
								}
								LoginViewModel.LoginPara para = new LoginViewModel.LoginPara();
								para.thirdType = "weixin";
								para.thirdToken = accessToken;
								para.thirdUserId = openId;
								para.thirdHeadPicture = headPicture;
								para.thirdNickName = nickName;
								_loginViewModel.login(para);
								// On success the activity goes to CspApplication.checkLock. On
								// failure, code -900020 opens the organisation list, and any other
								// code shows a toast with the message and the code.
								_loginViewModel.setListener(new LoginViewModel.LoginListener() {
									@Override
									public void onSuccess() {   
										CspApplication.instance.checkLock(EntranceActivity.this);
									}

									@Override
									public void onFail(int loginType, final int errorCode, final String errorMessage) {
										// 该错误码时显示组织列表供用户选择
										if (errorCode == -900020) {
											showOrgList(_loginViewModel);
										}else {
											// Posted through runOnUiThread so the Toast is shown
											// on the UI thread, whichever thread calls onFail.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(EntranceActivity.this, "微信 登录失败："+errorMessage+"("+errorCode+")", Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								});
								
							}
						}

					});
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	// 显示组织列表界面
	private void showOrgList(LoginViewModel mLoginModel){
		Bundle b=new Bundle();
		// The organisation list from the login result goes to MyOrgListActivity as a Serializable
		// under the key orgInfoList.
		Serializable s = (Serializable) mLoginModel.getLoginData().orgList.orgList;
		b.putSerializable("orgInfoList", s);
		startActivity(MyOrgListActivity.class,b);
	}
}
