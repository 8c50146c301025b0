/*
 * Reuses the rename page of ModifyOrgNameActivity with its own title. After saving, it either just
 * finishes or, when opened with startPortalActivity true, first asks ActivityManger to close the
 * registered pages and opens NewPortalActivity.
 */
package com.norrovan.csp.customer.ui.other;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.ActivityManger;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;

/**
 * 企业还没有名称时填写企业全称（同修改企业名称）；带 startPortalActivity 打开时，完成后进入首页
 */
public class PerfectOrgInfoActivity extends ModifyOrgNameActivity {

    @Override
    protected int getTitleId() {
        return R.string.perfect_org_info_title;
    }

    @Override
    protected void onOrgNameSaved() {
        // Unlike the parent, no RESULT_OK is set here, so the caller gets the default cancelled
        // result.
        if (getIntent().getBooleanExtra("startPortalActivity", false)) {
            ActivityManger.getInstance().closeAllActivity(this);
            startActivity(NewPortalActivity.class);
        }
        finish();
    }
}
