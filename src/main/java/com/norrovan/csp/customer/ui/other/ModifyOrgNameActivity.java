/*
 * Lets the user rename the current organization. The save button trims the input and rejects empty
 * text, finishes quietly when the name is unchanged, and otherwise shows a loading dialog and
 * passes the name to PerfectOrgViewModel.checkOrgName. The view model answers through the FINISHED
 * or FAILED signal handlers, which close the dialog and then either call onOrgNameSaved or show
 * the view model's error. getTitleId and onOrgNameSaved are the two hooks a subclass replaces.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.PerfectOrgViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;

/**
 * 修改当前企业的名称，成功后以 RESULT_OK 返回企业列表
 */
public class ModifyOrgNameActivity extends BaseActivity {

    private EditText orgNameEdit;
    private PerfectOrgViewModel viewModel;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_org_name_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(getTitleId());
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orgNameEdit = (EditText) findViewById(R.id.org_name_edit);
        // Starts from the name stored in the account preferences, which is also the value the
        // unchanged-name check compares against.
        orgNameEdit.setText(Application.getAccountPreferences().getOrgName());
        dialog = Utils.createLoadingDialog(this, true);
        viewModel = new PerfectOrgViewModel(this);
        // Registering makes the signal handlers below receive the view model's results; onDestroy
        // unregisters again.
        viewModel.addObserver(this);
        findViewById(R.id.common_edit_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = orgNameEdit.getText().toString().trim();
                if (isEmpty(name)) {
                    alert(getString(R.string.reg_org_full_name_info));
                } else if (name.equals(Application.getAccountPreferences().getOrgName())) {
                    // When the name is the same as the stored one, the page leaves without a
                    // request and without setting a result, so the caller sees the default
                    // cancelled result.
                    finish();
                } else {
                    setSoftInputHidden();
                    dialog.show();
                    viewModel.checkOrgName(name);
                }
            }
        });
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        dialog.dismiss();
        onOrgNameSaved();
    }

    protected int getTitleId() {
        return R.string.modify_org_name_title;
    }

    /** 名称已保存（AccountPreferences 的 orgFullName 已更新） */
    protected void onOrgNameSaved() {
        setResult(RESULT_OK);
        finish();
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        dialog.dismiss();
        alert(viewModel.getErrorMessage());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity goes away means a late result no longer reaches it.
        // The dialog is dismissed in case a request was still running.
        viewModel.removeObserver(this);
        dialog.dismiss();
        super.onDestroy();
    }
}
