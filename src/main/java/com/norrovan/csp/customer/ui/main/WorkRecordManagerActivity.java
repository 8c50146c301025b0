/*
 * Shows the work record list inside a FragmentActivity. It sets up the title bar, makes the left
 * button finish the activity, and places a RecordListFragment in workrecord_container. The
 * activity is registered with ActivityManger from onCreate until onDestroy.
 */
package com.norrovan.csp.customer.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.ActivityManger;

/**
 * 工作记录列表（旧版门户入口）：列表本身由 RecordListFragment 提供，所以基于 FragmentActivity
 */
public class WorkRecordManagerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that ActivityManger can close this page together with the other open
        // pages; it is removed again in onDestroy.
        ActivityManger.getInstance().addActivity(this);
        setContentView(R.layout.workrecord_manager_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.record);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack two lists in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.workrecord_container, new RecordListFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManger.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
