/*
 * Second step of password recovery: it requests a verification code for the account handed over by
 * the previous screen, lets the user type it in, and on a successful check opens step three with
 * the code and the account. onCreate binds the views, reads the account and picks phone or email
 * mode, then calls doVerify, which sends the request and starts a 60-second countdown on a Timer.
 * Timer ticks are posted through MyHandler, which updates the resend button and, at zero, calls
 * resetResendButton to stop the timer and enable resending. RegistModel reports results through
 * the FINISHED and FAILED signal methods, which share the loading dialog field.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.RegistModel;
import com.norrovan.csp.customer.utils.RegexUtils;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdStep2Activity extends BaseActivity {

    TextView mCommonViewTitle;
    RelativeLayout mCommonViewHeaderLayout;
    EditText mCodeEt;
    Button mResendBtn;
    Button mNextBtn;

    private ImageView _backButton;
    private TextView txt_login_name;
    /**
     * Account from the "mobileOrEmail" extra; stays null when no extras were passed.
     */
    private String mobileOrEmail;
    private RegistModel viewModel;
    /**
     * Set to null when a countdown ends, because a cancelled Timer cannot schedule again; doVerify
     * builds a new one.
     */
    Timer mTimer = new Timer();
    /**
     * Seconds left in the countdown: decremented once per tick and put back to 60 by
     * resetResendButton.
     */
    int second = 60;
    /**
     * Loading dialog created in doVerify and dismissed by both signal handlers.
     */
    private Dialog dialog;
    /**
     * "2" when the account is shown as a phone number, "1" when shown as an email, empty
     * otherwise; it picks the request method in doVerify and the type sent in verifyCode.
     */
    String activeWay = "";
    /**
     * Marker set after validateCode so doSignalFinished can tell a finished code check from a
     * finished code request.
     */
    private static final String VERIFY_CODE = "verifyCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forget_pwd_step2_activity);
        ButterKnife.inject(this);
        initViews();
        onClickListener();
        // The model must exist and be observed before doVerify, which calls it right away.
        viewModel = new RegistModel(this);
        viewModel.addObserver(this);
        doVerify();
        refreshActivityTheme();
    }

    private void onClickListener() {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows an error and sends nothing.
                if (!Utils.isNotEmpty(mCodeEt.getText().toString().trim())) {
                    alert(getResources().getString(R.string.error_security_code_empty));
                }
                else {
                    verifyCode();
                }
            }
        });
    }

    private void verifyCode() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("identify", mobileOrEmail);
        map.put("code", mCodeEt.getText().toString().trim());
        // Phone mode sends type "3"; email mode and the empty mode both send "2".
        if ("2".equals(activeWay)) {
            map.put("type", "3");
        }
        else {
            map.put("type", "2");
        }
        viewModel.validateCode(map);
        viewModel.setPendingValue(VERIFY_CODE);
    }

    /**
     * 初始化视图UI
     * 
     */
    private void initViews() {

        mCommonViewTitle.setText(getResources().getString(R.string.identify_code));
        findViewById(R.id.common_view_right_btn).setVisibility(View.INVISIBLE);
        txt_login_name = (TextView)findViewById(R.id.txt_login_name);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobileOrEmail = bundle.getString("mobileOrEmail");
        }
        // Any non-empty value of 11 or more characters counts as a phone number; the email test
        // below runs second, so an address that is both long enough and a valid email ends in mode
        // "1".
        if (!TextUtils.isEmpty(mobileOrEmail) && mobileOrEmail.length() >= 11) {
            activeWay = "2";
            txt_login_name.setText(getResources().getString(R.string.my_phone_number) + mobileOrEmail);
        }
        if (!TextUtils.isEmpty(mobileOrEmail) && RegexUtils.isEmail(mobileOrEmail)) {
            activeWay = "1";
            txt_login_name.setText(getResources().getString(R.string.my_email) + mobileOrEmail);
        }
        _backButton = (ImageView)findViewById(R.id.common_view_left_btn);
        _backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVerify();
            }
        });
    }

    /*
     * 提交成功UI
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        // Dismisses the dialog shown by doVerify; FINISHED also arrives when a code request
        // completes.
        dialog.dismiss();
        // Only a finished code check moves on: the trimmed code goes out as "regist_code" together
        // with the account, and this screen closes.
        if (VERIFY_CODE.equals(viewModel.getPendingValue())) {
            Bundle bundle = new Bundle();
            bundle.putString("regist_code", mCodeEt.getText().toString().trim());
            bundle.putString("mobileOrEmail", mobileOrEmail);
            startActivity(ForgetPwdStep3Activity.class, bundle);
            finish();
        }
    }

    /*
     * 提交失败UI
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        dialog.dismiss();
        alert(viewModel.getErrorMessage());
    }

    /**
     * Receives the per-second timer messages on the thread the handler was built on and drives the
     * countdown. It holds the activity only weakly, so a pending tick does not keep a closed
     * screen alive, and a tick after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ForgetPwdStep2Activity> forgetPwdStep2ActivityWeakReference;

        MyHandler(ForgetPwdStep2Activity forgetPwdStep2Activity) {
            this.forgetPwdStep2ActivityWeakReference = new WeakReference<ForgetPwdStep2Activity>(forgetPwdStep2Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPwdStep2Activity forgetPwdStep2Activity = forgetPwdStep2ActivityWeakReference.get();
            if (forgetPwdStep2Activity != null) {
                forgetPwdStep2Activity.second--;
                // Starting from 60, ticks 1 to 59 show 59 down to 1 followed by the resend text;
                // the 60th tick reaches 0 and restores the button.
                if (forgetPwdStep2Activity.second <= 0) {
                    forgetPwdStep2Activity.resetResendButton();
                }
                else {
                    forgetPwdStep2Activity.mResendBtn.setTextColor(forgetPwdStep2Activity.getResources().getColor(
                            R.color.second_txt));
                    forgetPwdStep2Activity.mResendBtn.setBackgroundDrawable(null);
                    String string = forgetPwdStep2Activity.getResources().getString(R.string.resend_identify_code);
                    forgetPwdStep2Activity.mResendBtn.setText(forgetPwdStep2Activity.second + string);
                    forgetPwdStep2Activity.mResendBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Built during construction, before onCreate, so it already exists when doVerify schedules
     * ticks.
     */
    MyHandler mHandler = new MyHandler(this);

    private void doVerify() {
        // After a finished countdown the field is null, so every new countdown gets a fresh Timer.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // no resending until the countdown has run out
        mResendBtn.setClickable(false);
        // First tick one second after scheduling, then every second; run executes on the Timer's
        // own thread, so it only posts a message.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
        dialog = Utils.createLoadingDialog(this, true);
        dialog.show();
        // Any mode other than "2", including the empty one, requests an email code.
        if (activeWay.equals("2")) {
            viewModel.requestMobileCode(mobileOrEmail);
        }
        else {
            viewModel.requestEmailCode(mobileOrEmail);
        }
    }

    /***
     * 重置重新发送密保按钮
     */
    private void resetResendButton() {
        second = 60;
        // Cancelling stops further ticks, and clearing the field makes doVerify create a new Timer
        // next time.
        mTimer.cancel();
        mTimer = null;
        mResendBtn.setClickable(true);
        mResendBtn.setBackgroundColor(ThemeManager.getInstance().getColor("public_button2_bgcolor"));
        mResendBtn.setText(getString(R.string.again_registcode_text));
        mResendBtn.setTextColor(ThemeManager.getInstance().getColor("public_button_textcolor"));
        mResendBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
        refreshActivityTheme();
    }

    /**
     * Reapplies theme colours to both buttons and the code field; called from onCreate and on
     * every theme change.
     */
    private void refreshActivityTheme() {
        mNextBtn.setBackgroundColor(ThemeManager.getInstance().getColor("public_button1_bgcolor"));
        mNextBtn.setTextColor(ThemeManager.getInstance().getColor("public_button_textcolor"));

        mResendBtn.setBackgroundColor(ThemeManager.getInstance().getColor("public_button2_bgcolor"));
        mResendBtn.setTextColor(ThemeManager.getInstance().getColor("public_button_textcolor"));

        ThemeManager.getInstance().applyEditTextStyle(mCodeEt);
    }

}
