/*
 * Lets the user enter a service-provider code and a mobile number, then asks
 * BindFacilitatorViewModel to load that partner and moves on to PartnersQRCodeShareActivity. The
 * "isModify" intent extra decides how the fields are prefilled: from the saved facilitator code
 * and mobile, or with a mobile taken from the login name or saved mobile. The fields
 * _serviceProviderCode and _mobile are shared state, kept current by text watchers and read by the
 * enable rule, the click handler and the success handler. The generate button is enabled only
 * while both values are non-empty and is disabled while a request is in flight. On success the
 * facilitator data is saved to AccountPreferences; on failure an alert is shown and the button is
 * re-enabled.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.BindFacilitatorViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;

public class PartnersShareInfoActivity extends BaseActivity {

    /**
     * Trimmed text of the code field, updated by its watcher and passed to loadPartnerInfo.
     */
    private String _serviceProviderCode;
    /**
     * Trimmed mobile text; on success it is saved as the facilitator mobile instead of any value
     * from the server.
     */
    private String _mobile;
    BindFacilitatorViewModel _bindFacilitatorViewModel;
    private Button _generateQRCodeButton;
    /**
     * Loading dialog shown while the partner request runs and dismissed first thing in both signal
     * handlers.
     */
    private Dialog dialog;
    private boolean _isModify;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.partners_share_info_activity);
        _bindFacilitatorViewModel = new BindFacilitatorViewModel(this);
        // The signal handlers below act only when the signal source is a BindFacilitatorViewModel.
        _bindFacilitatorViewModel.addObserver(this);
        // Created before initView so that the button click handler can show it.
        dialog = Utils.createLoadingDialog(this, true);
        initView();
    }

    private void initView(){
        _isModify = getIntent().getBooleanExtra("isModify",false);
        TextView title = (TextView) findViewById(R.id.common_edit_title);
        if (_isModify){
            title.setText("修改信息");
        } else {
            title.setText(getResources().getText(R.string.my_partners));
        }
        ImageView backImageView = (ImageView) findViewById(R.id.common_edit_left_btn);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View rightView = findViewById(R.id.common_edit_right_btn);
        rightView.setVisibility(View.INVISIBLE);

        EditText serviceProviderCode = (EditText)findViewById(R.id.serviceProviderCodeEditText);
        EditText mobile = (EditText)findViewById(R.id.mobileEditText);
        _generateQRCodeButton = (Button)findViewById(R.id.generateQRCodeButton);
        AccountPreferences ap = Application.getService(AccountPreferences.class);
        // Without the AccountPreferences service nothing is prefilled, both fields stay null, and
        // the button keeps its layout state until the first text change.
        if(ap != null){
             if (_isModify){
                 _serviceProviderCode = ap.getFacilitatorCode();
                 _mobile = ap.getFacilitatorMobile();
                 serviceProviderCode.setText(_serviceProviderCode);
                 mobile.setText(_mobile);
                 // The watchers are attached only after this block, so these setText calls do not
                 // update the button through them; the explicit call sets its state for the
                 // prefilled values.
                 setGenerateQRCodeButtonEnable();
             } else {
                 String savedMobile_1 = ap.getLoginName();
                 String savedMobile_2 = ap.getMobile();
                 // The login name is used only if Utils.isMobile accepts it. For example, a login
                 // name of "alice" fails, so the saved mobile is used if it is non-empty;
                 // otherwise _mobile stays null.
                 if( savedMobile_1 != null && Utils.isMobile(savedMobile_1)) {
                     _mobile = savedMobile_1;
                 }else if(!TextUtils.isEmpty(savedMobile_2)) {
                     _mobile = savedMobile_2;
                 }
                 mobile.setText(_mobile);
                 setGenerateQRCodeButtonEnable();
             }
        }
        serviceProviderCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming means a field of only spaces counts as empty, which disables the
                    // button.
                    _serviceProviderCode = s.toString().trim();
                    setGenerateQRCodeButtonEnable();
                }
            });
        mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    _mobile = s.toString().trim();
                    setGenerateQRCodeButtonEnable();
                }
            });

        _generateQRCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-empty is enforced by the enable rule, but the mobile format is checked only
                // here; an invalid number shows an OK-only alert and sends no request.
                if(!Utils.isMobile(_mobile)){
                    // Inside this block the local name hides the loading-dialog field; the dialog
                    // shown after the block is the loading one.
                    final CommAlertDialog dialog = new CommAlertDialog(PartnersShareInfoActivity.this);
                    dialog.setMessage("亲，您输入的手机号不正确，请重试！");
                    dialog.setCancelText(getResources().getString(R.string.giveup));
                    dialog.setOkText("知道了");
                    dialog.hideCancel();
                    dialog.setOkClick(new CommAlertDialog.OkClick() {
                        @Override
                        public void OkClick() {
                             dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                dialog.show();
                _bindFacilitatorViewModel.loadPartnerInfo(_serviceProviderCode);
                // Disabled to block a second request. Success finishes the activity, and failure
                // re-enables the button only from the alert's OK.
                _generateQRCodeButton.setEnabled(false);
            }
        });
    }

    private void setGenerateQRCodeButtonEnable(){
        // TextUtils.isEmpty treats null as empty. For example, code "A01" with a null mobile
        // leaves the button disabled.
        if (!TextUtils.isEmpty(_serviceProviderCode)
                && !TextUtils.isEmpty(_mobile)){
            _generateQRCodeButton.setEnabled(true);
        } else {
            _generateQRCodeButton.setEnabled(false);
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        dialog.dismiss();
        if (signal.getSource() instanceof BindFacilitatorViewModel) {
            AccountPreferences ap = Application.getService(AccountPreferences.class);
            if(ap != null) {
                // Code and name come from the facilitator the view model loaded; the mobile is the
                // one typed on this screen.
                ap.setFacilitatorCode(_bindFacilitatorViewModel.getFacilitator().code);
                ap.setFacilitatorName(_bindFacilitatorViewModel.getFacilitator().facilitatorName);
                ap.setFacilitatorMobile(_mobile);
            }
            startActivity(PartnersQRCodeShareActivity.class);
            // Finishing removes this screen, so going back from the QR screen does not return
            // here.
            finish();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        dialog.dismiss();
        if (signal.getSource() instanceof BindFacilitatorViewModel) {
            final CommAlertDialog dialog = new CommAlertDialog(this);
            // The message comes from the view model; OK closes the alert and allows another
            // attempt.
            dialog.setMessage(_bindFacilitatorViewModel.getErrorMessage());
            dialog.setCancelText(getResources().getString(R.string.giveup));
            dialog.setOkText("知道了");
            dialog.hideCancel();
            dialog.setOkClick(new CommAlertDialog.OkClick() {
                @Override
                public void OkClick() {
                    dialog.dismiss();
                    _generateQRCodeButton.setEnabled(true);
                }
            });
            dialog.show();
        }
    }
}
