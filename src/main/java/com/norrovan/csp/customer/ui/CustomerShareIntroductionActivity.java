/*
 * Static screen that shows the customer-sharing explanation from its layout, sets the title text
 * and closes when the title bar's left button is tapped; it loads nothing and keeps no state.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

/**
 * 客户共享说明（静态文字）
 */
public class CustomerShareIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_share_introduction_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.customer_share_intro_title);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
