/*
 * Shows a web page whose title and URL come from the "page_title" and "page_url" extras inside an
 * LxWebContainerView, with the header right button hidden. The header left button and the back key
 * both go through closeActivity, which calls PushReceiver.clearPreferences before finishing.
 * onDestroy calls it as well, so it also runs when the screen is destroyed without going through
 * closeActivity.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.getui.PushReceiver;
import com.kazy.lx.LxWebContainerView;

/**
 * H5界面容器界面
 * 
 * 
 */
public class H5WebviewActivity extends Activity {
    
    
    TextView titleView;
    ImageView right_btn;
    LxWebContainerView webView;
    
    
    /**
     * Only the left button id is handled; other ids are ignored.
     */
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_view_left_btn:
                closeActivity();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("H5WebviewActivity", "onCreate");
        setContentView(R.layout.h5_webview);
        ButterKnife.inject(this);
    
        right_btn.setVisibility(View.GONE);// 不显示右边的按钮
        
        bindViews();
    }

    

    @Override
    protected void onDestroy() {
        Log.d("H5WebviewActivity", "onDestroy");
        PushReceiver.clearPreferences(this);
        super.onDestroy();
    }


    /**
     * 进行显示信息的初始化 Bundle中key值对应的内容
     * <p>
     * 1. page_title 该界面的标题 2. page_url 该界面对应的 URL
     * </p>
     * 
     */
    private void bindViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras nothing is set. The title is set even when missing, but an empty or
            // missing URL leaves the web view unloaded.
            titleView.setText(bundle.getString("page_title"));
            String pageUrl = bundle.getString("page_url");
            if (!TextUtils.isEmpty(pageUrl)) {
                webView.loadUrl(pageUrl);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is consumed; returning true skips the default back handling, and
        // all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        PushReceiver.clearPreferences(this);
        finish();
    }

}
