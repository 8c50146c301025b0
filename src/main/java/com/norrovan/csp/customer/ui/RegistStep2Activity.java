/*
 * Second registration screen: it collects organisation name, user name and password, adds the
 * phone number and code from the launching intent, and submits them through RegViewModel. The
 * activity observes that model, so the outcome arrives as FINISHED or FAILED signals to the
 * annotated handlers. FINISHED logs in and closes the screen. FAILED either opens the invitation
 * screen, shows an alert, or shows the inline error view. The loading dialog is shown before
 * register and dismissed in both handlers.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovan.app.services.InvitationInfo;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.RegViewModel;
import com.norrovan.csp.customer.ui.other.RegInvitedMeActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;

import java.util.ArrayList;

public class RegistStep2Activity extends BaseActivity {
    private Dialog _dialog;
    private RegViewModel _regViewModel;
    private View _errorView;
    private TextView _errorMessageTextView;
    private Button _registButton;
    private EditText _userNameEditText;
    private EditText _orgFullNameEdiText;
    private EditText _passwordEditText;
    private RegViewModel.RegInfo _regInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.regist_step2_activity);
        _regViewModel = new RegViewModel(this);
        _regViewModel.addObserver(this);
        initView();

        // RegInfo is filled in two stages: phone and code from the extras here, then name,
        // organisation name and password in doRegist. With no extras, phone and code are not set
        // here.
        _regInfo = new RegViewModel.RegInfo();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            _regInfo.phoneNum = bundle.getString("phone");
            _regInfo.code = bundle.getString("code");
        }
    }

    private void initView() {
        //标题
        TextView titleTextView = (TextView) this.findViewById(R.id.common_edit_title);
        titleTextView.setText(R.string.reg_perfect_information);

        View rightImageView = this.findViewById(R.id.common_edit_right_btn);
        rightImageView.setVisibility(View.INVISIBLE);
        View leftImageView = this.findViewById(R.id.common_edit_left_btn);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _errorView = this.findViewById(R.id.error_view);
        _errorView.setVisibility(View.INVISIBLE);
        _errorMessageTextView = (TextView) this.findViewById(R.id.error_message);

        _dialog = Utils.createLoadingDialog(this, this.getString(R.string.reg_complete_loading), true);

        _orgFullNameEdiText = (EditText) this.findViewById(R.id.orgFullEdiText);
        _userNameEditText = (EditText) this.findViewById(R.id.userNameEdiText);
        _passwordEditText = (EditText) this.findViewById(R.id.passwordEdiText);
        _registButton = (Button) this.findViewById(R.id.registButton);
        _registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });
    }

    /**
     * Checks run in a fixed order (organisation name, user name, password) and stop at the first
     * failure, so only one message shows. Values are trimmed first, so a field of only spaces
     * counts as empty.
     */
    private void doRegist() {
        String orgFullName = _orgFullNameEdiText.getText().toString().trim();
        if (TextUtils.isEmpty(orgFullName)) {
            this.showError(this.getString(R.string.reg_org_full_name_info));
            return;
        }

        String userName = _userNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            this.showError(this.getString(R.string.reg_user_name_info));
            return;
        }

        String password = _passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            this.showError(this.getString(R.string.reg_password_info));
            return;
        }

        // Length is measured after trimming: " abc12 " becomes "abc12", which has 5 characters and
        // is rejected.
        if (password.length() < 6) {
            this.showError(this.getString(R.string.pwd_length_error));
            return;
        }
        _regInfo.name = userName;
        _regInfo.orgFullName = orgFullName;
        _regInfo.password = password;

        if (_dialog != null) {
            _dialog.show();
        }

        // Nothing is read back here; the result is reported through the signal handlers below.
        _regViewModel.register(_regInfo, false);
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {

        if (_dialog != null) {
            _dialog.dismiss();
        }
        // Any FINISHED signal dismisses the dialog, but only one whose source is a RegViewModel
        // leads to login.
        if (signal.getSource() instanceof RegViewModel) {
            gotoLogin();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        if (_dialog != null) {
            _dialog.dismiss();
        }
        if (signal.getSource() instanceof RegViewModel) {
            // Code 20098 hands the model's invitation list and this RegInfo to
            // RegInvitedMeActivity. Code 20094 shows the model's message in a one-button alert
            // whose OK only dismisses it. Any other code uses the inline error view.
            if (_regViewModel.getErrorCode() == 20098) {
                gotoRegInvitedMe(_regViewModel.getInvitationList());
            } else if (_regViewModel.getErrorCode() == 20094) {
                final CommAlertDialog dialog = new CommAlertDialog(this);
                dialog.setMessage(_regViewModel.getErrorMessage());
                dialog.setCancelText(getResources().getString(R.string.giveup));
                dialog.setOkText("知道了");
                dialog.hideCancel();
                dialog.setOkClick(new CommAlertDialog.OkClick() {
                            @Override
                            public void OkClick() {
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
            } else {
                Utils.showError(_errorView, _errorMessageTextView, _regViewModel.getErrorMessage());
            }
        }
    }

    private void gotoLogin() {
        // Logs in with the phone number from the intent and the password just entered, then closes
        // this screen.
        Utils.login(this, _regInfo.phoneNum, _regInfo.password, "");
        this.finish();
    }

    private void gotoRegInvitedMe(ArrayList<InvitationInfo> out_invitationList) {
        Bundle bundle = new Bundle();
        // The receiving screen must read these Serializable extras under the same keys,
        // "InvitationInfo" and "RegInfo". Finishing afterwards keeps Back from returning here.
        bundle.putSerializable("InvitationInfo", out_invitationList);
        bundle.putSerializable("RegInfo", _regInfo);
        this.startActivity(RegInvitedMeActivity.class, bundle);

        this.finish();
    }

    private void showError(String message) {
        Utils.showError(_errorView, _errorMessageTextView, message);
    }

}
