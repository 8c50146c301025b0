/*
 * Final password-recovery step: takes the account and the verified code from the step-two extras,
 * checks the two new-password fields, and submits the MD5-hashed password through
 * RegistModel.activeFindPassword. The button listener calls commonCheck, which returns true when
 * any check failed, and only on false calls modifyPwd, which shows the loading dialog that the
 * signal handlers later dismiss. Success shows a message and closes the screen; failure shows the
 * model's error and leaves it open.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.norrovan.csp.customer.utils.Md5;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdStep3Activity extends BaseActivity {

    TextView mCommonEditTitle;
    ImageView mCommonEditLeftBtn;
    RelativeLayout mCommonEditHeaderLayout;
    EditText mLoginNewPwd;
    EditText mLoginNewPwdRepeat;
    Button mModifyPwdBtn;
    TextView mAlertMsgText;
    RelativeLayout mModifyErrorView;

    private ImageView _backButton;
    private Dialog dialog;
    private String mobileOrEmail;

    /**
     * Code checked in step two, from the "regist_code" extra; sent again with the new password.
     */
    private String regist_code;
    private RegistModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forget_pwd_step3_activity);
        ButterKnife.inject(this);
        initView();
        // Extras are read after initView; both values stay null when none were passed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobileOrEmail = bundle.getString("mobileOrEmail");
            regist_code = bundle.getString("regist_code");
        }
        viewModel = new RegistModel(this);
        viewModel.addObserver(this);
        refreshActivityTheme();
    }

    /*
     * 提交成功UI
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        dialog.dismiss();
        alert("密码修改成功");
        finish();
    }

    /*
     * 提交失败UI
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        dialog.dismiss();
        alert(viewModel.getErrorMessage());
    }

    private void initView() {
        findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
        mCommonEditTitle.setText(getResources().getString(R.string.my_changepass));
        _backButton = (ImageView)findViewById(R.id.common_edit_left_btn);
        _backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means some check failed, so the request only goes out when all
                // pass.
                if (!commonCheck()) {
                    modifyPwd();
                }
            }
        });
    }

    private void modifyPwd() {
        dialog = Utils.createLoadingDialog(this, false);
        dialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("identify", mobileOrEmail);
        map.put("code", regist_code);
        // Only the first field is hashed and sent, since commonCheck has already required the
        // repeat to match it; the text is not trimmed.
        map.put("password", Md5.encode(mLoginNewPwd.getText().toString()));
        map.put("passwordLevel", "2");
        viewModel.activeFindPassword(map);
    }

    /***
     * 提交前的数据验证 1、验证密码是否正确； 2、验证确认密码是否匹配
     */
    private boolean commonCheck() {
        // Every check runs, and each failure calls showErrorMsg, so the last failing message stays
        // visible. Example: both fields empty gives the empty-password message, then the length
        // message; two empty strings are equal, so the length message is shown.
        boolean flag = false;
        if (TextUtils.isEmpty(mLoginNewPwd.getText().toString())) {
            showErrorMsg(getResources().getString(R.string.error_pwd_empty));
            flag = true;
        }
        if (TextUtils.isEmpty(mLoginNewPwdRepeat.getText().toString())) {
            showErrorMsg(getResources().getString(R.string.error_pwd_empty));
            flag = true;
        }
        // Fails when either field is under 6 characters, e.g. "12345".
        if ((mLoginNewPwd.getText().toString().length() < 6) || (mLoginNewPwdRepeat.getText().toString().length() < 6)) {
            showErrorMsg(getResources().getString(R.string.pwd_length_error));
            flag = true;
        }
        if (!mLoginNewPwdRepeat.getText().toString().equals(mLoginNewPwd.getText().toString())) {
            showErrorMsg(getResources().getString(R.string.error_pwd_not_equal));
            flag = true;
        }
        return flag;
    }

    // TODO 如果其中的某一条有不符合的就要提示
    public void showErrorMsg(String str) {
        // Shows the banner, then fades its alpha from 1 to 0 over 3000 ms and hides it when the
        // animation ends; a new call restarts the fade on the same view.
        mAlertMsgText.setText(str);
        mModifyErrorView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mModifyErrorView.setVisibility(View.GONE);
            }
        });
        mModifyErrorView.startAnimation(alphaAnimation);
    }

    /**
     * Empty body: the system back key does nothing here, so the screen only closes through the
     * header button or after success.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
        refreshActivityTheme();
    }

    /**
     * Reapplies theme colours to the submit button and both password fields; called from onCreate
     * and on every theme change.
     */
    private void refreshActivityTheme() {

        mModifyPwdBtn.setBackgroundColor(ThemeManager.getInstance().getColor("public_button1_bgcolor"));
        mModifyPwdBtn.setTextColor(ThemeManager.getInstance().getColor("public_button_textcolor"));

        ThemeManager.getInstance().applyEditTextStyle(mLoginNewPwd);
        ThemeManager.getInstance().applyEditTextStyle(mLoginNewPwdRepeat);

    }

}
