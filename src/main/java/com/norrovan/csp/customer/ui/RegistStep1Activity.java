/*
 * First registration screen: the user enters a phone number, requests an SMS code, then submits
 * the code for checking. getCode and doReg validate the input, show a shared loading dialog and
 * call RequestRegCodeViewModel.checkMobile or RegViewModel.checkCode. Both view models report back
 * through FINISHED and FAILED UI signals, which the handlers tell apart by their source. A
 * successful code request starts a countdown on the send button, driven by a Timer thread posting
 * to MyHandler on the main thread. A successful check opens RegistStep2Activity with the phone and
 * code.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.services.InvitationInfo;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.RegViewModel;
import com.norrovan.csp.customer.model.RequestRegCodeViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 新用户注册的界面
 */
public class RegistStep1Activity extends BaseActivity {

    private RegViewModel              regViewModel;

    private RequestRegCodeViewModel     requestRegCodeViewModel;

    /**
     * Created by startTimer and cancelled in stopTimer. Its task runs on the Timer's own thread,
     * so it only posts messages and never touches views.
     */
    private Timer mTimer;

    /**
     * Seconds shown on the send button; the handler shows the value and then decrements it, and
     * stopTimer puts it back to 60.
     */
    private int  count = 60;

    /**
     * One loading dialog serves both requests: it is shown before each call and dismissed in both
     * signal handlers.
     */
    private Dialog dialog;

    /**
     * These view fields are written directly by RegistStep1Activity$$ViewInjector, so they must
     * not be private.
     */
    TextView mCommonEditTitle;

    ImageView mCommonEditLeftBtn;

    TextView mCommonEditRightBtn;

    EditText mPhone;

    EditText mCode;

    Button mSendBtn;

    Button mNextBtn;

    CheckBox mAgrementCb;

    TextView mAgrementTv;

    LinearLayout mPhoneView;

    TextView mErrorMessage;

    View mErrorView;

    View top_bar;

    View mainView;

