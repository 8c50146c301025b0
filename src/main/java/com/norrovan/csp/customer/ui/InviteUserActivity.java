/*
 * Screen for inviting one user by mobile number: a number is typed or passed in, mirrored into a
 * preview label, checked when the next button is tapped, and then sent through a
 * BatchInviteViewModel while a loading dialog shows. The activity observes that model, and its
 * FINISHED or FAILED signal dismisses the dialog and then shows either a success dialog or the
 * model's error text. A theme change restyles the input border and the next button.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.BatchInviteViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.themes.ThemeManager;

/**
 * 描述：邀请用户<br>
 *
 */
public class InviteUserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "InviteUserActivity";

    /** * The input text. */
    private EditText inputText;
    /** * The next btn. */
    private Button nextBtn;


    /** * The dialog. */
    private Dialog dialog;
    /** * The viewmodel. */
    private BatchInviteViewModel viewModel;
    /** * The mobile phone . */
    private String mobile;

    /** * The error view. */
    private View errorView;
    /** * The error message. */
    private TextView errorMessage;
    /**
     * Mirrors the input field and is rewritten on every text change.
     */
    private TextView txtPhoneShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_user_activity);
        // 初始化默认的View注入
        ButterKnife.inject(this);
        // initView runs after injection because its focus listener uses the injected regist_view,
        // and before the bundle is read so that setting the text fires the watcher and fills the
        // preview.
        initView();
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            // This extra is optional: a missing key gives null, which leaves the field empty, and
            // a longer number is cut to 11 characters by the length filter.
            mobile = bundle.getString("mobile");
            inputText.setText(mobile);
        }

        viewModel = new BatchInviteViewModel(this);
        // Registers this activity so that the annotated complete and fail methods receive the
        // model's signals.
        viewModel.addObserver(this);
        // This call needs nextBtn and regist_view, so it has to come after initView.
        refreshActivityTheme();
    }

    /**
     * complete
     *
     * @param uiSignal
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void complete(final UISignal uiSignal) {
        // dialog is set only by inviteUser, so it is still null if no invite was started.
        if (dialog != null) {
            dialog.dismiss();
        }

        // Only a signal whose source is the invite model opens the success dialog.
        if (uiSignal.getSource() instanceof BatchInviteViewModel) {
            showSuccessDialog();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void fail(final UISignal uiSignal) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (uiSignal.getSource() instanceof BatchInviteViewModel) {
            // Shows the model's own error text in the same error area that input validation uses.
            Utils.showErrorView(errorView, errorMessage, viewModel.getErrorMessage());
        }
    }

    /**
     * initView
     */
    private void initView() {
    	((TextView)findViewById(R.id.common_edit_title)).setText(getResources().getString(R.string.input_phone_number));
    	findViewById(R.id.common_edit_left_btn).setOnClickListener(this);
        findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
        inputText = (EditText) findViewById(R.id.mobile_et);
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus switches the border between the highlight color and the normal color,
                // while the background key stays the same.
                if(hasFocus){
                    ThemeManager.getInstance().setViewBorderDrawable(regist_view, "public_textview_highlight_bordercolor", "public_textview_bgcolor");
                }else{
                    ThemeManager.getInstance().setViewBorderDrawable(regist_view, "public_textview_bordercolor", "public_textview_bgcolor");
                }
            }
        });

        txtPhoneShow = (TextView) findViewById(R.id.phone_show_txt);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        errorView = findViewById(R.id.error_view);
        errorView.setVisibility(View.INVISIBLE);
        errorMessage = (TextView) findViewById(R.id.error_message);
        // 限制EditText只能输入的长度
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // 对inputText进行监听，同步显示输入的号码
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span, so the preview always shows
                // the full current number of up to 11 characters.
                txtPhoneShow.setText(inputText.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showSuccessDialog() {
        // A new dialog is made for each success, and it is local so it does not replace the
        // loading dialog field.
        final CommAlertDialog dialog = new CommAlertDialog(this);
        dialog.setMessage(getString(R.string.invite_success_title));
        dialog.setOkText(getString(R.string.dialog_ok_caption));
        // Only the OK button is shown, and it just dismisses the dialog, which leaves the screen
        // open for another invite.
        dialog.hideCancel();
        dialog.setOkClick(new CommAlertDialog.OkClick() {
			
			@Override
			public void OkClick() {
				dialog.dismiss();
			}
		});
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * onClick
     *
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.next_btn:
                // Empty input is reported before the format check, so only a non-empty number that
                // passes Utils.isMobileNumber is sent.
                mobile = inputText.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Utils.showErrorView(errorView, errorMessage, this.getString(R.string.phone_num_empty));
                }else if (!Utils.isMobileNumber(mobile)) {
                    Utils.showErrorView(errorView, errorMessage, this.getString(R.string.phone_format_error));
                }else{
                    inviteUser(mobile);
                }
                break;
            case R.id.common_edit_left_btn:
                this.finish();
                break;
        }

    }

    /**
     * inviteUser
     *
     * @param mobile  void
     */
    private void inviteUser(String mobile) {
        // The loading dialog is kept in the field so that complete or fail can dismiss it when the
        // model signals back.
        dialog = Utils.createLoadingDialog(this, true);
        dialog.show();
        viewModel.batchInvite(mobile, null);
    }

    /* (non-Javadoc)
     * @see com.norrovan.csp.customer.ui.BaseActivity#onThemeChange()
     */
    @Override
    public void onThemeChange() {
        super.onThemeChange();
        // Reapplies this screen's styling after the base class has handled the change.
        refreshActivityTheme();
    }

    private void refreshActivityTheme() {
    	// Applies the highlight border, the same one a focused field gets, until the focus
    	// listener changes it.
    	ThemeManager.getInstance().setViewBorderDrawable(regist_view, "public_textview_highlight_bordercolor", "public_textview_bgcolor");
        ThemeManager.getInstance().applyButtonStyle(nextBtn);
    }

    TextView mCommonEditTitle;
    ImageView mCommonEditLeftBtn;
    RelativeLayout mCommonEditHeaderLayout;

    /**
     * Filled by injection and used as the bordered input area by the theme calls.
     */
    LinearLayout regist_view;

}
