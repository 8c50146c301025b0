/*
 * Hosts the four bottom tabs and the floating add menu, and routes incoming push and app events to
 * dialogs, tab switches or detail screens. Tabs are fragments that are created the first time they
 * are selected and after that only hidden or shown, inside one transaction per switch. EventBus
 * events arriving off the main thread go through onEvent into MyEventBusHandler, a main-looper
 * Handler; each push type gets a what code, and the handler either loads a work record through
 * recordDetailViewModel or offers to switch organization. View models report back through the
 * FINISHED and FAILED UI signals, which close the shared loading dialog and open the target
 * screen. A background count of drafts that failed to sync, refreshed on each data change, drives
 * the badge on the "my" tab.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginService;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Push.PushAccountStopItem;
import com.norrovan.csp.customer.data.Push.PushCommentAtItem;
import com.norrovan.csp.customer.data.Push.PushCommentItem;
import com.norrovan.csp.customer.data.Push.PushCommentReplyItem;
import com.norrovan.csp.customer.data.Push.PushCustomerCancelShareItem;
import com.norrovan.csp.customer.data.Push.PushCustomerShareItem;
import com.norrovan.csp.customer.data.Push.PushCustomerTransferItem;
import com.norrovan.csp.customer.data.Push.PushPermissionsChangeItem;
import com.norrovan.csp.customer.data.Push.PushWorkRecordAtItem;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.getui.PushReceiver;
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.logical.FirstPageMessageManager;
import com.norrovan.csp.customer.logical.GestureOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.logical.SystemOperation;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.PrivilegeViewModel;
import com.norrovan.csp.customer.model.RecordDetailViewModel;
import com.norrovan.csp.customer.model.RecordLoginModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.model.UpgradeViewModel;
import com.norrovan.csp.customer.service.AddressBookSyncService;
import com.norrovan.csp.customer.service.ReceiveMessageBroadcastReciver;
import com.norrovan.csp.customer.synccontact.SyncAttribute;
import com.norrovan.csp.customer.task.GoCustomerListTask;
import com.norrovan.csp.customer.task.GoWorkRecordDetailTask;
import com.norrovan.csp.customer.task.LoginSuccessTaskManager;
import com.norrovan.csp.customer.ui.ActivityManger;
import com.norrovan.csp.customer.ui.EntranceActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.ui.other.CheckInActivity;
import com.norrovan.csp.customer.ui.other.CustomerAddActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.CommAlertDialog.CancelClick;
import com.norrovan.csp.customer.view.CommAlertDialog.OkClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewPortalActivity extends FragmentActivity implements OnClickListener, OnDraftsResultListener {

	/**
	 * Used as the log tag and as the analytics page name, which postInitialize starts and onPause
	 * ends.
	 */
	private static final String TAG = "NewPortal";
	/**
	 * Boolean extra read in onNewIntent; when it is true, a reused instance of this activity jumps
	 * to the customer tab.
	 */
	public static final String SWITCH_TO_CUSTOMER_FRAGMENT = "switch_to_customer_fragment";
	/***************消息推送类型**************/
	private static final int COMMENT_MESSAGE_ID = 101;
	/**
	 * Each what code from 101 to 110 is set in onEvent and matched in
	 * MyEventBusHandler.handleMessage, so the values must stay distinct.
	 */
	private static final int PERMISSONS_CHANGE_MESSAGE_ID = 102;
	private static final int ACCOUNT_STOP_MESSAGE_ID = 103;
	private static final int CUSTOMER_TRANSFER_MESSAGE_ID = 104;
	private static final int SYSTEM_MESSAGE_ID = 105;
	private static final int WORK_RECORD_AT_MESSAGE_ID = 106;
	private static final int CUSTOMER_SHARE_MESSAGE_ID = 107;
	private static final int CUSTOMER_CANCEL_SHARE_MESSAGE_ID = 108;
	private static final int COMMENT_AT_MESSAGE_ID = 109;
	private static final int COMMENT_REPLY_MESSAGE_ID = 110;
	
	
	private FragmentManager fragmentManager;

	/**
	 * 底部单选框
	 */
	private RadioButton mainRadioButton;
	private RadioButton customerRadioButton;
	private RadioButton recordRadioButton;
	private RadioButton myRadioButton;

	/**
	 * Holds the floating add button; setTabSelection shows it only on the main tab.
	 */
	private RelativeLayout addButtonLayout;
	/**
	 * 关闭应用时间
	 */
	private long exitTime = 0;

	/**
	 * 更新数据库进度框
	 */
	private Dialog upgradeDialog;
	
	/*检查版本*/
	private UpgradeViewModel upgradeViewModel;
			
	/**
	 * Each tab fragment stays null until setTabSelection first selects its tab; after that the
	 * same instance is only hidden and shown, so callers that use a fragment must select its tab
	 * first.
	 */
	private MyFragment myFragment;
	private MainFragment2 mainFragment;
	private CustomerFragment customerFragment;
	private RecordFragment recordFragment;
	
	/**
	 * Cleared in onDestroy. onEvent posts through it, so it must be set before EventBus
	 * registration.
	 */
	private MyEventBusHandler myEventBusHandler;
	
	private ImageView mainRadioButtonBadge;
	private ImageView myRadioButtonBadge;
	
	/**
	 * Shared by the card-scan menu item and the Event.ReTakePhoto handler.
	 */
	private CardScanOperation operation;
	
	/** 底部tab下标*/
	public static final int MAIN_TAB_INDEX = 0;
	public static final int CUSTOMER_TAB_INDEX = 1;
	public static final int RECORD_TAB_INDEX = 2;
	public static final int MY_TAB_INDEX = 3;
	
	//启用签到
	private ServerTimeViewModel serverTimeViewModel;
	/**
	 * Loaded by the push handlers for the current organization; its FINISHED signal opens
	 * RecordDetailActivity.
	 */
	private RecordDetailViewModel recordDetailViewModel;
	/**
	 * A single loading dialog shared by check-in, record loading, org switching and the
	 * sync-attribute task. Each flow shows it, and the matching signal handler or onPostExecute
	 * dismisses it.
	 */
	private Dialog dialog;
	
	/**
	 * Because super is not called, neither the framework's view state nor its fragment state is
	 * added to outState.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets ActivityManger close every screen on a double back press and
		// supply the top activity that hosts push dialogs.
		ActivityManger.getInstance().addActivity(this);
		
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.portal_activity);
		
		new RecordLoginModel(this).recordLogin();
		
		// Created on the main thread, so the Handler binds to the main looper and its
		// handleMessage can touch views.
		myEventBusHandler = new MyEventBusHandler(this);
		
		SystemOperation.startMonitor(this);
		
		fragmentManager = getSupportFragmentManager();
		// Must run before setTabSelection and doGetDraftsCountTask, because both use the radio
		// buttons and badges it looks up.
		initView();
		
		operation = new CardScanOperation(this);
		
		
		serverTimeViewModel = new ServerTimeViewModel(this);
		serverTimeViewModel.addObserver(this);//签到事件
		
		// The tags here must match the ones setTabSelection uses in transaction.add, or restored
		// fragments are not found and duplicates get added.
		if (savedInstanceState != null) {// 恢复已存在的Fragment
			mainFragment = (MainFragment2) fragmentManager.findFragmentByTag("mainFragment");
			customerFragment = (CustomerFragment)fragmentManager.findFragmentByTag("customerFragment");
			recordFragment = (RecordFragment) fragmentManager.findFragmentByTag("recordFragment");
			myFragment = (MyFragment)fragmentManager.findFragmentByTag("myFragment");
		}
		setTabSelection(0);
		
		MobclickAgent.onEvent(this, "hone");
		
		recordDetailViewModel = new RecordDetailViewModel(this);
		recordDetailViewModel.addObserver(this);
        // The loading dialog is created only after the first tab is set up. Nothing before this
        // line may show it.
        dialog = Utils.createLoadingDialog(this, true); 
        
		checkNeedSyncData();
		
		upgradeViewModel = new UpgradeViewModel(this);
		
		// Registered only after the handler and the view models exist, because event callbacks use
		// all of them at once.
		EventBus.getDefault().register(this);
		
		// Runs each task queued before this activity was created, for example by a push handler
		// just before an org switch. The finally clears the queue even if a task throws, so no
		// task runs a second time at the next creation.
		try{
			LoginSuccessTaskManager.getInstance().executeTasks();
		}finally{
			LoginSuccessTaskManager.getInstance().clearTasks();
		}
		
		//融云-接收消息监听器//  
        IntentFilter intentFilter= new IntentFilter();  
        intentFilter.addAction(ACTION_RONGCLOUD_RECEIVE_MESSAGE);  
        // The receiver is reused if already set and unregistered in onDestroy.
        if(broadcastReciver==null){ 
        	broadcastReciver= new ReceiveMessageBroadcastReciver();  
        }
        registerReceiver(broadcastReciver, intentFilter); 
        
        AddressBookSyncService.getInstance().scheduleDelayedInit();
        
        // Gives the "my" badge its first value; after this, BaseSaveModel.DataChangedEvent
        // triggers recounts.
        doGetDraftsCountTask();
	}

	private void initView() {
		mainRadioButtonBadge = (ImageView)findViewById(R.id.mainRadioButtonBadge);
		// The main badge starts hidden. refreshNotify turns it on once FirstPageMessageManager
		// holds at least one message.
		mainRadioButtonBadge.setVisibility(View.GONE);
		myRadioButtonBadge = (ImageView)findViewById(R.id.myRadioButtonBadge);
        
		mainRadioButton = (RadioButton) findViewById(R.id.mainRadioButton);
		customerRadioButton = (RadioButton) findViewById(R.id.customerRadioButton);
		recordRadioButton = (RadioButton) findViewById(R.id.recordRadioButton);
		myRadioButton = (RadioButton) findViewById(R.id.myRadioButton);
		mainRadioButton.setOnClickListener(this);
		customerRadioButton.setOnClickListener(this);
		recordRadioButton.setOnClickListener(this);
		myRadioButton.setOnClickListener(this);

		addButtonLayout = (RelativeLayout)findViewById(R.id.addButtonLayout);
		addButton = (ImageView)findViewById(R.id.addButton);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAddItemsViewShowing is the only record of the menu state, so every path that
				// opens or closes the menu must update it together with the button rotation.
				if (isAddItemsViewShowing) {
					hiddenAddItemsView(true);
					isAddItemsViewShowing = false;
					
					addButtonStartRotateCollapseAnimation();
				} else {
					MobclickAgent.onEvent(NewPortalActivity.this, "click-home-fab");
					showAddItemsView(true);
					isAddItemsViewShowing = true;
					
					addButtonStartRotateExpandAnimation();
				}
			}
		});		
	}
	
	private GetDraftsCountTask getDraftsCountTask;
	private long draftsItemCount;
	/**
	 * Hides the badge while counting. onDraftsResult sets it again when the task reports back to
	 * this activity as listener.
	 */
	private void doGetDraftsCountTask()
	{
		myRadioButtonBadge.setVisibility(View.GONE);
		if (getDraftsCountTask != null) {
			// A task still running is cancelled, so rapid data changes leave only the newest count
			// task running.
			getDraftsCountTask.cancel(true);
		}
		getDraftsCountTask = new GetDraftsCountTask(this);
		// The listener goes in through the constructor, so execute gets an empty parameter array.
		getDraftsCountTask.execute(new OnDraftsResultListener[0]);
	}
	
	/**
	 * Without fillAfter, the button returns to its resting rotation once the collapse animation
	 * ends.
	 */
	private void addButtonStartRotateCollapseAnimation() {
		addButton.clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.add_button_rotate_collapse);
		addButton.startAnimation(operatingAnim);
	}
	
	private void addButtonStartRotateExpandAnimation() {
		addButton.clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.add_button_rotate_expand);
		// fillAfter keeps the button in its rotated "open" pose until the collapse animation
		// replaces it.
		operatingAnim.setFillAfter(true);
		addButton.startAnimation(operatingAnim);
	}
	
	private ImageView addButton;
	private View addItemsView;
	private boolean isAddItemsViewShowing;
	private View addCustomerView;
	private View addWorkRecordView;
	private View addTodoView;
	private View addRegistrationView;
	private View gotoCardScanView;
	/**
	 * Inflates the menu on first use and caches it. Show, hide and every item click go through
	 * here, so the child views and their listeners are set up exactly once.
	 */
	private View getAddItemsView() {
		if (addItemsView == null) {
			ViewStub itemsViewStub = (ViewStub)findViewById(R.id.addItemsViewStub);
			// A ViewStub can be inflated only once and then leaves the hierarchy, so the cached
			// addItemsView is the only later handle to the menu.
			addItemsView = itemsViewStub.inflate();
			if (addItemsView != null) {
				// Tapping the dimmed overlay outside the items closes the menu with the full exit
				// animation.
				addItemsView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hiddenAddItemsView(true);
						isAddItemsViewShowing = false;
						
						addButtonStartRotateCollapseAnimation();
					}
				});
				
				// Each item closes the menu without animation, so the next screen opens at once,
				// and then rotates the add button back.
				addCustomerView = addItemsView.findViewById(R.id.addCustomerView);
				addCustomerView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(NewPortalActivity.this, "click-home-fab-customer");
						hiddenAddItemsView(false);
						isAddItemsViewShowing = false;
						
						Intent intent = new Intent();
						intent.setClass(NewPortalActivity.this, CustomerAddActivity.class);
						startActivity(intent);
						
						addButtonStartRotateCollapseAnimation();
					}
				});
				
				addWorkRecordView = addItemsView.findViewById(R.id.addWorkRecordView);
				addWorkRecordView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(NewPortalActivity.this, "click-home-fab-record");
						hiddenAddItemsView(false);
						isAddItemsViewShowing = false;
						
						Intent intent = new Intent();
						intent.setClass(NewPortalActivity.this, WorkRecordAddActivity.class);
						startActivity(intent);
						
						addButtonStartRotateCollapseAnimation();
					}
				});
				
				addTodoView = addItemsView.findViewById(R.id.addTodoView);
				addTodoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(NewPortalActivity.this, "click-home-fab-remind");
						hiddenAddItemsView(false);
						isAddItemsViewShowing = false;
						
						Intent intent = new Intent();
						intent.setClass(NewPortalActivity.this, TodoNewActivity.class);
						startActivity(intent);
						
						addButtonStartRotateCollapseAnimation();
					}
				});
				
				// Check-in needs the server time first. The screen opens from doSignalFinished
				// when ServerTimeViewModel finishes.
				addRegistrationView = addItemsView.findViewById(R.id.addRegistrationView);
				addRegistrationView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hiddenAddItemsView(false);
						isAddItemsViewShowing = false;
						
						MobclickAgent.onEvent(NewPortalActivity.this, "click-home-fab-field-sign");
						getServerTimeForCheckIn();
						
						addButtonStartRotateCollapseAnimation();
					}
				});
				
				
				gotoCardScanView = addItemsView.findViewById(R.id.goto_scanCard);
				gotoCardScanView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(NewPortalActivity.this, "click-home-fab-sweeping-card");
						hiddenAddItemsView(false);
						isAddItemsViewShowing = false;
						
						AccountPreferences prefs = Application.getAccountPreferences();
						// The first scan opens the introduction screen and clears the flag, so
						// every later tap calls startCardScan directly.
						if (prefs.isFirstCardScan()) {
							prefs.setFirstCardScan(false);
							Intent intent = new Intent();
							intent.setClass(NewPortalActivity.this, CardScanIntroductionActivity.class);
							startActivity(intent);
						} else {
							operation.startCardScan(NewPortalActivity.this);
						}
						
						addButtonStartRotateCollapseAnimation();
					}
				});
			}
		}
		
		return addItemsView;
	}
	
	/**
	 * With animation, the items leave one after another, in the reverse of the order they
	 * appeared, while the overlay fades out after a 900 ms offset. Without animation, the overlay
	 * becomes GONE at once.
	 */
	private void hiddenAddItemsView(boolean needAnimation) {
		if (needAnimation) {		
			if (getAddItemsView() != null) {
				addCustomerView.clearAnimation();
				Animation operatingAnim1 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_dismiss_animation);
				addCustomerView.startAnimation(operatingAnim1);
				operatingAnim1.setStartOffset(400);
				// fillAfter holds each item in its dismissed pose until the overlay is removed, so
				// items do not flash back before the fade ends.
				operatingAnim1.setFillAfter(true);
				
				addWorkRecordView.clearAnimation();
				Animation operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_dismiss_animation);
				operatingAnim2.setStartOffset(300);
				addWorkRecordView.startAnimation(operatingAnim2);
				operatingAnim2.setFillAfter(true);
				
				addTodoView.clearAnimation();
				Animation operatingAnim3 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_dismiss_animation);
				operatingAnim3.setStartOffset(200);
				addTodoView.startAnimation(operatingAnim3);
				operatingAnim3.setFillAfter(true);
				
				addRegistrationView.clearAnimation();
				Animation operatingAnim4 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_dismiss_animation);
				operatingAnim4.setStartOffset(100);
				addRegistrationView.startAnimation(operatingAnim4);
				operatingAnim4.setFillAfter(true);
				
				gotoCardScanView.clearAnimation();
				Animation operatingAnim5 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_dismiss_animation);
				gotoCardScanView.startAnimation(operatingAnim5);
				operatingAnim5.setFillAfter(true);

				addItemsView.clearAnimation();
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.pop_window_fade_out);
				operatingAnim.setStartOffset(900);
				addItemsView.startAnimation(operatingAnim);
				// The overlay becomes GONE only when the add-customer item's animation ends, not
				// when the overlay fade ends.
				operatingAnim1.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						addItemsView.setVisibility(View.GONE);
					}
				});
			}
		} else {
			if (getAddItemsView() != null) {
				addItemsView.setVisibility(View.GONE);
			}
		}
	}

	private void showAddItemsView(boolean needAnimation) {
		if (needAnimation) {		
			if (getAddItemsView() != null) {
				// The overlay is made VISIBLE before any animation starts, since animations on a
				// GONE view are not drawn.
				addItemsView.setVisibility(View.VISIBLE);
				
				addItemsView.clearAnimation();
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.pop_window_fade_in);
				addItemsView.startAnimation(operatingAnim);
				
				addCustomerView.clearAnimation();
				Animation operatingAnim1 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_animation);
				operatingAnim1.setStartOffset(200);
				addCustomerView.startAnimation(operatingAnim1);
				
				addWorkRecordView.clearAnimation();
				Animation operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_animation);
				operatingAnim2.setStartOffset(300);
				addWorkRecordView.startAnimation(operatingAnim2);
				
				addTodoView.clearAnimation();
				Animation operatingAnim3 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_animation);
				operatingAnim3.setStartOffset(400);
				addTodoView.startAnimation(operatingAnim3);
				
				addRegistrationView.clearAnimation();
				Animation operatingAnim4 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_animation);
				operatingAnim4.setStartOffset(500);
				addRegistrationView.startAnimation(operatingAnim4);
				
				gotoCardScanView.clearAnimation();
				Animation operatingAnim5 = AnimationUtils.loadAnimation(this, R.anim.main_add_pop_animation);
				operatingAnim5.setStartOffset(600);
				gotoCardScanView.startAnimation(operatingAnim5);
				
			}
		} else {
			if (getAddItemsView() != null) {
				addItemsView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//获取服务器时间，如果能正常获取，跳转到签到页面，否则作相应提示
	private void getServerTimeForCheckIn(){
        // The FINISHED signal opens CheckInActivity with the fetched time. The FAILED signal shows
        // the network tip when there is one. Both dismiss this dialog.
        dialog.show();
        serverTimeViewModel.fetchServerTime();
	}
	
	/**
	 * 检测是否需要手动调式同步数据
	 */
	private void checkNeedSyncData(){
	  // The app must be initialized before account preferences are read. A last sync time of 0
	  // means no sync has been recorded, so a full pull from the cloud starts.
	  CspApplication.ensureAppInitialized();
		if(Application.getAccountPreferences()!=null && Application.getAccountPreferences().getLastSyncTime()==0){
			CspApplication.instance.pullDataFromCloud(this);
		}
	}

	/**
	 * Dispatches on the signal's source type. More than one branch could match only if a source
	 * extended several of these view models.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		if (signal.getSource() instanceof PrivilegeViewModel) {
			dialog.dismiss();
			Log.d(TAG, "check privilege:true");
			Log.d(TAG, "-->CompanyManager");
			Intent intent = new Intent(this,CompanyManager.class);
			startActivity(intent);
		}
		
		if (signal.getSource() instanceof UpgradeViewModel) {
			/*检查新版本的地方*/
			if(UpgradeOperation.isForceUpgrade(this)){
				// A forced upgrade sends the user to EntranceActivity and finishes this activity.
				// The same check also runs in postInitialize.
				Intent intent = new Intent(this,EntranceActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
		if (signal.getSource() instanceof RecordDetailViewModel) {
			dialog.dismiss();
			// A null record leaves the user where they are; the loading dialog is still closed
			// above.
			WorkRecordV3 record = recordDetailViewModel.getRecord();
			if(record != null){
				Bundle bundle = new Bundle();  
				bundle.putLong("WorkRecordId", record.id);
				Intent intent = new Intent(this, RecordDetailActivity.class);
				intent.putExtras(bundle);
	    		startActivity(intent);
			}
		}
		
		if(signal.getSource() instanceof ServerTimeViewModel){
			if(dialog !=null){
				dialog.dismiss();
			}
			
			Bundle bundle=new Bundle();	
			// CheckInActivity receives the server time under the key "checkin_time".
			bundle.putLong("checkin_time", serverTimeViewModel.getServerTime());
        	Intent i = new Intent();
        	i.setClass(this, CheckInActivity.class);
        	i.putExtras(bundle);
        	startActivity(i);
		}
		
	}
	/**
	 * Closes the shared loading dialog for any failing view model before any source-specific
	 * message is shown.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		if(dialog != null){
			dialog.dismiss();
		}
		if (signal.getSource() instanceof RecordDetailViewModel) {
			Utils.showToast(this, recordDetailViewModel.getErrorMessage());
		}
		
		if(signal.getSource() instanceof ServerTimeViewModel){
			// An empty network tip produces no toast, so such a failure closes the dialog
			// silently.
			if (!TextUtils.isEmpty(serverTimeViewModel.getNetworkTip())) {
				Utils.showToast(this, serverTimeViewModel.getNetworkTip());
			}
		}
	}

	/**
	 * 刷新首页消息角标
	 */
	private void refreshNotify() {
		// Recomputes the main badge from the message count, for example 3 shows it and 0 hides it;
		// Event.refreshFirstPageMessage calls this.
		if (FirstPageMessageManager.getInstance().getMessageCount() > 0) {
			mainRadioButtonBadge.setVisibility(View.VISIBLE);
		}
		else{
			mainRadioButtonBadge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 退出
	 */
	private void quit() {
		// Logs out if the service is registered, clears the saved password and returns to
		// EntranceActivity. Event.Quit dismisses upgrade dialogs and clears the cache before
		// calling this.
		LoginService loginService = Application.getService(LoginService.class);
		if (loginService != null) {
			loginService.logout();
		}
		//清空登录时记录的密码
		Application.getAccountPreferences().setPassword("");
		//跳转到登录界面
		Intent intent = new Intent(this, EntranceActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Each tab button logs its own analytics event and then selects its tab.
		switch (v.getId()) {
		case R.id.mainRadioButton:
			MobclickAgent.onEvent(this, "click-bottom-home");
			setTabSelection(MAIN_TAB_INDEX);
			break;
		case R.id.customerRadioButton:
			MobclickAgent.onEvent(this, "click-bottom-customer");
			setTabSelection(CUSTOMER_TAB_INDEX);
			break;
		case R.id.recordRadioButton:
			MobclickAgent.onEvent(this, "click-bottom-follow-up");
			setTabSelection(RECORD_TAB_INDEX);
			break;
		case R.id.myRadioButton:
			MobclickAgent.onEvent(this, "click-bottom-my");
			setTabSelection(MY_TAB_INDEX);
			break;
		default:
			break;
		}
	}
	 

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * 
	 * @param index 每个tab页对应的下标，其中0表示首页, 1表示客户, 2表示跟进, 3表示我的
	 */
	public void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，下面会根据需要对指定的Fragment进行显示
		hideFragments(transaction);
		// All fragments were hidden above, so exactly one ends up shown. The main tab also calls
		// mainFragment.onResume by hand, because hide and show do not trigger lifecycle callbacks.
		switch (index) {
		case MAIN_TAB_INDEX://首页
			if (mainFragment == null) {
				mainFragment = new MainFragment2();
				if(!mainFragment.isAdded()){
					transaction.add(R.id.contentView, mainFragment, "mainFragment");
				}
			} else {
				// 如果mainFragment不为空，则直接将它显示出来
				transaction.show(mainFragment);
				//切回时手动执行onResume
				mainFragment.onResume();
			}
			mainRadioButton.setChecked(true);
			customerRadioButton.setChecked(false);
			recordRadioButton.setChecked(false);
			myRadioButton.setChecked(false);
			// The add button is visible only on the main tab; the other three branches hide it.
			addButtonLayout.setVisibility(View.VISIBLE);
			break;
		case CUSTOMER_TAB_INDEX://客户
			if(customerFragment == null){
				customerFragment = new CustomerFragment();
				if(!customerFragment.isAdded()){
					transaction.add(R.id.contentView, customerFragment, "customerFragment");
				}
			}else{
				transaction.show(customerFragment);
			}
			mainRadioButton.setChecked(false);
			customerRadioButton.setChecked(true);
			recordRadioButton.setChecked(false);
			myRadioButton.setChecked(false);
			addButtonLayout.setVisibility(View.GONE);		
			break;
		case RECORD_TAB_INDEX://跟进
			if(recordFragment == null){
				recordFragment = new RecordFragment();
				if(!recordFragment.isAdded()){
					transaction.add(R.id.contentView, recordFragment, "recordFragment");
				}
			}else{
				transaction.show(recordFragment);
			}
			mainRadioButton.setChecked(false);
			customerRadioButton.setChecked(false);
			recordRadioButton.setChecked(true);
			myRadioButton.setChecked(false);
			addButtonLayout.setVisibility(View.GONE);	
			break;
		case MY_TAB_INDEX: // 我的
			if (myFragment == null) {
				myFragment = new MyFragment();
				if(!myFragment.isAdded()){
					transaction.add(R.id.contentView, myFragment, "myFragment");
				}
				
			} else {
				transaction.show(myFragment);
				// Refreshes the "my" tab each time it is shown again. Exceptions are printed and
				// swallowed so the tab switch still commits.
				try{
					myFragment.reloadManager();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			mainRadioButton.setChecked(false);
			customerRadioButton.setChecked(false);
			recordRadioButton.setChecked(false);
			myRadioButton.setChecked(true);
			addButtonLayout.setVisibility(View.GONE);
			break;
		}
		// commitAllowingStateLoss lets a tab switch from onNewIntent or an event callback commit
		// even after state has been saved, where commit would throw an IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * @param transaction 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that already exist are hidden. Tabs never opened stay null and are
		// skipped.
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (customerFragment != null) {
			transaction.hide(customerFragment);
		}
		if (recordFragment != null) {
			transaction.hide(recordFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onAppForeground in onResume. The analytics page timer also ends here.
		GestureOperation.markAppInBackground();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and detaches from EventBus.
		if(broadcastReciver!=null){
			 unregisterReceiver(broadcastReciver);
		}
		myEventBusHandler = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Runs before super.onStop, so the gesture logic knows the app went to the background.
		GestureOperation.onAppBackground(this);
		super.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle data = intent.getExtras();
		// A reused instance receives new intents here instead of through onCreate, so the
		// customer-tab switch needs this path.
		if (data != null && data.getBoolean(SWITCH_TO_CUSTOMER_FRAGMENT)) {
			setTabSelection(CUSTOMER_TAB_INDEX);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens any page PushReceiver queued while the app was not showing, then runs the upgrade
		// checks.
		GestureOperation.onAppForeground(this);
		PushReceiver.launchPendingPage(this);
		postInitialize();
			
		/*读取并清空待处理的同步属性*/
		String str = Preferences.getInstance(Application.getContext()).getString("syncAttribute");
		// The stored value is cleared before it is parsed, so each sync attribute is handled once
		// even if parsing fails.
		Preferences.getInstance(Application.getContext()).putString2("syncAttribute", "");
		if (!TextUtils.isEmpty(str)) {
	        dialog.show();
			GetSyncAttributeAsyncTask getSyncAttributeAsyncTask = new GetSyncAttributeAsyncTask();
			getSyncAttributeAsyncTask.execute(str);
		}
		
		// Reapplies the last known drafts count, since the login-type rule in
		// setMyRadioButtonBadgeVisibility may have changed while paused.
		setMyRadioButtonBadgeVisibility(draftsItemCount);
	}
	
	/* 请求码只保留低16位 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10001 with RESULT_OK reads the temporary camera picture path from Preferences
		// and opens the card-scan manager. Every other result goes to the fragments.
		if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
			Preferences pref = Preferences.getInstance(this);
			gotoCardScan(pref.getTempCameraPic());
		} else {
			// Support fragments encode their index in the upper bits of the request code. Masking
			// turns 0x10064 back into 0x64, which is 100, the code the fragment asked for.
			requestCode &= 0xFFFF;
			handleResult(requestCode, resultCode, data);
		}
	}
	
	private void handleResult(int requestCode, int resultCode, Intent data) {
		// Delivers the result by hand because super.onActivityResult is not called.
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					FragmentManager childFragmentManager = fragment.getChildFragmentManager();
					List<Fragment> childFragments = childFragmentManager.getFragments();
					// A fragment whose child list is non-null, even if empty, passes the result
					// only to its children and does not receive it itself.
					if (childFragments != null) {
						for (Fragment childFragment : childFragments) {
							if (childFragment != null) {
								childFragment.onActivityResult(requestCode, resultCode, data);
							}
						}
					} else {
						fragment.onActivityResult(requestCode, resultCode, data);						
					}
				}
			}
		}
	}
	
	private void gotoCardScan(String filePath) {
		Bundle data = new Bundle();
		// CardScanManagerActivity reads the image path under the "fileName" extra.
		data.putString("fileName", filePath);
    	Intent intent = new Intent();
    	intent.putExtras(data);
    	intent.setClass(NewPortalActivity.this, CardScanManagerActivity.class);
    	startActivity(intent);
	}

	/**
	 * 退出提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast and records the time. A second press within 2000 ms
		// exits every activity through ActivityManger. For example, presses at 10000 and 11500 ms
		// exit, since 1500 is not above 2000.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Utils.showToast(this, getResources().getString(R.string.exit_msg));
				exitTime = System.currentTimeMillis();
			} else {
				Log.d(TAG, "close app");
				ActivityManger.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void postInitialize() {
		// Also runs on Event.syncLoadComplete. On a forced upgrade it clears the saved password
		// and leaves, but still goes on to the version check and analytics below.
		if(UpgradeOperation.isForceUpgrade(this)){
			/*强制升级的地方*/
            //清空登录时记录的密码
            Application.getAccountPreferences().setPassword("");
    		Intent intent = new Intent(this,EntranceActivity.class);
			startActivity(intent);
			finish();
       }else{
    	   try{
    		   // Exceptions from the upgrade check are printed and swallowed, so a failing check
    		   // never blocks onResume.
    		   UpgradeOperation.checkUpgrade(this);
    	   }catch(Exception e){
    		   e.printStackTrace();
    	   }
       }
       
       // Runs on every call. Its FINISHED signal leads to the forced-upgrade check in
       // doSignalFinished.
       upgradeViewModel.checkUpgrade();
       MobclickAgent.onPageStart(TAG);
	   MobclickAgent.onResume(this);
	}
	
	private void refreshActivityTheme() {
	}
	
	/**
	 * A logout event closes this screen on the main thread.
	 */
	public void onEventMainThread(BaseSaveModel.UserLogoutEvent event) {
		Log.v("devuser", "portail user logou");
		finish();
	}
	
	/**
	 * Event names are compared ignoring case. The two database-upgrade names do not return, so
	 * they also pass through the checks below without matching any of them.
	 */
	public void onEventMainThread(Event event) {
		if (null != event) {
			String eventName = event.getName();
			if (null != eventName) {
				if (eventName.equalsIgnoreCase("Event.upgradedatabse")) {
					showUpgradeDataBaseDialog();
				}
				else if (eventName.equalsIgnoreCase("Event.upgradeComplete")) {
					hideUpgradeDataBaseDialog();
				}
				

				if (eventName.equalsIgnoreCase("Event.syncLoadComplete")) {
					postInitialize();
					return;
				}
				else if (eventName.equalsIgnoreCase("Event.gotoRecordList")) {
					gotoRecord();
					return;
				}
				else if(eventName.equalsIgnoreCase("Event.gotoCustomerList")){
					gotoCustomer();
					return;
				}
				else if (eventName.equalsIgnoreCase("Event.gotoMy")) {
					gotoMy();
					return;
				}
				else if(eventName.equalsIgnoreCase("Event.gotoCustomerAndShowMenu")){
					gotoCustomerAndShowMenu();
					return;
				}
				else if (eventName.equalsIgnoreCase("Event.geTuiNewPushMessage")) {
					// Assumes the main tab has been built; mainFragment is null until the main tab
					// is first selected.
					mainFragment.newPushMessage();
					return;
				}
				else if(eventName.equalsIgnoreCase("Event.refreshFirstPageMessage"))
				{
					refreshNotify();
					return;
				}
				
				else if(event.getName().equalsIgnoreCase("Event.scanContactToAppSuccess"))
				{
					// For this event, the timestamp field carries the sync id. The dialog anchors
					// to the customer tab's view when that tab exists, otherwise to the content
					// container.
					long syncId=event.getTimestamp();
					SyncContactToApp.showGotoDetailDialog(this, customerFragment != null ? customerFragment.getView() : findViewById(R.id.contentView), syncId);
					return;
				}
			}
		}
	}
	
	/**
	 * setTabSelection creates the record fragment if needed, so recordFragment is non-null by the
	 * next call.
	 */
	private void gotoRecord() {
		setTabSelection(RECORD_TAB_INDEX);
		recordFragment.gotoRecordList();
	}
	
	private void gotoCustomerAndShowMenu() {
		setTabSelection(CUSTOMER_TAB_INDEX);
		customerFragment.showAddMenu();
	}
	
	private void gotoCustomer() {
		setTabSelection(CUSTOMER_TAB_INDEX);
	}
	
	private void gotoMy() {
		setTabSelection(MY_TAB_INDEX);
	}
	
	/**
	 * A new non-cancelable dialog is built on each call and centered on a transparent background.
	 * Only Event.upgradeComplete dismisses it, through hideUpgradeDataBaseDialog.
	 */
	private void showUpgradeDataBaseDialog() {
		try {
    		upgradeDialog = new Dialog(this);
    		upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		upgradeDialog.setContentView(R.layout.upgrade_database_dialog);
    		upgradeDialog.setCancelable(false);
    		Window dialogWindow = upgradeDialog.getWindow();   
    		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); 
    		dialogWindow.setGravity(24);
    		upgradeDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideUpgradeDataBaseDialog() {
		try {
    		if (upgradeDialog != null) {
    			upgradeDialog.dismiss();
    		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**************融云推送***********************/
	public static final String ACTION_RONGCLOUD_RECEIVE_MESSAGE = "action_rongcloud_receive_message";
	private ReceiveMessageBroadcastReciver broadcastReciver;
	/**
	 * With EventBus, onEvent runs on the posting thread, so the push types here only hand their
	 * payload to the main-thread Handler. Event.ReTakePhoto and Event.Quit act directly.
	 */
	public void onEvent(Event event) {
		if (null != event) {
			String eventName = event.getName();
			if (null != eventName) {
				if (eventName.equalsIgnoreCase("Event.ReTakePhoto")) {
					operation.openCamera(this);
				} 
				else if (eventName.equalsIgnoreCase("Event.Quit")) {
					UpgradeOperation.dismissDialogs();
					Utils.clearCache();
					quit();
				}
				else if (eventName.equals("Event.imWorkRecordComment")) {
					// 工作跟进评论
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						// Events whose accountId equals the current org id are dropped.
						// Permission-change and account-stop events below are always forwarded.
						Message message = myEventBusHandler.obtainMessage();
						message.what = COMMENT_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
				else if (eventName.equals("Event.imPermissionsChange")) {
					// 权限修改
					Message message = myEventBusHandler.obtainMessage();
					message.what = PERMISSONS_CHANGE_MESSAGE_ID;
					message.obj = event.getPayload();
					myEventBusHandler.sendMessage(message);
				}
				else if(eventName.equalsIgnoreCase("Event.imAccountStop")){
					//企业停用
					Message message = myEventBusHandler.obtainMessage();
					message.what = ACCOUNT_STOP_MESSAGE_ID;
					message.obj = event.getPayload();
					myEventBusHandler.sendMessage(message);
				}
				else if (eventName.equals("Event.imCustomerTransfer")) {
					// 客户转移
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						Message message = myEventBusHandler.obtainMessage();
						message.what = CUSTOMER_TRANSFER_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
				else if (eventName.equals("Event.imSystemNotification")) {
					//系统通知，暂时客户端不操作
					
				}
				else if (eventName.equals("Event.imWorkRecordAt")) {
					// 工作跟进@某人
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						Message message = myEventBusHandler.obtainMessage();
						message.what = WORK_RECORD_AT_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
				else if (eventName.equals("Event.imCustomerShare")) {
					// 客户分享
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						Message message = myEventBusHandler.obtainMessage();
						message.what = CUSTOMER_SHARE_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
				else if (eventName.equals("Event.imCustomerCancelShare")) {
					// 客户去掉分享（被移除）
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						Message message = myEventBusHandler.obtainMessage();
						message.what = CUSTOMER_CANCEL_SHARE_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
				else if (eventName.equals("Event.imWorkRecordCommentAt")) {
					// 工作跟进评论@某人
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						Message message = myEventBusHandler.obtainMessage();
						message.what = COMMENT_AT_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
				else if (eventName.equals("Event.imWorkRecordCommentReply")) {
					// 工作跟进评论回复某人
					if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
						Message message = myEventBusHandler.obtainMessage();
						message.what = COMMENT_REPLY_MESSAGE_ID;
						message.obj = event.getPayload();
						myEventBusHandler.sendMessage(message);
					}
				}
			}
		}
	}
	
	/*****************Event bus***************************/
	
	private static class MyEventBusHandler extends Handler {
		
		/**
		 * The weak reference keeps queued messages from holding the activity alive; each handler
		 * reads it with get.
		 */
		private WeakReference<NewPortalActivity> activityRef;
		
		MyEventBusHandler(NewPortalActivity activity)
		{
			activityRef = new WeakReference<NewPortalActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Matches msg.what against the codes set in onEvent. An unknown code is ignored.
			if(msg.what == COMMENT_MESSAGE_ID)
			{
				// 工作跟进评论
				handleWorkRecordCommentIMMessage(msg);
			}
			else if(msg.what == PERMISSONS_CHANGE_MESSAGE_ID)
			{
				//权限变换
				handlePermissionsChangeIMMessage(msg);
			}
			else if(msg.what == ACCOUNT_STOP_MESSAGE_ID)
			{
				//企业禁用
				handleAccountStopIMMessage(msg);
			}
			else if(msg.what == CUSTOMER_TRANSFER_MESSAGE_ID)
			{
				//客户转移
				handleCustomerTransferIMMessage(msg);
			}
			else if(msg.what == SYSTEM_MESSAGE_ID)
			{
				//系统通知
				handleSystemIMMessage(msg);
			}
			else if(msg.what == WORK_RECORD_AT_MESSAGE_ID)
			{
				//工作跟进@某人
				handleWorkRecordAtIMMessage(msg);
			}
			else if(msg.what == CUSTOMER_SHARE_MESSAGE_ID)
			{
				//客户分享
				handleCustomerShareIMMessage(msg);
			}
			else if(msg.what == CUSTOMER_CANCEL_SHARE_MESSAGE_ID)
			{
				//客户去掉分享
				handleCustomerCancleShareIMMessage(msg);
			}
			else if(msg.what == COMMENT_AT_MESSAGE_ID)
			{
				//工作跟进评论@某人
				handleWorkRecordCommentAtIMMessage(msg);
			}
			else if(msg.what == COMMENT_REPLY_MESSAGE_ID)
			{
				//工作跟进评论回复某人
				handleWorkRecordCommentReplyIMMessage(msg);
			}
		}
		
		private void handleWorkRecordCommentIMMessage(Message msg)
		{
			Object obj = msg.obj;
			// A payload with a non-null extrasItem still has its orgId and commentExtrasItem read
			// without null checks.
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushCommentItem)
			{
				final PushCommentItem item = (PushCommentItem) obj;
				if(item.extrasItem != null)
				{
					final String orgId= item.extrasItem.orgId;
					final long workRecordId = item.commentExtrasItem.workRecordId;
					// For the current organization, the record loads at once and doSignalFinished
					// opens it. Otherwise the user is asked to switch first.
					if(orgId.equals(Application.getAccountPreferences().getOrgId())){
						activity.dialog.show();
						activity.recordDetailViewModel.loadRecord(workRecordId);
					}
					else {
						// The dialog is attached to the top activity so it shows over whatever
						// screen is in front, falling back to this activity.
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						String orgName = item.extrasItem.orgName;
						String alertContent = "";
						// A null or empty orgName gives a generic switch prompt. Otherwise the
						// prompt names the target organization inside 【】.
						if(orgName == null ||orgName.length() <=0)
						{
							alertContent = item.alert +"\n\n亲，查看详情需要切换企业，是否切换？";
						}
						else {
							alertContent = item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName);
						}
						alertDialog.setMessage(alertContent);
						alertDialog.setOkText("切换");
						alertDialog.setCancelText("不切换");
						alertDialog.setCancelable(true);
						// On confirm, switchOrganization is called and then the record is
						// requested right away, without waiting for the switch to finish.
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
								Utils.switchOrganization(activity,orgId);
								activity.dialog.show();
								activity.recordDetailViewModel.loadRecord(workRecordId);
							}
						});
						
						alertDialog.setCancelClick(new CancelClick() {
							
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				
				}
			}
		}
		
		private void handlePermissionsChangeIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushPermissionsChangeItem)
			{
				PushPermissionsChangeItem item = (PushPermissionsChangeItem) obj;
				if(item.extrasItem != null)
				{
					String orgId= item.extrasItem.orgId;
					Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
					if(topActivity == null)
					{
						topActivity = activity;
					}
					// For the current organization, the login privileges are fetched again before
					// the notice is even shown. The dialog has no cancel and cannot be dismissed,
					// so the user must press OK, which clears the cache and starts a forced sync.
					if(orgId.equals(Application.getAccountPreferences().getOrgId()))
					{
						//修改的是当前企业权限，需要从新登陆获取权限
						new PrivilegeViewModel(activity).getLoginPrivilege();
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						alertDialog.setMessage(item.alert);
						alertDialog.setOkText("确定");
						alertDialog.setCancelable(false);
						alertDialog.hideCancel();
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								Utils.clearCache();
								Sync.startSync(activity, true);
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
					else {
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						alertDialog.setMessage(item.alert);
						alertDialog.setOkText("知道了");
						alertDialog.setCancelable(false);
						alertDialog.hideCancel();
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			}
		}
		
		private void handleAccountStopIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushAccountStopItem)
			{
				PushAccountStopItem item = (PushAccountStopItem) obj;
				if(item.extrasItem != null)
				{
					Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
					if(topActivity == null)
					{
						topActivity = activity;
					}
					
					String orgId= item.extrasItem.orgId;
					// Stopping the current organization logs out immediately. The only button then
					// restarts to the login screen. Other organizations only get a notice.
					if(orgId.equals(Application.getAccountPreferences().getOrgId()))
					{
						//禁用的是当前的企业账号，退出登陆
						CspApplication.logout(activity, true);
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						alertDialog.setMessage(item.alert);
						alertDialog.setOkText("确定");
						alertDialog.setCancelable(false);
						alertDialog.hideCancel();
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
								//跳转到登录界面
								CspApplication.instance.restartToLogin();
							}
						});
						alertDialog.show();
					}
					else {
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						alertDialog.setMessage(item.alert);
						alertDialog.setOkText("知道了");
						alertDialog.setCancelable(false);
						alertDialog.hideCancel();
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			}
		}
		
		private void handleCustomerTransferIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushCustomerTransferItem)
			{
				PushCustomerTransferItem item = (PushCustomerTransferItem) obj;
				if(item.extrasItem != null)
				{
					String orgId = item.extrasItem.orgId;
					// 只提示非当前企业的消息
					if(!orgId.equals(Application.getAccountPreferences().getOrgId()))
					{
						// When the transfer is for the current organization, nothing is shown.
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						alertDialog.setMessage(item.alert);
						alertDialog.setOkText("知道了");
						alertDialog.setCancelable(false);
						alertDialog.hideCancel();
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			}
		}
		
		private void handleSystemIMMessage(Message msg)
		{
			//系统通知，暂时不管
		}
		
		private void handleWorkRecordAtIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushWorkRecordAtItem)
			{
				final PushWorkRecordAtItem item = (PushWorkRecordAtItem) obj;
				if(item.extrasItem != null)
				{
					final String orgId = item.extrasItem.orgId;
					final long workRecordId = item.workRecordAtExtraItem.workRecordId;
					// Unlike the comment handlers, a different organization does not load the
					// record after the switch. A GoWorkRecordDetailTask is queued first, and
					// onCreate runs such queued tasks.
					if(orgId.equals(Application.getAccountPreferences().getOrgId()))
					{
						//当前企业
						activity.dialog.show();
						activity.recordDetailViewModel.loadRecord(workRecordId);
					}
					else {
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						String orgName = item.extrasItem.orgName;
						String alertContent = "";
						if(orgName == null ||orgName.length() <=0)
						{
							alertContent = item.alert +"\n\n亲，查看详情需要切换企业，是否切换？";
						}
						else {
							alertContent = item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName);
						}
						alertDialog.setMessage(alertContent);
						alertDialog.setOkText("切换");
						alertDialog.setCancelText("不切换");
						alertDialog.setCancelable(true);
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
								activity.dialog.show();
								// The task is queued before the switch is called, so it is already
								// waiting when the tasks run.
								GoWorkRecordDetailTask goWorkRecordDetailTask=new GoWorkRecordDetailTask(activity,  workRecordId, true);
								LoginSuccessTaskManager.getInstance().addTask(goWorkRecordDetailTask);
								Utils.switchOrganization(activity,orgId);
							}
						});
						
						alertDialog.setCancelClick(new CancelClick() {
							
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
				
			}
		}
		
		/**
		 * For the current org the customer list is shown directly. Other orgs queue a
		 * customer-list task, then switch.
		 */
		private void handleCustomerShareIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushCustomerShareItem)
			{
				final PushCustomerShareItem item = (PushCustomerShareItem) obj;
				if(item.extrasItem != null)
				{
					final String orgId = item.extrasItem.orgId;
					if(orgId.equals(Application.getAccountPreferences().getOrgId()))
					{
						//当前企业
						activity.gotoCustomer();
					}
					else {
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						String orgName = item.extrasItem.orgName;
						String alertContent = "";
						if(orgName == null ||orgName.length() <=0)
						{
							alertContent = item.alert +"\n\n亲，查看客户列表需要切换企业，是否切换？";
						}
						else {
							alertContent = item.alert + "\n\n" + String.format("亲，查看客户列表需要切换到【%s】，是否切换？", orgName);
						}
						alertDialog.setMessage(alertContent);
						alertDialog.setOkText("切换");
						alertDialog.setCancelText("不切换");
						alertDialog.setCancelable(true);
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
								// The customer-list task is queued before the switch, as in the
								// work-record handler, and the loading dialog then covers the
								// switch.
								GoCustomerListTask goCustomerListTask=new GoCustomerListTask(activity,true);
								LoginSuccessTaskManager.getInstance().addTask(goCustomerListTask);
								Utils.switchOrganization(activity,orgId);
								activity.dialog.show();
							}
						});
						
						alertDialog.setCancelClick(new CancelClick() {
							
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
					
				}
			}
		}
		
		private void handleCustomerCancleShareIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushCustomerCancelShareItem)
			{
				PushCustomerCancelShareItem item = (PushCustomerCancelShareItem) obj;
				if(item.extrasItem != null)
				{
					String orgId = item.extrasItem.orgId;
					// 只提示非当前企业的消息
					if(!orgId.equals(Application.getAccountPreferences().getOrgId()))
					{
						// Only other organizations get a notice; a removed share in the current
						// organization passes silently.
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						alertDialog.setMessage(item.alert);
						alertDialog.setOkText("知道了");
						alertDialog.setCancelable(false);
						alertDialog.hideCancel();
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
					
					
				}
			}
		}
		
		private void handleWorkRecordCommentAtIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushCommentAtItem)
			{
				final PushCommentAtItem item = (PushCommentAtItem) obj;
				if(item.extrasItem != null)
				{
					final String orgId = item.extrasItem.orgId;
					final long workRecordId = item.commentAtExtrasItem.workRecordId;
					// Same flow as the plain comment handler, except the record id comes from
					// commentAtExtrasItem.
					if(orgId.equals(Application.getAccountPreferences().getOrgId())){
						activity.dialog.show();
						activity.recordDetailViewModel.loadRecord(workRecordId);
					}
					else {
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						String orgName = item.extrasItem.orgName;
						String alertContent = "";
						if(orgName == null ||orgName.length() <=0)
						{
							alertContent = item.alert +"\n\n亲，查看详情需要切换企业，是否切换？";
						}
						else {
							alertContent = item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName);
						}
						alertDialog.setMessage(alertContent);
						alertDialog.setOkText("切换");
						alertDialog.setCancelText("不切换");
						alertDialog.setCancelable(true);
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
								Utils.switchOrganization(activity,orgId);
								activity.dialog.show();
								activity.recordDetailViewModel.loadRecord(workRecordId);
							}
						});
						
						alertDialog.setCancelClick(new CancelClick() {
							
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			}
		}
		
		private void handleWorkRecordCommentReplyIMMessage(Message msg)
		{
			Object obj = msg.obj;
			final NewPortalActivity activity = activityRef.get();
			if(obj != null && obj instanceof PushCommentReplyItem)
			{
				final PushCommentReplyItem item = (PushCommentReplyItem) obj;
				if(item.extrasItem != null)
				{
					final String orgId= item.extrasItem.orgId;
					final long workRecordId = item.commentReplyExtrasItem.workRecordId;
					// Same flow again, with the record id taken from commentReplyExtrasItem.
					if(orgId.equals(Application.getAccountPreferences().getOrgId())){
						activity.dialog.show();
						activity.recordDetailViewModel.loadRecord(workRecordId);
					}
					else {
						Activity topActivity =  ActivityManger.getInstance().stackTopActivity();
						if(topActivity == null)
						{
							topActivity = activity;
						}
						final CommAlertDialog alertDialog = new CommAlertDialog(topActivity);
						String orgName = item.extrasItem.orgName;
						String alertContent = "";
						if(orgName == null ||orgName.length() <=0)
						{
							alertContent = item.alert +"\n\n亲，查看详情需要切换企业，是否切换？";
						}
						else {
							alertContent = item.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName);
						}
						alertDialog.setMessage(alertContent);
						alertDialog.setOkText("切换");
						alertDialog.setCancelText("不切换");
						alertDialog.setCancelable(true);
						alertDialog.setOkClick(new OkClick() {
							
							@Override
							public void OkClick() {
								alertDialog.dismiss();
							
								Utils.switchOrganization(activity,orgId);
								activity.dialog.show();
								activity.recordDetailViewModel.loadRecord(workRecordId);
							}
						});
						
						alertDialog.setCancelClick(new CancelClick() {
							
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			}
		}
	}

	/**
	 * 根据同步失败的草稿数量更新"我的"角标
	 * @param result 草稿数量结果
	 */
	@Override
	public void onDraftsResult(GetDraftsCountTask.Result result) {
		if(result !=null)
		{
			draftsItemCount=result.getSyncFailureContactCount()+
					result.getSyncFailureCustomerCount()+
					result.getSyncFailureWorkRecordCount()+
					result.getSyncFailureTodoCount()+result.getSyncFailureCheckinsCount();
			setMyRadioButtonBadgeVisibility(draftsItemCount);
		}
		else
		{
			// A null result counts as zero drafts, but the login-type rule can still show the
			// badge.
			setMyRadioButtonBadgeVisibility(0L);
		}
	}
	
	/**
	 * Any saved-data change recounts drafts, and the new count restarts the task.
	 */
	public  void   onEventMainThread(BaseSaveModel.DataChangedEvent event) {
		doGetDraftsCountTask();
	}
	
	
	/**
	 * Any positive amount shows the badge. At zero, the badge still shows for the two listed login
	 * types when no user name has been set.
	 */
	private void setMyRadioButtonBadgeVisibility(long amount) {
		if(amount>0L)
		{
			myRadioButtonBadge.setVisibility(View.VISIBLE);
			return;
		}
		//需要判断QQ、微信的额外专有UserName。
		AccountPreferences accountPreferences = Application.getAccountPreferences();
		if(accountPreferences!=null)
		{
			String loginType=accountPreferences.getLoginType();
			if(loginType!=null && (loginType.equals("qq")||loginType.equals("weixin")))
			{
				// The badge stays hidden only if the name flag is set and the stored user name is
				// non-empty; anything else shows it.
				boolean watingOAuthProfile = accountPreferences.isUserNameSet() && !TextUtils.isEmpty(accountPreferences.getUserName());
				if(!watingOAuthProfile)
				{
					myRadioButtonBadge.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		myRadioButtonBadge.setVisibility(View.GONE);
		return;

	}
	/**
	 * An inner class, so it uses the activity's dialog, strings and startActivity directly.
	 * onResume starts it with the JSON read from preferences.
	 */
	class GetSyncAttributeAsyncTask extends AsyncTask<String, Integer,SyncAttribute >{
		
		@Override
		protected void onPostExecute(SyncAttribute result) {
			super.onPostExecute(result);
		    try{
		    	// Dismiss errors are swallowed so the navigation below still runs.
		    	NewPortalActivity.this.dialog.dismiss();
		    }catch(Exception e){
		    	
		    }
			if (result != null) {
				
				// The customer is looked up again on the main thread before any screen opens, and
				// a missing one gets a toast.
				if (Utils.getCustomerDao().getCustomerById(result.customerId) == null) {
					Utils.showToast(NewPortalActivity.this, getString(R.string.customer_cannot_find));
				} else {
					// Only two titles are handled: the sync-record title opens a new work record
					// for the customer, and the sync-customer title opens the customer detail on
					// its work-record section. Any other title does nothing.
					if (result.title.equals(getString(R.string.sync_record_title))) {
						MobclickAgent.onEvent(NewPortalActivity.this, "click-mobile-customer-detail");
						Intent intent = new Intent();
						intent.putExtra("customer", result.customerId);
						intent.setClass(NewPortalActivity.this, WorkRecordAddActivity.class);
						startActivity(intent);
					} else if (result.title.equals(getString(R.string.sync_customer_title))) {
						MobclickAgent.onEvent(NewPortalActivity.this, "click-mobile-work-record");
						Intent intent = new Intent();
						intent.putExtra("section", "workRecord");
						intent.putExtra("customer", result.customerId);
						intent.setClass(NewPortalActivity.this, CustomerDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		protected SyncAttribute doInBackground(String... params) {
			// Returns null for empty JSON, for a failed parse, or when the customer does not
			// exist; in that last case the toast is posted to the main thread here.
			String json = params[0];
			SyncAttribute result = null;
			if (!TextUtils.isEmpty(json)) {
				result = Utils.parseJson(json, SyncAttribute.class);
				if (result != null) {
					// 找不客户直接显示提示
					if (Utils.getCustomerDao().getCustomerById(result.customerId) == null) {
	
						// Toasts need the main thread, so the message is posted to a Handler on
						// the main looper from this worker thread.
						Handler mHandler = new Handler(NewPortalActivity.this.getMainLooper());
						mHandler.post(new Runnable() {
							public void run() {
								Utils.showToast(NewPortalActivity.this, getString(R.string.customer_cannot_find));
							}
						});
						result = null;
					}
				}
			}
			return result;
		}
	}
}
