/*
 * Static screen that shows the user agreement text from its layout, sets the title and closes when
 * the title bar's left button is tapped.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

/**
 * 用户协议（静态文字）
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.user_protocol);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
