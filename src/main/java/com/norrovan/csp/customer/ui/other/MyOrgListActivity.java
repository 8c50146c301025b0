/*
 * Lists the organizations passed in the orgInfoList extra and lets the user enter one. The adapter
 * reports two kinds of taps. An organization whose app is open goes straight to enterOrg, while
 * one that still needs activation is stored in activeOrg and sent to
 * ActiveAppViewModel.activateApp behind a loading dialog. The FINISHED signal then enters
 * activeOrg, and FAILED shows the error. Entering means logging in again for that organization
 * through Utils.enterApp and closing this page.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.OrgInfo;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.MyOrgListAdapter;
import com.norrovan.csp.customer.model.ActiveAppViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;

/**
 * 登录后选择要进入的企业：已授权的企业直接进入，未授权的先开通应用再进入
 */
public class MyOrgListActivity extends BaseActivity {

    private MyOrgListAdapter adapter;
    private ActiveAppViewModel activeAppViewModel;
    private Dialog dialog;
    /** 正在开通的企业，开通成功后进入 */
    private OrgInfo activeOrg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_orglist_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.my_org_list_title);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = Utils.createLoadingDialog(this, true);
        activeAppViewModel = new ActiveAppViewModel(this);
        activeAppViewModel.addObserver(this);

        adapter = new MyOrgListAdapter(this);
        adapter.setActiveAppListener(new MyOrgListAdapter.ActiveAppListener() {
            @Override
            public void onActiveApp(OrgInfo orgInfo) {
                // Kept until the activation result arrives, because the signal handler receives no
                // organization and must know which one to enter.
                activeOrg = orgInfo;
                dialog.show();
                activeAppViewModel.activateApp(orgInfo.orgId);
            }

            @Override
            public void onOpenApp(OrgInfo orgInfo) {
                enterOrg(orgInfo);
            }
        });
        ((ListView) findViewById(R.id.my_org_list)).setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras the adapter is never given a list.
            adapter.setOrgList((ArrayList<OrgInfo>) bundle.getSerializable("orgInfoList"));
        }
    }

    /** 以当前账号登录所选企业，登录成功后进入首页 */
    private void enterOrg(OrgInfo orgInfo) {
        // Utils.enterApp logs in with the stored account and password and starts LoginActivity in
        // a cleared task, so this page is finished as well.
        Utils.enterApp(this, Application.getAccountPreferences().getUserId(), "", orgInfo.orgId);
        finish();
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        dialog.dismiss();
        // Enters the organization saved by the most recent onActiveApp call.
        enterOrg(activeOrg);
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        dialog.dismiss();
        alert(activeAppViewModel.getErrorMessage());
    }

    @Override
    protected void onDestroy() {
        activeAppViewModel.removeObserver(this);
        dialog.dismiss();
        super.onDestroy();
    }
}
