/*
 * Drives the home screen. onCreate binds the views and creates view models that observe this
 * activity, so their FINISHED and FAILED signals come back through doSignalFinished and
 * doSignalFailed. It also starts sync, runs queued post-login tasks and subscribes to EventBus and
 * a broadcast receiver. Each resume checks for a forced upgrade, restarts the background customer
 * and draft counts, and redraws themed images. Push events reach onEvent on the posting thread and
 * are passed as Messages to a weak-referencing Handler created on the main thread. The Handler's
 * per-type methods show prompts, switch organization or load a work record. A popup offers
 * quick-add actions, and two back presses within two seconds close the app.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.common.XmppService;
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
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.logical.UpgradeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.PortalViewModel;
import com.norrovan.csp.customer.model.PrivilegeViewModel;
import com.norrovan.csp.customer.model.RecordDetailViewModel;
import com.norrovan.csp.customer.model.RecordLoginModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.model.UpgradeViewModel;
import com.norrovan.csp.customer.request.PortalRequest;
import com.norrovan.csp.customer.service.ReceiveMessageBroadcastReciver;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.service.SyncPullData;
import com.norrovan.csp.customer.task.GoCustomerListTask;
import com.norrovan.csp.customer.task.GoWorkRecordDetailTask;
import com.norrovan.csp.customer.task.LoginSuccessTaskManager;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.EntranceActivity;
import com.norrovan.csp.customer.ui.MyActivity;
import com.norrovan.csp.customer.ui.TodoActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.ui.other.CheckInActivity;
import com.norrovan.csp.customer.ui.other.CustomerAddActivity;
import com.norrovan.csp.customer.ui.other.DraftActivity;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.CustomerAidTextView;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PortalActivity extends BaseActivity {

    private static final String TAG = "Portal";
    /**
     * Intent action the broadcast receiver is registered for in onCreate and unregistered for in
     * onDestroy.
     */
    public static final String ACTION_RONGCLOUD_RECEIVE_MESSAGE = "action_rongcloud_receive_message";
    /**
     * Observed in onCreate. In doSignalFinished, its FINISHED signal carries a function name as
     * its object.
     */
    private PortalViewModel tool;

    private PrivilegeViewModel privilegeViewModel;
    /**
     * These view fields are package-private so the injector in the same package can assign them.
     * They stay null until ButterKnife.inject runs in onCreate.
     */
    CustomerAidTextView mTodoInfo;

    RelativeLayout message_view;

    RelativeLayout new_record_view;

    ImageView goCustomer;

    ImageView goRecord;

    ImageView goMyInfo;

    ImageView goTodo;

    ImageView goMessage;

    ImageView addRecord;

    TextView companyName;

    /**
     * Unlike the injected fields, these three are filled by findViewById in initView. The customer
     * and draft counts are written later by the async tasks, which hold them through weak
     * references.
     */
    private TextView customerCount;//客户统计数
    private TextView recordCount;//工作记录统计数
    private TextView draftsCountView;
    View portal_bg;

    TextView checkInTitle;

    TextView checkInSubTitle;

    TextView mMessageCount;

    LinearLayout message_count_Layout;

    LinearLayout portal_top_layout;

    RelativeLayout portal_top_edge_view;

    LinearLayout portal_layout;

    /**
     * One progress dialog shared by the privilege check, the server-time fetch and the record
     * loads started from push messages. The signal handlers dismiss it.
     */
    private Dialog dialog;
    /**
     * Holds the most recently shown database-upgrade dialog so hideUpgradeDataBaseDialog can
     * dismiss it.
     */
    private Dialog upgradeDialog;
    private ServerTimeViewModel serverTimeViewModel;

    private UpgradeViewModel upgradeViewModel;
    private Dialog syncDialog;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    private RecordLoginModel recordLoginModel;

    private PopupWindow popupWindow;
    /**
     * Created on the main thread in onCreate, so messages sent to it from onEvent are handled
     * there.
     */
    private MyEventBusHandler myEventBusHandler;

    /**
     * Message.what codes that onEvent sets and MyEventBusHandler.handleMessage matches. Each must
     * stay unique for its push type to reach the right method.
     */
    private static final int COMMENT_MESSAGE_ID = 101;
    private static final int PERMISSONS_CHANGE_MESSAGE_ID = 102;
    private static final int ACCOUNT_STOP_MESSAGE_ID = 103;
    private static final int CUSTOMER_TRANSFER_MESSAGE_ID = 104;
    private static final int SYSTEM_MESSAGE_ID = 105;
    private static final int WORK_RECORD_AT_MESSAGE_ID = 106;
    private static final int CUSTOMER_SHARE_MESSAGE_ID = 107;
    private static final int CUSTOMER_CANCEL_SHARE_MESSAGE_ID = 108;
    private static final int COMMENT_AT_MESSAGE_ID = 109;
    private static final int COMMENT_REPLY_MESSAGE_ID = 110;

    private CardScanOperation cardScanOperation;

    /**
     * The count tasks currently in flight. setCount replaces them, and onDestroy cancels them.
     */
    private GetCustomerCountTask mGetCustomerCountTask;
    private GetDraftsCountTask _getDraftsCountTask;

    private ReceiveMessageBroadcastReciver broadcastReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the login first, before the layout is set or any view model exists.
        recordLoginModel = new RecordLoginModel(this);
        recordLoginModel.recordLogin();
        myEventBusHandler = new MyEventBusHandler(this);
        setContentView(R.layout.portal);
        // Injection must come before initView, which writes into checkInTitle and checkInSubTitle.
        // These are null until ButterKnife assigns them.
        ButterKnife.inject(this);
        initView();
        MobclickAgent.onEvent(this, "hone");

        // Each view model registers this activity as an observer. Their completion and failure
        // signals then reach the @AsUISignal methods below.
        tool = new PortalViewModel(this);
        tool.addObserver(this);
        privilegeViewModel = new PrivilegeViewModel(this);
        privilegeViewModel.addObserver(this);
        serverTimeViewModel = new ServerTimeViewModel(this);
        serverTimeViewModel.addObserver(this);
        // Built once and reused for every operation that shows progress.
        dialog = Utils.createProgressDialog(this, true);
        registSyncService();
        // Triggers a first cloud pull only for an account that has never synced.
        checkNeedSyncData();
        cardScanOperation = new CardScanOperation(this);

        upgradeViewModel = new UpgradeViewModel(PortalActivity.this);

        // Registers the onEvent and onEventMainThread methods of this class. onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);

        // Runs whatever tasks were queued before this activity started, such as the work-record or
        // customer-list tasks added by the push handlers before switchOrganization. The finally
        // block clears the queue even if a task throws, so no task runs twice.
        try {
            LoginSuccessTaskManager.getInstance().executeTasks();
        } finally {
            LoginSuccessTaskManager.getInstance().clearTasks();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RONGCLOUD_RECEIVE_MESSAGE);
        // The receiver is created only if not already present, then registered for the single
        // action above.
        if (broadcastReciver == null) {
            broadcastReciver = new ReceiveMessageBroadcastReciver();
        }
        registerReceiver(broadcastReciver, intentFilter);
    }


    private void checkNeedSyncData() {
        // Pull data from the cloud when nothing has been synced yet
        if (Application.getAccountPreferences().getLastSyncTime() == 0) {
            CspApplication.instance.pullDataFromCloud((Activity) this);
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {

        // Each signal source is tested on its own. A signal whose source matches none of these
        // types is ignored.
        if (signal.getSource() instanceof PrivilegeViewModel) {
            dialog.dismiss();
            Log.d(TAG, "check privilege:true");
            Log.d(TAG, "-->CompanyManager");
            startActivity(CompanyManager.class);
        }

        if (signal.getSource() instanceof PortalViewModel) {
            // For this view model the signal object is read as the finished function name. Only
            // "getMainInfo", compared case-insensitively, updates the badge, and a null response
            // leaves it unchanged.
            String funcName = (String) signal.getObject();
            Log.d(TAG, "FuncName:" + funcName);
            if (funcName.equalsIgnoreCase("getMainInfo")) {
                PortalRequest.Response response = tool.getResponse();
                if (response != null) {
                    int messageCount = Utils.toInt(response.count);
                    setMessageCount(messageCount);
                }
            }
        }

        if (signal.getSource() instanceof UpgradeViewModel) {
            // A forced upgrade sends the user back to EntranceActivity and closes the home screen.
            boolean needUpdate = UpgradeOperation.isForceUpgrade(PortalActivity.this);
            if (needUpdate) {
                startActivity(EntranceActivity.class);
                finish();
            }
        }

        if (signal.getSource() instanceof RecordDetailViewModel) {
            // This completes a loadRecord call started by a push handler. It opens the detail
            // screen with the loaded record id under "WorkRecordId", and does nothing if no record
            // was returned.
            WorkRecordV3 workRecordV3 = recordDetailViewModel.getRecord();
            if (workRecordV3 != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("WorkRecordId", workRecordV3.id);
                startActivity(RecordDetailActivity.class, bundle);
            }
        }

        // Completes getServerTimeForCheckIn. The check-in screen is given the server time rather
        // than the device clock.
        if (signal.getSource() instanceof ServerTimeViewModel) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Bundle bundle = new Bundle();
            bundle.putLong("checkin_time", serverTimeViewModel.getServerTime());
            startActivity(CheckInActivity.class, bundle);
        }

    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        // The progress dialog is dismissed for every failure, whichever view model sent it, before
        // the source-specific alert is shown.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (signal.getSource() instanceof PrivilegeViewModel) {
            Log.d(TAG, "check privilege:false");
            alert(privilegeViewModel.getErrorMessage());
        }

        if (signal.getSource() instanceof RecordDetailViewModel) {
            alert(recordDetailViewModel.getErrorMessage());
        }

        if (signal.getSource() instanceof ServerTimeViewModel) {
            alert(serverTimeViewModel.getNetworkTip());
        }
    }

    /**
     * Created and observed in initView. The push handlers use it to load a work record by id.
     */
    private RecordDetailViewModel recordDetailViewModel;

    /**
     * The badge adds one extra unread item until the ENTER_HELP flag is set. For example, with the
     * flag unset, count 5 shows "6", and count 0 shows "1". With the flag set, count 0 hides the
     * badge and count 120 shows "99+".
     */
    private void setMessageCount(int count) {
        boolean hasHelp = Application.getAccountPreferences().getBoolean("ENTER_HELP");
        int msgCount = 0;
        if (!hasHelp) {
            msgCount = count + 1;
        } else {
            msgCount = count;
        }

        if (msgCount == 0) {
            mMessageCount.setText("0");
            message_count_Layout.setVisibility(View.INVISIBLE);
        } else {
            message_count_Layout.setVisibility(View.VISIBLE);
            if (msgCount > 99) {
                mMessageCount.setText("99+");
            } else {
                mMessageCount.setText(msgCount + "");
            }

        }

    }

    /**
     * Creates the record-detail view model here rather than in onCreate, so it exists before any
     * push message can call loadRecord.
     */
    private void initView() {
        customerCount = (TextView) findViewById(R.id.portal_customer_count);
        recordCount = (TextView) findViewById(R.id.portal_record_count);
        draftsCountView = (TextView) findViewById(R.id.draftsCountView);
        recordDetailViewModel = new RecordDetailViewModel(this);
        recordDetailViewModel.addObserver(this);

        // Depends on the injected views, so this method must run after ButterKnife.inject.
        checkInTitle.setText(getString(R.string.check_in_title_boss));
        checkInSubTitle.setText(getString(R.string.check_in_sub_title_boss));
    }

    /**
     * Receives clicks from all eight views the injector wires up, and branches on the id of the
     * clicked view.
     */
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.new_record_view:
                popupAddItemDialog();
                break;

            case R.id.goMyInfo:
                MobclickAgent.onEvent(this, "home-personal");
                startActivity(MyActivity.class);
                break;
            case R.id.message_view:
                // Clears the static push message counter before opening the message list.
                XmppService.pushMsgCount = 0;
                startActivity(MessageListActivity.class);
                break;
            case R.id.gocustomer:
                startActivity(CustomerManagerActivity.class);
                MobclickAgent.onEvent(this, "home-customer");
                break;
            case R.id.gorecord:
                MobclickAgent.onEvent(this, "home-record");
                startActivity(WorkRecordManagerActivity.class);
                break;
            case R.id.go_todo:
                startActivity(TodoActivity.class);
                break;

            case R.id.check_in_view:
                startActivity(CheckInListActivity.class);
                break;
            case R.id.goDrafts:
                startActivity(DraftActivity.class);
                break;
        }
    }

    /**
     * Logs out through LoginService when one is registered, clears the stored token so the
     * entrance screen starts without a session, then closes this screen.
     */
    private void quit() {
        LoginService loginService = Application.getService(LoginService.class);
        if (loginService != null) {
            loginService.logout();
        }

        Application.getAccountPreferences().setToken("");
        Bundle bundle = new Bundle();
        startActivity(EntranceActivity.class, bundle);
        finish();
    }

    /**
     * The progress dialog is shown here. doSignalFinished or doSignalFailed dismisses it when the
     * privilege check reports back.
     */
    private void goUserManager() {
        dialog.show();
        privilegeViewModel.getLoginPrivilege();
    }

    @Override
    protected void onPause() {
        // Ends the analytics page that postInitialize starts on each resume.
        super.onPause();
        MobclickAgent.onPageEnd("Portal");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed first so it does not stay attached to the window of a destroyed
        // activity. Then the count tasks are cancelled, so they skip their view updates in
        // onPostExecute.
        dismissPopupDialog();

        if (mGetCustomerCountTask != null) {
            mGetCustomerCountTask.cancel(true);
            mGetCustomerCountTask = null;
        }

        if (_getDraftsCountTask != null) {
            _getDraftsCountTask.cancel(true);
            _getDraftsCountTask = null;
        }

        if (broadcastReciver != null) {
            unregisterReceiver(broadcastReciver);
        }
        // Unregistering stops EventBus from calling methods on this finished instance.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    //点击两次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses close the app. For example, a press at 10000 ms shows the hint and
        // stores 10000, and a press at 11500 ms is within 2000 ms, so closeApp runs. A press at
        // 12500 ms would have shown the hint again.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            if (curTime - exitTime > 2000) {
                String msg = getResources().getString(R.string.exit_msg);
                alert(msg);
                exitTime = System.currentTimeMillis();
            } else {
                Log.d(TAG, "close app");
                closeApp();
            }
            // Back presses are consumed in both branches, so the default back handling never
            // finishes this activity.
            result = true;

        } else {
            // Keys other than a back key-down go to the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * postInitialize runs on every resume, not just once, so returning from another screen
     * refreshes the counts and re-checks the upgrade.
     */
    @Override
    public void onResume() {
        super.onResume();
        postInitialize();
        refreshActivityTheme();
    }

    private void postInitialize() {
        // With a forced upgrade the token is cleared before going to the entrance screen, so the
        // user has to sign in again after upgrading. Otherwise a normal upgrade check runs, and
        // any exception from it is only printed.
        boolean needUpdate = UpgradeOperation.isForceUpgrade(PortalActivity.this);
        if (needUpdate) {
            Application.getAccountPreferences().setToken("");
            startActivity(EntranceActivity.class);
            finish();
        } else {
            try {
                UpgradeOperation.checkUpgrade(this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The view-model upgrade check runs in both branches, even after finish was requested.
        upgradeViewModel.checkUpgrade();
        setCount();
        MobclickAgent.onPageStart("Portal");
        MobclickAgent.onResume(this);
    }

    /**
     * 设置待办任务统计信息
     */
    private void setTodoCount() {
        // These three counts are read directly on the calling thread, unlike the customer and
        // draft counts, which run in AsyncTasks.
        long sum1 = Utils.getDb().countTodayTodos();
        long sum2 = Utils.getDb().countOverdueTodos();
        long sum3 = Utils.getDb().countUnfinishedTodos();

        // Each count is turned into a string before formatting, so the resource's placeholders
        // receive strings.
        String info = String.format(getString(R.string.portal_todo_count_info), sum1 + "", sum2 + "", sum3 + "");
        mTodoInfo.setText(info);
    }

    /**
     * 设置客户、工作记录等统计信息
     */
    private void setCount() {
        // Any earlier task is cancelled before its replacement starts. Because onPostExecute
        // checks isCancelled, only the newest result is shown when refreshes overlap.
        if (mGetCustomerCountTask != null) {
            mGetCustomerCountTask.cancel(true);
        }
        mGetCustomerCountTask = new GetCustomerCountTask(customerCount);
        mGetCustomerCountTask.execute();

        if (_getDraftsCountTask != null) {
            _getDraftsCountTask.cancel(true);
        }
        _getDraftsCountTask = new GetDraftsCountTask(draftsCountView);
        _getDraftsCountTask.execute();

        // The record line always shows this fixed greeting, not a count.
        recordCount.setText("又是辛勤的一天，加油哦！");
        String companyNameString = Application.getAccountPreferences().getOrgName();

        // TextUtils.isEmpty covers both null and "", so an account without an organization name
        // shows the placeholder.
        if (TextUtils.isEmpty(companyNameString)) {
            companyNameString = "【未命名企业】";
        }
        companyName.setText(companyNameString);

        setTodoCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult->requestCode:" + requestCode + "resultCode:" + resultCode);
        // Only successful results are handled. Request code 10001 reads the camera picture path
        // that was saved to Preferences and passes it to the card-scan screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Photo taken for card scanning
                case 10001: {
                    String tempCameraPic = Preferences.getInstance(PortalActivity.this).getTempCameraPic();
                    gotoCardScan(tempCameraPic);
                    break;
                }
            }
        }
    }

    /**
     * The photo is passed by file name under the key "fileName", not as image data.
     */
    private void gotoCardScan(String fileName) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        startActivity(CardScanManagerActivity.class, bundle);
    }

    /**
     * Closes the home screen on the main thread when a logout event is posted.
     */
    public void onEventMainThread(BaseSaveModel.UserLogoutEvent evt) {
        Log.v("jdoe", "portail user logou");
        finish();
    }

    /**
     * Handles database-upgrade progress and sync completion on the main thread. The upgrade checks
     * and the sync check are separate if statements, but each event name matches only one of them.
     */
    public void onEventMainThread(final Event event) {
        if (event != null) {
            String eventName = event.getName();
            if (eventName != null) {
                if (eventName.equalsIgnoreCase("Event.upgradedatabse")) {
                    showUpgradeDataBaseDialog();
                } else if (eventName.equalsIgnoreCase("Event.upgradeComplete")) {
                    hideUpgradeDataBaseDialog();
                }

                if (eventName.equalsIgnoreCase("Event.syncLoadComplete")) {
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                    }
                    // After the first sync finishes, the counts and upgrade check are refreshed
                    // without waiting for the next resume.
                    postInitialize();
                }
            }
        }
    }

    /**
     * Builds a new non-cancelable, untitled dialog with a transparent background each time it is
     * shown. Any exception while building or showing it is printed, not thrown.
     */
    private void showUpgradeDataBaseDialog() {
        try {
            upgradeDialog = new Dialog(this);
            upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upgradeDialog.setContentView(R.layout.upgrade_database_dialog);
            upgradeDialog.setCancelable(false);
            Window gmWindow = upgradeDialog.getWindow();
            gmWindow.setBackgroundDrawableResource(android.R.color.transparent);
            gmWindow.setGravity(24);
            upgradeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses only the dialog held in upgradeDialog. An exception is printed, not thrown.
     */
    private void hideUpgradeDataBaseDialog() {
        try {
            if (upgradeDialog != null) {
                upgradeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested Handler with only a weak reference to the activity, so queued messages do
     * not keep a finished activity alive. Each handle method gets the activity from the reference
     * and acts on it.
     */
    private static class MyEventBusHandler extends Handler {
        private WeakReference<PortalActivity> portalActivityWeakReference;

        MyEventBusHandler(PortalActivity activity) {
            portalActivityWeakReference = new WeakReference<PortalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dispatches on what to one method per push type. An unknown code falls through and
            // does nothing.
            if (msg.what == COMMENT_MESSAGE_ID) {
                handleWorkRecordCommentIMMessage(msg);
            } else if (msg.what == PERMISSONS_CHANGE_MESSAGE_ID) {
                handlePermissionsChangeIMMessage(msg);
            } else if (msg.what == ACCOUNT_STOP_MESSAGE_ID) {
                handleAccountStopIMMessage(msg);
            } else if (msg.what == CUSTOMER_TRANSFER_MESSAGE_ID) {
                handleCustomerTransferIMMessage(msg);
            } else if (msg.what == SYSTEM_MESSAGE_ID) {
                handleSystemIMMessage(msg);
            } else if (msg.what == WORK_RECORD_AT_MESSAGE_ID) {
                handleWorkRecordAtIMMessage(msg);
            } else if (msg.what == CUSTOMER_SHARE_MESSAGE_ID) {
                handleCustomerShareIMMessage(msg);
            } else if (msg.what == CUSTOMER_CANCEL_SHARE_MESSAGE_ID) {
                handleCustomerCancleShareIMMessage(msg);
            } else if (msg.what == COMMENT_AT_MESSAGE_ID) {
                handleWorkRecordCommentAtIMMessage(msg);
            } else if (msg.what == COMMENT_REPLY_MESSAGE_ID) {
                handleWorkRecordCommentReplyIMMessage(msg);
            }
        }

        // 评论的消息
        private void handleWorkRecordCommentIMMessage(Message msg) {
            Object obj = msg.obj;
            // The activity is taken from the weak reference, not held by the handler.
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushCommentItem) {
                PushCommentItem pushCommentItem = (PushCommentItem) obj;

                // A payload of the wrong type, or one with no extrasItem, is ignored.
                if (pushCommentItem.extrasItem != null) {
                    final String orgId = pushCommentItem.extrasItem.orgId;
                    final long workRecordId = pushCommentItem.commentExtrasItem.workRecordId;

                    // When the comment belongs to the current organization, the record is loaded
                    // directly. doSignalFinished then opens RecordDetailActivity and
                    // doSignalFailed shows the error.
                    if (orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        portalActivity.dialog.show();
                        portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                    } else {
                        // For another organization, the user is asked to switch first. The prompt
                        // names the organization when orgName is present, and uses generic wording
                        // otherwise.
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        String orgName = pushCommentItem.extrasItem.orgName;
                        if (orgName != null && orgName.length() > 0) {
                            alertDialog.setMessage(pushCommentItem.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName));
                        } else {
                            alertDialog.setMessage(pushCommentItem.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
                        }
                        alertDialog.setOkText("切换");
                        alertDialog.setCancelText("不切换");
                        alertDialog.setCancelable(true);
                        // Confirming switches organization, then shows progress and loads the
                        // record. Cancelling only closes the prompt.
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
                            @Override
                            public void OkClick() {
                                alertDialog.dismiss();
                                Utils.switchOrganization(portalActivity, orgId);
                                portalActivity.dialog.show();
                                portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                            }
                        });

                        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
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
         * A permission change in the current organization clears all local data, shows a
         * non-cancelable notice, and resyncs. A change in another organization only shows the
         * notice.
         */
        private void handlePermissionsChangeIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushPermissionsChangeItem) {
                PushPermissionsChangeItem imPermissionsChangeOrShareItem = (PushPermissionsChangeItem) obj;

                if (imPermissionsChangeOrShareItem.extrasItem != null) {
                    // The data is cleared before the dialog appears, so it is gone even if the
                    // user never presses OK.
                    if (imPermissionsChangeOrShareItem.extrasItem.orgId.equals(Application.getAccountPreferences().getOrgId())) {

                        // 权限变了，清空所有数据，并执行同步
                        Utils.clearAllData();

                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        alertDialog.setMessage(imPermissionsChangeOrShareItem.alert);
                        alertDialog.setOkText("确定");
                        alertDialog.setCancelable(false);
                        alertDialog.hideCancel();
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {

                            @Override
                            public void OkClick() {
                                // The full resync starts only after the user acknowledges the
                                // notice.
                                Sync.startSync(portalActivity, true);
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    } else {
                        // Another organization: the notice has one acknowledgement button and
                        // changes nothing.
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        alertDialog.setMessage(imPermissionsChangeOrShareItem.alert);
                        alertDialog.setOkText("知道了");
                        alertDialog.setCancelable(false);
                        alertDialog.hideCancel();
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {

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

        /**
         * An account stop in the current organization logs out at once and clears data, then sends
         * the user to login when they confirm. For another organization it only informs.
         */
        private void handleAccountStopIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushAccountStopItem) {

                PushAccountStopItem accountStopItem = (PushAccountStopItem) obj;

                if (accountStopItem.extrasItem != null) {
                    if (accountStopItem.extrasItem.orgId.equals(Application.getAccountPreferences().getOrgId())) {

                        // 停用了，清空所有数据，并退出当前登录用户
                        CspApplication.logout((Context) portalActivity, true);

                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        alertDialog.setMessage(accountStopItem.alert);
                        alertDialog.setOkText("确定");
                        alertDialog.setCancelable(false);
                        alertDialog.hideCancel();
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {

                            @Override
                            public void OkClick() {
                                alertDialog.dismiss();
                                // The restart to login happens only from the OK button. Because
                                // the dialog is non-cancelable, that button is the only way to
                                // dismiss it.
                                CspApplication.instance.restartToLogin();
                            }
                        });

                        alertDialog.show();
                    } else {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        alertDialog.setMessage(accountStopItem.alert);
                        alertDialog.setOkText("知道了");
                        alertDialog.setCancelable(false);
                        alertDialog.hideCancel();
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {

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

        /**
         * A notice is shown only when the transfer is for another organization. A transfer in the
         * current organization shows nothing here.
         */
        private void handleCustomerTransferIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushCustomerTransferItem) {
                PushCustomerTransferItem pushCustomerTransferItem = (PushCustomerTransferItem) obj;

                if (pushCustomerTransferItem.extrasItem != null) {
                    if (!pushCustomerTransferItem.extrasItem.orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        alertDialog.setMessage(pushCustomerTransferItem.alert);
                        alertDialog.setOkText("知道了");
                        alertDialog.setCancelable(false);
                        alertDialog.hideCancel();
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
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

        /**
         * System messages are accepted and ignored.
         */
        private void handleSystemIMMessage(Message msg) {
        }

        /**
         * Like the comment handler, but for another organization the record is opened through a
         * queued task rather than a direct load.
         */
        private void handleWorkRecordAtIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushWorkRecordAtItem) {
                PushWorkRecordAtItem pushWorkRecordAtItem = (PushWorkRecordAtItem) obj;

                if (pushWorkRecordAtItem.extrasItem != null) {
                    final String orgId = pushWorkRecordAtItem.extrasItem.orgId;
                    final long workRecordId = pushWorkRecordAtItem.workRecordAtExtraItem.workRecordId;

                    if (orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        portalActivity.dialog.show();
                        portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                    } else {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        String orgName = pushWorkRecordAtItem.extrasItem.orgName;
                        if (orgName != null && orgName.length() > 0) {
                            alertDialog.setMessage(pushWorkRecordAtItem.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName));
                        } else {
                            alertDialog.setMessage(pushWorkRecordAtItem.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
                        }
                        alertDialog.setOkText("切换");
                        alertDialog.setCancelText("不切换");
                        alertDialog.setCancelable(true);
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
                            @Override
                            public void OkClick() {
                                alertDialog.dismiss();
                                portalActivity.dialog.show();
                                // The detail task is queued before the organization is switched.
                                // LoginSuccessTaskManager.executeTasks, called in onCreate, runs
                                // it and then clears it.
                                GoWorkRecordDetailTask goWorkRecordDetailTask = new GoWorkRecordDetailTask(portalActivity, workRecordId, true);
                                LoginSuccessTaskManager.getInstance().addTask(goWorkRecordDetailTask);
                                Utils.switchOrganization(portalActivity, orgId);
                            }
                        });
                        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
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
         * In the current organization only the progress dialog is shown. In another organization,
         * confirming queues a customer-list task and switches organization.
         */
        private void handleCustomerShareIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushCustomerShareItem) {
                PushCustomerShareItem pushCustomerShareItem = (PushCustomerShareItem) obj;

                if (pushCustomerShareItem.extrasItem != null) {
                    final String orgId = pushCustomerShareItem.extrasItem.orgId;

                    if (orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        portalActivity.dialog.show();
                    } else {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        String orgName = pushCustomerShareItem.extrasItem.orgName;
                        if (orgName != null && orgName.length() > 0) {
                            alertDialog.setMessage(pushCustomerShareItem.alert + "\n\n" + String.format("亲，查看客户列表需要切换到【%s】，是否切换？", orgName));
                        } else {
                            alertDialog.setMessage(pushCustomerShareItem.alert + "\n\n亲，查看客户列表需要切换企业，是否切换？");
                        }
                        alertDialog.setOkText("切换");
                        alertDialog.setCancelText("不切换");
                        alertDialog.setCancelable(true);
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
                            @Override
                            public void OkClick() {
                                alertDialog.dismiss();
                                // Queued before switchOrganization so the customer list opens
                                // through the post-login task run.
                                GoCustomerListTask goCustomerListTask = new GoCustomerListTask(portalActivity, true);
                                LoginSuccessTaskManager.getInstance().addTask(goCustomerListTask);
                                Utils.switchOrganization(portalActivity, orgId);
                                portalActivity.dialog.show();
                            }
                        });
                        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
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
         * Like the transfer handler: a notice appears only for another organization.
         */
        private void handleCustomerCancleShareIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushCustomerCancelShareItem) {
                PushCustomerCancelShareItem pushCustomerCancelShareItem = (PushCustomerCancelShareItem) obj;

                if (pushCustomerCancelShareItem.extrasItem != null) {
                    if (!pushCustomerCancelShareItem.extrasItem.orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        alertDialog.setMessage(pushCustomerCancelShareItem.alert);
                        alertDialog.setOkText("知道了");
                        alertDialog.setCancelable(false);
                        alertDialog.hideCancel();
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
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

        /**
         * Same flow as the comment handler: load directly in the current organization, otherwise
         * prompt, switch and load.
         */
        private void handleWorkRecordCommentAtIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushCommentAtItem) {
                PushCommentAtItem pushCommentAtItem = (PushCommentAtItem) obj;

                if (pushCommentAtItem.extrasItem != null) {
                    final String orgId = pushCommentAtItem.extrasItem.orgId;
                    final long workRecordId = pushCommentAtItem.commentAtExtrasItem.workRecordId;

                    if (orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        portalActivity.dialog.show();
                        portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                    } else {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        String orgName = pushCommentAtItem.extrasItem.orgName;
                        if (orgName != null && orgName.length() > 0) {
                            alertDialog.setMessage(pushCommentAtItem.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName));
                        } else {
                            alertDialog.setMessage(pushCommentAtItem.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
                        }
                        alertDialog.setOkText("切换");
                        alertDialog.setCancelText("不切换");
                        alertDialog.setCancelable(true);
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
                            @Override
                            public void OkClick() {
                                alertDialog.dismiss();

                                Utils.switchOrganization(portalActivity, orgId);
                                portalActivity.dialog.show();
                                portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                            }
                        });
                        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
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
         * Same flow as the comment handler, reading the record id from the reply extras.
         */
        private void handleWorkRecordCommentReplyIMMessage(Message msg) {
            Object obj = msg.obj;
            final PortalActivity portalActivity = portalActivityWeakReference.get();

            if (obj != null && obj instanceof PushCommentReplyItem) {
                PushCommentReplyItem pushCommentReplyItem = (PushCommentReplyItem) obj;

                if (pushCommentReplyItem.extrasItem != null) {
                    final String orgId = pushCommentReplyItem.extrasItem.orgId;
                    final long workRecordId = pushCommentReplyItem.commentReplyExtrasItem.workRecordId;

                    if (orgId.equals(Application.getAccountPreferences().getOrgId())) {
                        portalActivity.dialog.show();
                        portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                    } else {
                        final CommAlertDialog alertDialog = new CommAlertDialog(portalActivity);
                        String orgName = pushCommentReplyItem.extrasItem.orgName;
                        if (orgName != null && orgName.length() > 0) {
                            alertDialog.setMessage(pushCommentReplyItem.alert + "\n\n" + String.format("亲，查看详情需要切换到【%s】，是否切换？", orgName));
                        } else {
                            alertDialog.setMessage(pushCommentReplyItem.alert + "\n\n亲，查看详情需要切换企业，是否切换？");
                        }
                        alertDialog.setOkText("切换");
                        alertDialog.setCancelText("不切换");
                        alertDialog.setCancelable(true);
                        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
                            @Override
                            public void OkClick() {
                                alertDialog.dismiss();
                                Utils.switchOrganization(portalActivity, orgId);
                                portalActivity.dialog.show();
                                portalActivity.recordDetailViewModel.loadRecord(workRecordId);
                            }
                        });
                        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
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
     * EventBus calls onEvent on the thread that posted the event. So the push types are not
     * handled here but wrapped in a Message with the payload and sent to myEventBusHandler on the
     * main thread.
     */
    public void onEvent(Event event) {
        if (event != null) {
            String eventName = event.getName();
            if (eventName != null) {
                // The incoming-push event matches this test but has no action.
                if (eventName.equals("Event.imPushIncoming")) {
                }

                if (eventName.equalsIgnoreCase("Event.ReTakePhoto")) {
                    // A retake request reopens the camera for card scanning.
                    cardScanOperation.openCamera(this);
                } else if (eventName.equalsIgnoreCase("Event.Quit")) {
                    // Upgrade dialogs are dismissed and state is cleaned up before quit logs out
                    // and leaves this screen.
                    UpgradeOperation.dismissDialogs();
                    Utils.cleanUpBeforeQuit();
                    quit();
                } else if (eventName.equals("Event.imWorkRecordComment")) {
                    // A comment event is forwarded only when its account id differs from the
                    // current organization id. Otherwise it is dropped without a message.
                    if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = COMMENT_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                } else if (eventName.equals("Event.imPermissionsChange")) {
                    // Permission-change and account-stop events are always forwarded. Their
                    // handlers decide by organization id.
                    Message message = myEventBusHandler.obtainMessage();
                    message.what = PERMISSONS_CHANGE_MESSAGE_ID;
                    message.obj = event.getPayload();
                    myEventBusHandler.sendMessage(message);  // 转到主线程处理
                } else if (eventName.equalsIgnoreCase("Event.imAccountStop")) {
                    Message message = myEventBusHandler.obtainMessage();
                    message.what = ACCOUNT_STOP_MESSAGE_ID;
                    message.obj = event.getPayload();
                    myEventBusHandler.sendMessage(message);  // 转到主线程处理
                } else if (eventName.equals("Event.imCustomerTransfer")) {
                    if (!eventName.equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = CUSTOMER_TRANSFER_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                } else if (eventName.equals("Event.imSystemNotification")) {
                    // System notifications are not handled
                } else if (eventName.equals("Event.imWorkRecordAt")) {
                    // The work-record mention, customer share, cancel share, comment mention and
                    // comment reply events below all use the same account-id test as comment
                    // events before forwarding.
                    if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = WORK_RECORD_AT_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                } else if (eventName.equals("Event.imCustomerShare")) {
                    if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = CUSTOMER_SHARE_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                } else if (eventName.equals("Event.imCustomerCancelShare")) {
                    if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = CUSTOMER_CANCEL_SHARE_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                } else if (eventName.equals("Event.imWorkRecordCommentAt")) {
                    if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = COMMENT_AT_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                } else if (eventName.equals("Event.imWorkRecordCommentReply")) {
                    if (!event.getAccountId().equals(Application.getAccountPreferences().getOrgId())) {
                        Message message = myEventBusHandler.obtainMessage();
                        message.what = COMMENT_REPLY_MESSAGE_ID;
                        message.obj = event.getPayload();
                        myEventBusHandler.sendMessage(message);  // 转到主线程处理
                    }
                }
            }
        }
    }

    private void registSyncService() {
        // Starts the sync through the SyncDataService singleton. It is called once from onCreate.
        SyncDataService.getInstance().sync();
    }


    /**
     * A local data change, a successful pull and the end of a sync load all rerun setCount on the
     * main thread.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent evt) {
        setCount();
    }

    public void onEventMainThread(SyncPullData.SyncPullDataSuccedEvent evt) {
        setCount();
    }

    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent evt) {
        setCount();
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
        // Redraws with the new theme without recreating the activity.
        refreshActivityTheme();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Every image and background is fetched by name from ThemeManager. It uses injected views, so
     * it only works after injection. It runs on each resume and on theme changes.
     */
    private void refreshActivityTheme() {
        goCustomer.setImageDrawable(ThemeManager.getInstance().getDrawable("index_bottomleft_customer.png"));
        goRecord.setImageDrawable(ThemeManager.getInstance().getDrawable("index_bottomleft_workrecords.png"));
        goTodo.setImageDrawable(ThemeManager.getInstance().getDrawable("index_bottomleft_todo.png"));

        goMyInfo.setImageDrawable(ThemeManager.getInstance().getDrawable("index_top_mine.png"));
        goMessage.setImageDrawable(ThemeManager.getInstance().getDrawable("index_top_Inform.png"));
        addRecord.setImageDrawable(ThemeManager.getInstance().getDrawable("index_top_create.png"));

        // The badge background is a stretchable nine-patch, so it grows with the width of the
        // "99+" text.
        message_count_Layout.setBackgroundDrawable(ThemeManager.getInstance().getDrawable("index_num_bg.9.png"));

        // The two top buttons get a selector built from two theme color keys, one of them a
        // highlight color.
        ThemeManager.getInstance().setViewBackgroundSelector(message_view, "public_titlebar_bgcolor", "index_top_highlight_bgcolor");
        ThemeManager.getInstance().setViewBackgroundSelector(new_record_view, "public_titlebar_bgcolor", "index_top_highlight_bgcolor");

        ThemeManager.getInstance().setViewBackgroundTexture(portal_bg, "index_topmenu_bg.png");
        portal_top_layout.setBackgroundColor(ThemeManager.getInstance().getColor("public_titlebar_bgcolor"));
        portal_top_edge_view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable("index_top_edge.9.png"));
    }

    /**
     * Counts customers off the main thread and writes the sentence into the view, which it holds
     * only weakly.
     */
    private class GetCustomerCountTask extends AsyncTask<Void, Void, Long> {
        WeakReference<TextView> countView;

        public GetCustomerCountTask(TextView countView) {
            this.countView = new WeakReference<TextView>(countView);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the database query does not block the UI.
            return Utils.getDb().countCustomers();
        }

        @Override
        protected void onPostExecute(Long result) {
            // The text is written only if the task was not cancelled and the view is still
            // reachable. A count of 0 shows the prompt to add a customer.
            if (!isCancelled() && countView != null && countView.get() != null) {
                if (result > 0) {
                    countView.get().setText(String.format("你有 %d 个客户", result));
                } else {
                    countView.get().setText("还没有客户呢，快去添加吧");
                }
            }
        }
    }

    /**
     * Counts unsynced drafts of five kinds off the main thread and shows either the total or a
     * sync hint.
     */
    private class GetDraftsCountTask extends AsyncTask<Void, Void, Long> {
        WeakReference<TextView> draftsCountView;

        public GetDraftsCountTask(TextView view) {
            this.draftsCountView = new WeakReference<TextView>(view);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // The five kinds of drafts are summed. For example, 2 customer drafts and 1 comment
            // draft give 3, shown as "您还有 3 条数据未同步".
            long count = Utils.getDb().countCustomerDrafts() + Utils.getDb().countWorkRecordDrafts() + Utils.getDb().countTodoDrafts() + Utils.getDb().countCheckInDrafts() + Utils.getDb().countCommentDrafts();
            return count;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (!isCancelled() && draftsCountView != null && draftsCountView.get() != null) {
                if (result > 0) {
                    draftsCountView.get().setText(String.format("您还有 %d 条数据未同步", result));
                } else {
                    draftsCountView.get().setText("同步离线添加的数据");
                }
            }
        }
    }

    /**
     * 上班签到
     */
    private void getServerTimeForCheckIn() {
        // The progress dialog stays until the server-time signal arrives. Success opens check-in,
        // and failure shows the network tip.
        dialog.show();
        serverTimeViewModel.fetchServerTime();
    }

    /**
     * Inflates the quick-add menu and gives each entry a listener. Four entries close the popup
     * before acting, while card scan does not.
     */
    private void popupAddItemDialog() {
        LinearLayout popuView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_item_dialog, null);
        popuView.findViewById(R.id.addCustomerView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupDialog();
                startActivity(CustomerAddActivity.class);
            }
        });

        popuView.findViewById(R.id.addWorkRecordView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupDialog();
                startActivity(WorkRecordAddActivity.class);
                MobclickAgent.onEvent(PortalActivity.this, "home-record-add");
            }
        });

        popuView.findViewById(R.id.addTodoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupDialog();
                MobclickAgent.onEvent(PortalActivity.this, "add-do");
                startActivity(TodoNewActivity.class);
            }
        });
        // Check-in fetches the server time first, and does not open CheckInActivity directly.
        popuView.findViewById(R.id.addRegistrationView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupDialog();
                MobclickAgent.onEvent(PortalActivity.this, "checkins-add");
                getServerTimeForCheckIn();
            }
        });

        popuView.findViewById(R.id.goto_scanCard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(PortalActivity.this, "home-scancard");
                AccountPreferences preferences = Application.getAccountPreferences();
                // The first card scan shows the introduction and clears the flag. Later scans
                // start scanning directly.
                if (preferences.isFirstCardScan()) {
                    preferences.setFirstCardScan(false);
                    startActivity(CardScanIntroductionActivity.class);
                } else {
                    cardScanOperation.startCardScan(PortalActivity.this);
                }
            }
        });

        ImageView closeBtn = (ImageView) popuView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupDialog();
            }
        });

        final Window window = this.getWindow();
        // A window is built only when none is held. dismissPopupDialog always clears the field, so
        // after a dismissal the next call wraps the view inflated in this call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            // PopupWindow needs a background drawable to close on outside touches, which
            // setOutsideTouchable relies on.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            // Restores full opacity on every dismissal, so the dimming set below never outlasts
            // the popup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = window.getAttributes();

                    params.alpha = 1f;
                    window.setAttributes(params);
                }
            });

        }

        // The activity window is dimmed to 40% opacity while the popup is shown.
        WindowManager.LayoutParams params = window.getAttributes();
        //当弹出Popout window时，背景变半透明
        params.alpha = 0.4f;
        window.setAttributes(params);
        // The popup is anchored to portal_layout, centred horizontally at the top with a vertical
        // offset.
        popupWindow.showAtLocation(portal_layout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 130);
    }

    /**
     * The field is cleared even when the popup was not showing. The next popupAddItemDialog call
     * then builds a new window.
     */
    private void dismissPopupDialog() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private void popupWelcomeDialog() {
    }

    /**
     * Any touch that reaches the activity closes the popup before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissPopupDialog();

        return super.onTouchEvent(event);
    }
}
