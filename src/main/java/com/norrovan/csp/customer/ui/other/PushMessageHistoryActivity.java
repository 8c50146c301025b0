/*
 * Shows the team message history list below two fixed header cards, and opens screens or a
 * customer-service chat from it. onCreate reads the launch extras, clears the stored push count,
 * builds the views and asks PushMessageHistoryListViewModel for the first page. The model answers
 * through the FINISHED and FAILED UI signals, and both hand its payloads to the adapter. EventBus
 * carries events both ways: an incoming new-push event reloads the list, while clearing and item
 * taps post events for other screens. A tapped item's Payload.command picks the action, and the
 * online-service button runs a token request and connect sequence guarded by a retry counter.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.RongCloudEvent;
import com.norrovan.csp.customer.adapter.PushMessageHistoryAdapter;
import com.norrovan.csp.customer.data.Payload;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.FirstPageMessageManager;
import com.norrovan.csp.customer.model.PushMessageHistoryListViewModel;
import com.norrovan.csp.customer.service.KefuService;
import com.norrovan.csp.customer.ui.ActivityManger;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.OnlineHelpActivity;
import com.norrovan.csp.customer.ui.SetWorkTimeActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.ui.WebViewActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.concurrent.atomic.AtomicInteger;

public class PushMessageHistoryActivity extends BaseActivity {

    /**
     * Key under which the unread push count is kept in Application storage; clearPushCount writes
     * 0 to it.
     */
    public static final String PUSH_MESSAGE_COUNT = "pushMessageCount";

    /**
     * Package-visible, not private, so the view injector can assign these views during
     * ButterKnife.inject.
     */
    ListView listView;

    RelativeLayout body;
    //titles
    CustomerTitleTextView commonEditTitle;

    CustomerTitleBackButton commonEditLeftBtn;

    CustomerTitleSaveTextView commonEditRightBtn;

    private Dialog dialog;


    // 该页面是为了显示历史消息的列表信息的
    private PushMessageHistoryAdapter adapter;

    private PushMessageHistoryListViewModel pushMessageHistoryListViewModel;

    /**
     * Counts reconnect attempts after the chat server rejects a token. onlineKefu resets it to 0,
     * and gotoCustomerServiceActivity gives up once it reaches 2.
     */
    private AtomicInteger tryGetRongcloudToken = new AtomicInteger();
    // 是否点通知栏进入
    boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_message_history_main);
        // Must run before initView, which uses the injected fields.
        ButterKnife.inject(this);
        // 注册
        EventBus.getDefault().register(this);

        getData();

        // Also called from onResume, so a first launch clears the count twice and posts the clear
        // event twice.
        clearPushCount();

        initView();
        // Must follow initView, because loadData uses the view model created there and the
        // completion signal writes into the adapter made there.
        loadData();
    }

    private void getData() {
        // Extras are null when the activity is started without any; fromPush then stays false.
        Bundle intent = getIntent().getExtras();
        if (null != intent) {
            fromPush = intent.getBoolean("fromPush");
            if (fromPush) {
                Log.d("fromPush", "点通知栏进入");
                MobclickAgent.onEvent(this,"open-push-message");
            }
        }
    }

    private void clearPushCount() {
        // Resets the stored count, drops the first-page entry keyed "group", and posts an event so
        // other EventBus subscribers learn the count was cleared.
        Application.getInstance().putInt(PUSH_MESSAGE_COUNT, 0);

        FirstPageMessageManager.getInstance().removeMessage("group");

        EventBus.getDefault().post(new Event("Event.clearPushMessage"));
    }

    // 收到广播消息重新加载新数据
    public void onEventMainThread(Event event) {
        // EventBus delivers this on the main thread because of the onEventMainThread name. The
        // name match ignores case, and any other event is ignored.
        if (null != event) {
            String name = event.getName();
            if (null != name && name.equalsIgnoreCase("Event.geTuiNewPushMessage")) {
                loadData();
            }
        }
    }

    private void initView() {
        // The view model reports back through the @AsUISignal methods below, which is why this
        // activity registers as its observer.
        pushMessageHistoryListViewModel = new PushMessageHistoryListViewModel(this);
        pushMessageHistoryListViewModel.addObserver(this);
        // Created once here and reused by every customer-service attempt; dismissDialog hides it.
        dialog = Utils.createLoadingDialog(this, true);

        // Header views are added before setAdapter, which older ListView versions require. The
        // group card comes first, and the share card, shown only to managers, comes second.
        addGroupCard();

        if (Application.getInstance().isManager()) {
            addShareCard();
        }

        adapter = new PushMessageHistoryAdapter(this);
        listView.setAdapter(adapter);
        // 传递滚动信息
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        commonEditTitle.setText("管家团队");

        commonEditRightBtn.setText("在线客服");

        // 点击返回
        commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commonEditRightBtn.setVisibility(View.VISIBLE);
        commonEditRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onlineKefu();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With header views the list wraps the adapter, so getItem maps the position past
                // the headers. A header position yields null data, which the null check skips.
                Payload payload = (Payload) parent.getAdapter().getItem(position);

                if (payload != null) {
                    doAction(payload);
                }
            }
        });
    }

    private void addGroupCard() {// 引用卡片

        View view = LayoutInflater.from(this).inflate(R.layout.app_help, null);
        TextView createTime = (TextView) view.findViewById(R.id.txtTime);
        // The card's time is the stored start_app_time string, parsed and reformatted by Utils.
        createTime.setText(Utils.formatTime(Utils.parseTime(Application.getInstance().getString("start_app_time"))));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(OnlineHelpActivity.class);
            }
        });
        listView.addHeaderView(view);

    }

    private void addShareCard() {// 引用卡片

        View view = LayoutInflater.from(this).inflate(R.layout.app_invite, null);
        TextView createTime = (TextView) view.findViewById(R.id.txtTime);
        createTime.setText(Utils.formatTime(Utils.parseTime(Application.getInstance().getString("start_app_time"))));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(PushMessageHistoryActivity.this,"click-customer-team-novice-guide");
                // Opens the guide page in WebViewActivity, with the invite text as its content.
                startWebViewActivity("邀请小伙伴", "http://crm.example/mobilePage/guide", getString(R.string.app_invite_content));
            }
        });
        listView.addHeaderView(view);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears again on every return to the screen, not only at creation.
        clearPushCount();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no EventBus delivery reaches the activity while it
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void onlineKefu() {
        // The handler is bound to the calling thread's looper, here the main thread, so the
        // attempt runs after the click returns. Resetting the counter gives each tap a fresh set
        // of retries.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                tryGetRongcloudToken.set(0);
                gotoCustomerServiceActivity();
            }
        });
    }

    private void dismissDialog(){
        // Any exception from dismiss is swallowed, so every exit path below can call this without
        // checking the dialog's state.
        try {
            dialog.dismiss();
        }catch (Exception ex){}
    }

    private void gotoCustomerServiceActivity(){
        // No network fails at once, before the retry cap is checked. Both early exits hide the
        // dialog in case a retry left it showing.
        if(!isNetWorkOk()){
            dismissDialog();
            alert(getString(R.string.no_net_error));
            return;
        }

        // Trace: a tap sets 0 and connects. A TOKEN_INCORRECT raises it to 1 and connects again. A
        // second one raises it to 2, and this check then stops with the unavailable message, so at
        // most two connects run per tap.
        if( tryGetRongcloudToken.get() >= 2){

            dismissDialog();
            alert(getString(R.string.msg_kefu_service_notavaiable));
            return;
        }

        dialog.show();

        // RongCloud is initialized lazily, only if not yet done, before the token request.
        if(!KefuService.isInitialized()){
            KefuService.initRongCloud(this);
        }

        KefuService.requestKefuToken(new KefuService.Completion() {
            @Override
            public void callback(final String accessToken, String extra) {
                // The rest is posted to the main looper, so the UI calls and the delayed steps
                // below, which reuse this handler, all run on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null token ends the attempt with the unavailable message.
                        if(!TextUtils.isEmpty(accessToken)){
                            try {
                                RongIM.connect(accessToken, new RongIMClient.ConnectCallback() {

                                    @Override
                                    public void onSuccess(String s) {
                                        // Listeners are registered once connected. The chat opens
                                        // one second later, with the dialog dismissed just before.
                                        RongCloudEvent.getInstance().registerListeners();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                RongIM.getInstance().startCustomerServiceChat(PushMessageHistoryActivity.this, getString(R.string.CUSTOMER_SERVICE), "在线客服");
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ConnectCallback.ErrorCode e) {
                                        // Only a rejected token is retried. The stored
                                        // kRongCloudToken flag is set false, and one second later
                                        // the counter is raised and the whole sequence restarts.
                                        // The dialog stays shown meanwhile, and the return skips
                                        // the failure message.
                                        if (e == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT) {
                                            Application.getInstance().putBoolean("kRongCloudToken", false);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int count = tryGetRongcloudToken.get();
                                                    tryGetRongcloudToken.set(count + 1);

                                                    gotoCustomerServiceActivity();
                                                }
                                            }, 1000);
                                            return;
                                        }

                                        // Any other connect error ends the attempt without a
                                        // retry.
                                        dismissDialog();
                                        Utils.showMessage(PushMessageHistoryActivity.this, getString(R.string.msg_kefu_service_notavaiable));
                                    }
                                });
                            } catch (Exception e) {
                                // An exception thrown by connect is handled like a failed
                                // connection.
                                e.printStackTrace();
                                dismissDialog();
                                Utils.showMessage(PushMessageHistoryActivity.this, getString(R.string.msg_kefu_service_notavaiable));

                            }
                        }else{
                            dismissDialog();
                            Utils.showMessage(PushMessageHistoryActivity.this, getString(R.string.msg_kefu_service_notavaiable));
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据 payload.command 执行对应的操作
     */
    private void doAction(Payload payload) {
        // Commands match without regard to case. An empty or unrecognized command shows the same
        // format-error alert.
        if (TextUtils.isEmpty(payload.command)) {
            alert("数据格式错误");
        } else if (payload.command.equalsIgnoreCase("openInvite")) {

            // Inviting is limited to managers; others get an alert.
            if (Application.getInstance().isManager()) {
                Utils.openInvite(this);
            } else {
                alert("只有管理员才可以邀请哦！");
            }

        } else if (payload.command.equalsIgnoreCase("openAppGuide")) {

            MobclickAgent.onEvent(this,"click-customer-team-introduction");
            startActivity(OnlineHelpActivity.class);

        } else if (payload.command.equalsIgnoreCase("openCheckInSetting")) {
            // The click is logged before the manager and network checks, so refused attempts are
            // counted too.
            MobclickAgent.onEvent(this,"click-customer-team-time-setting");
            if (Application.getInstance().isManager()) {
                if (Utils.isNetworkAvailable(this)) {
                    startActivity(SetWorkTimeActivity.class);
                } else {
                    alert("设置上下班签到时间只能在联网环境下处理哦！");
                }
            } else {
                alert("只有管理员才可以设置哦！");
            }

        } else if (payload.command.equalsIgnoreCase("openRecordList")) {//工作记录
            MobclickAgent.onEvent(this,"click-customer-team-record-list");
            // This command and the three like it below (customer list, my page, add-customer menu)
            // navigate by posting a named event and then calling
            // ActivityManger.closeOtherActivity, not by starting an activity. Of these, only
            // openAddCustomerMenu logs no analytics event.
            Event event = new Event("Event.gotoRecordList");
            EventBus.getDefault().post(event);
            ActivityManger.getInstance().closeOtherActivity();
        } else if (payload.command.equalsIgnoreCase("openCustomerList")) {
            MobclickAgent.onEvent(this,"click-customer-team-customer-list");
            Event event = new Event("Event.gotoCustomerList");
            EventBus.getDefault().post(event);
            ActivityManger.getInstance().closeOtherActivity();
        } else if (payload.command.equalsIgnoreCase("openMy")) {
            MobclickAgent.onEvent(this,"click-customer-team-openMy");
            Event event = new Event("Event.gotoMy");
            EventBus.getDefault().post(event);
            ActivityManger.getInstance().closeOtherActivity();
        } else if (payload.command.equalsIgnoreCase("openAddTodo")) {
            MobclickAgent.onEvent(this,"click-customer-team-add-todo");
            startActivity(TodoNewActivity.class);
        } else if (payload.command.equalsIgnoreCase("openAddCustomerMenu")) {
            Event event = new Event("Event.gotoCustomerAndShowMenu");
            EventBus.getDefault().post(event);
            ActivityManger.getInstance().closeOtherActivity();
        } else if (payload.command.equalsIgnoreCase("openUrl")) {
            MobclickAgent.onEvent(this,"click-customer-team-openUrl");
            // Title, URL and content are taken from the payload and passed on as given.
            startWebViewActivity(payload.title, payload.url, payload.content);

        }else if (payload.command.equalsIgnoreCase("openAddRecord")) {//添加记录
            MobclickAgent.onEvent(this,"click-customer-team-add-record");

            startActivity(WorkRecordAddActivity.class);
        }
        else {
            alert("数据格式错误");
        }
    }

    /**
     * @param pageTitle title文字
     * @param pageUrl 需要跳去的页面链接
     * @param content 简介
     */
    private void startWebViewActivity(String pageTitle, String pageUrl, String content) {
        Intent intent = new Intent();

        intent.setClass(this, WebViewActivity.class);
        // REORDER_TO_FRONT brings an already running WebViewActivity forward rather than stacking
        // a new one, and NO_ANIMATION skips the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("page_title", pageTitle);
        intent.putExtra("content", content);
        intent.putExtra("page_url", pageUrl);
        intent.putExtra("hide_right_button", false);

        startActivity(intent);
    }

    private void loadData() {
        // Only the first page is requested; the result arrives through onComplete or onFail.
        pushMessageHistoryListViewModel.firstPage();
    }


    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void onComplete(UISignal signal) {

        // Whatever payloads the view model holds are shown, on success and on failure alike.
        adapter.setPayloads(pushMessageHistoryListViewModel.getPayloads());
        gotoLast();
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void onFail(UISignal signal) {

        adapter.setPayloads(pushMessageHistoryListViewModel.getPayloads());
        gotoLast();
    }


    private void gotoLast() {

        // ALWAYS_SCROLL makes the list scroll to its bottom whenever the adapter's data changes,
        // so the last item is brought into view.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

}
