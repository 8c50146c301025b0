/*
 * Shows the organizations passed in the orgList extra through OrgListAdapter, with a back button
 * in the title bar. The list object is kept in a field. When the result for request 99 comes back
 * as RESULT_OK, the same list is handed to the adapter again so the rows are drawn afresh.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.app.services.OrgInfo;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.OrgListAdapter;
import com.norrovan.csp.customer.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 我的企业：列出当前账号的企业，点击切换企业，当前企业可修改名称
 */
public class OrgListActivity extends BaseActivity {

    private OrgListAdapter adapter;
    private ArrayList<OrgInfo> orgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companylist_main);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.org_list_title);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new OrgListAdapter(this);
        ((ListView) findViewById(R.id.org_list)).setAdapter(adapter);
        // This is an unchecked cast of the serialized extra and is null when the extra is missing.
        // The same reference is reused in onActivityResult.
        orgList = (ArrayList<OrgInfo>) getIntent().getSerializableExtra("orgList");
        adapter.setOrgList(orgList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改企业名称成功后，当前企业行重新取保存的名称
        if (requestCode == 99 && resultCode == RESULT_OK) {
            adapter.setOrgList(orgList);
        }
    }
}