    final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mAgrementCb.setChecked(isChecked);
            // Each check change sets Next's enabled state to match the box.
            mNextBtn.setEnabled(isChecked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_step1_activity);
        initViews();
        // Runs after initViews because it needs mAgrementCb to be injected already.
        refreshActivityTheme();
    }

    private void refreshActivityTheme() {
         ThemeManager.getInstance().setCheckBoxDrawables(mAgrementCb, "contactslist_listviewcell_highlight_checkbox.png", "contactslist_listviewcell_checkbox.png");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Fills every view field; nothing before this call may touch them.
        ButterKnife.inject(this);

        mCommonEditTitle.setText(getResources().getString(R.string.reg_title));
        mAgrementTv.setText(Utils.buildColoredText("已阅读并同意", "《服务协议》", "", "#4fbdea"));
        mCommonEditRightBtn.setVisibility(View.INVISIBLE);

        mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	MobclickAgent.onEvent(RegistStep1Activity.this, "register-input-mobile");
                    // The border uses the highlight colour while the phone field has focus and
                    // switches back when focus leaves.
                    ThemeManager.getInstance().setViewBorderDrawable(mPhoneView, "public_textview_highlight_bordercolor", "public_textview_bgcolor");
                } else {
                    ThemeManager.getInstance().setViewBorderDrawable(mPhoneView, "public_textview_bordercolor", "public_textview_bgcolor");
                }
            }
        });
        
        mCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	MobclickAgent.onEvent(RegistStep1Activity.this, "register-input-identifying code");
                }
            }
        });

        mCommonEditRightBtn.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);

        requestRegCodeViewModel = new RequestRegCodeViewModel(this);
        // Registers the activity as observer so the @AsUISignal handlers below receive this view
        // model's signals; regViewModel is registered the same way.
        requestRegCodeViewModel.addObserver(this);

        regViewModel = new RegViewModel(this);
        regViewModel.addObserver(this);

        dialog = Utils.createLoadingDialog(this, true);

        mAgrementCb.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * The signal source decides the next step: a code request starts the countdown, and a code
     * check moves on to step two.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal Signal) {
        if (dialog != null)
            dialog.dismiss();

        if (Signal.getSource() instanceof RequestRegCodeViewModel) {
            alert("获取验证码成功");
            startTimer();
        } else if (Signal.getSource() instanceof RegViewModel) {
            // 跳转到下一个注册步骤
            Bundle bundle = new Bundle();
            // The keys "phone" and "code" carry the trimmed inputs; the phone String is stored
            // with putSerializable.
            bundle.putSerializable("phone", mPhone.getText().toString().trim());
            bundle.putString("code", mCode.getText().toString().trim());
            startActivity(RegistStep2Activity.class, bundle);
        }
    }

    private void gotoLogin() {
    }

    private void gotoRegInvitedMe(ArrayList<InvitationInfo> invitationList) {
    }

    /**
     * For the code request, an already registered number offers a jump to login, and any other
     * error is shown inline.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal Signal) {
        if (dialog != null)
            dialog.dismiss();

        if (Signal.getSource() instanceof RequestRegCodeViewModel) {
            if (requestRegCodeViewModel.isRegistered()) {
                showIsReged();
            } else
                Utils.showErrorMessage(mErrorView, mErrorMessage, requestRegCodeViewModel.getErrorMessage());

        } else if (Signal.getSource() instanceof RegViewModel) {
            if (regViewModel.getErrorCode() == 20098) {
                gotoRegInvitedMe(regViewModel.getInvitationList());
            } else {
                Utils.showErrorMessage(mErrorView, mErrorMessage, regViewModel.getErrorMessage());
            }
        }
    }

    private void showIsReged() {
    	MobclickAgent.onEvent(this, "register-tips-accountexists");
        // This local dialog hides the loading-dialog field of the same name inside this method.
        final CommAlertDialog dialog = new CommAlertDialog(this);
        dialog.setMessage(getResources().getString(R.string.user_already_regist));
        dialog.setCancelText("取消");
        dialog.setOkText("立即登录");
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {
            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.setOkClick(new CommAlertDialog.OkClick() {
            @Override
            public void OkClick() {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                // The trimmed phone goes to LoginActivity under "userName". This screen is
                // finished, so Back does not return to it.
                bundle.putString("userName", mPhone.getText().toString().trim());
                startActivity(LoginActivity.class, bundle);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Umeng session tracking: this onResume call pairs with the onPause call below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Back finishes the screen on key down and consumes the event, so super never sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Target of the injector's debounced click listeners; each view ID maps to one action.
     */
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                getCode();
                break;

            case R.id.next_btn:
                doReg();
                break;

            case R.id.common_edit_left_btn:
                finish();
                break;

            case R.id.agrement_tv:
                startActivity(ProtocolActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * The phone is checked before the code, and the first failure shows its message and stops.
     * Only valid input shows the dialog and calls checkCode.
     */
    private void doReg() {

        String phoneString = mPhone.getText().toString().trim();
        boolean phoneNumberValid = Utils.isValidPhone(phoneString);

        if (!phoneNumberValid) {
            showError(getString(R.string.error_uid_phone_length));
            return;
        }

        String security = mCode.getText().toString().trim();
        if (TextUtils.isEmpty(security)) {
            showError(getString(R.string.security_code_empty));
            return;
        }

        MobclickAgent.onEvent(this, "click-finish-register");
        MobclickAgent.onEvent(this, "register-info");
        dialog.show();
        regViewModel.checkCode(phoneString, security);

    }

    private void getCode() {
        // Uses the same phone check as doReg. A request is made only for a valid number, and its
        // result comes back as a signal.
        boolean phoneNumberValid = Utils.isValidPhone(mPhone.getText().toString().trim());
        if (!phoneNumberValid) {
            showError(getString(R.string.error_uid_phone_length));
            return;
        }

        dialog.show();
        requestRegCodeViewModel.checkMobile(mPhone.getText().toString().trim());
    }

    private void showError(String info) {
        Utils.showErrorMessage(mErrorView, mErrorMessage, info);
    }

    /**
     * 停止计时
     */
    public void stopTimer() {
        // count is reset only when a timer exists. The button is re-enabled and relabelled either
        // way.
        if (mTimer != null) {
            mTimer.cancel();
            count = 60;
        }
        mSendBtn.setEnabled(true);
        mSendBtn.setText(getResources().getString(R.string.registcode_text));
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        mTimer = new Timer();
        // The first tick comes after one second, then one every second. Called from
        // doSignalFinished once a code has been sent.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(COUNTDOWN_MSG);
            }
        }, 1000, 1000);
        // Disabled at once so another code cannot be requested while the countdown runs.
        mSendBtn.setEnabled(false);
    }

    /**
     * Message id that the timer task sends to the handler.
     */
    private static final int COUNTDOWN_MSG = 10000;

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets queued messages not keep a finished activity alive; when the
         * reference is cleared, the message is dropped.
         */
        private WeakReference<RegistStep1Activity> registStep1ActivityWeakReference;

        MyHandler(RegistStep1Activity registStep1Activity) {
            registStep1ActivityWeakReference = new WeakReference<RegistStep1Activity>(registStep1Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegistStep1Activity registStep1Activity = registStep1ActivityWeakReference.get();
            if(registStep1Activity !=null){
                switch (msg.what) {
                case COUNTDOWN_MSG:
                    // The label shows count before the decrement, so ticks show 60, 59 … 0. After
                    // the tick showing 0, count is -1 and stopTimer runs, about 61 seconds after
                    // start.
                    registStep1Activity.mSendBtn.setText(registStep1Activity.count + "秒后可重新获取");
                    registStep1Activity.count--;
                    if (registStep1Activity.count < 0) {
                        registStep1Activity.stopTimer();
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Built during construction on the main thread, so the handler uses the main looper and
     * handleMessage may update views.
     */
    private MyHandler handler = new MyHandler(this);
}
