/*
 * Finishes account activation: an ActivityInfo is parsed from the JSON in the "info" extra, the
 * user enters a name and password, and activeUserViewModel.activeUser sends them. The FINISHED
 * signal then logs in through LoginViewModel, using the user id and password held in that
 * ActivityInfo. The login listener either closes the screen and starts a cloud data pull, or shows
 * the error. A single loading dialog spans both calls, and all errors go to the inline error view.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.ActivityInfo;
import com.norrovan.csp.customer.model.ActiveUserViewModel;
import com.norrovan.csp.customer.model.LoginViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 完善用户信息
 */
public class PerfectUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = PerfectUserInfoActivity.class.getSimpleName();
    private TextView _title;
    private ImageView mCommonEditLeftBtn;
    private EditText name;
    private EditText password;
    private Button ok;
    private TextView errorMessage;
    private View errorView;
    private Dialog dialog;
    private ActivityInfo activityInfo;
    private ActiveUserViewModel activeUserViewModel;
    /**
     * It is not registered as an observer; its results arrive only through the listener set in
     * setLoginListener.
     */
    private LoginViewModel loginViewModel;
    private View top_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfect_user_info);
        activeUserViewModel = new ActiveUserViewModel(this);
        // The FINISHED and FAILED handlers below serve the activation call.
        activeUserViewModel.addObserver(this);
        loginViewModel = new LoginViewModel(this);
        // initView must run before refreshActivityTheme, because theming needs the name, password
        // and ok views it finds.
        initView();
        refreshActivityTheme();
        getData();
        setLoginListener();
    }

    private boolean doCommonCheck() {
        // The name is trimmed before the empty check, but the password length is measured
        // untrimmed.
        String name_text = name.getText().toString().trim();
        String pwd_text = password.getText().toString();
        // Checks run in order and only the first failure is shown. For example, an empty name with
        // password "abc12" reports the empty name; once a name is given, "abc12" has 5 characters
        // and reports the length error.
        if (name_text.length() == 0) {
            Utils.showErrorMessage(errorView, errorMessage, getString(R.string.error_name_empty));
        } else if (pwd_text.length() == 0) {
            Utils.showErrorMessage(errorView, errorMessage, getString(R.string.error_pwd_empty));
        } else if (pwd_text.length() < 6) {
            Utils.showErrorMessage(errorView, errorMessage, getString(R.string.pwd_length_error));
        } else {
            return true;
        }
        return false;
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras activityInfo stays null, and the OK click and login later read it.
        if (bundle != null) {
            String strInfo = bundle.getString("info");
            activityInfo = Utils.parseJson(strInfo, ActivityInfo.class);
        }
    }

    private void setLoginListener() {
        loginViewModel.setListener(new LoginViewModel.LoginListener() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                finish();
                // The activity is finished before the cloud pull starts, with this activity passed
                // as context.
                CspApplication.instance.pullDataFromCloud(PerfectUserInfoActivity.this);
            }

            @Override
            public void onFail(int apiId, int errorMsg, String errorDetail) {

                dialog.dismiss();
                // Only errorDetail is shown; apiId and errorMsg are not used here.
                Utils.showErrorMessage(errorView, errorMessage, errorDetail);
            }
        });
    }

    /**
     *
     * 实现激活用户接口回调方法，对返回结果进行处理
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void complete(UISignal uiSignal) {
        if (dialog != null) {
            // The dialog is dismissed if showing and then shown again, so it stays up through the
            // login that follows.
            if (dialog.isShowing())
                dialog.dismiss();
            dialog.show();
        }
        // 激活成功后以新账号登录
        LoginViewModel.LoginPara para = new LoginViewModel.LoginPara();
        para.userName = activityInfo.getUserId();
        // This password was copied in from the form when OK was pressed.
        para.password = activityInfo.getPassword();
        loginViewModel.login(para);
    }

    /**
     * 实现接口回调方法，对返回结果进行处理
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void fail(UISignal uiSignal) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The message comes from the activation view model.
        Utils.showErrorMessage(errorView, errorMessage, activeUserViewModel.getErrorMessage());
    }

    private void refreshActivityTheme(){
        ThemeManager.getInstance().applyEditTextStyle(name);
        ThemeManager.getInstance().applyEditTextStyle(password);
        ThemeManager.getInstance().applyButtonStyle(ok);
    }

    private void initView() {
        top_bar = findViewById(R.id.head_bar);
        _title = (TextView)findViewById(R.id.common_edit_title);

        dialog = Utils.createLoadingDialog(this, true);
        _title.setText(getResources().getString(R.string.perfect_user_info_title));

        mCommonEditLeftBtn = (ImageView)this.findViewById(R.id.common_edit_left_btn);
        mCommonEditLeftBtn.setOnClickListener(this);

        View rightView = findViewById(R.id.common_edit_right_btn);
        rightView.setVisibility(View.INVISIBLE);

        errorView = findViewById(R.id.error_view);
        // Hidden at first; Utils.showErrorMessage displays messages in it.
        errorView.setVisibility(View.INVISIBLE);
        errorMessage = (TextView) findViewById(R.id.error_message);
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doCommonCheck()) {
                    // The trimmed form values are written into activityInfo before the request, so
                    // the later login uses them.
                    activityInfo.setPassword(password.getText().toString().trim());
                    activityInfo.setName(name.getText().toString().trim());
                    dialog.show();
                    activeUserViewModel.activeUser(activityInfo);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Only the back button is handled; other ids fall through.
        switch (view.getId()){
            case R.id.common_edit_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

}
