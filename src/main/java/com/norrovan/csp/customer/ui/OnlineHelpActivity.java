/*
 * Shows the online guide page in a WebView with JavaScript on. The back key steps back through the
 * page history before it closes the screen. A missing network only shows a toast, and the page
 * load is still attempted.
 */
package com.norrovan.csp.customer.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norrovan.csp.customer.R;

/**
 * 使用帮助：在页面中打开应用指南
 */
public class OnlineHelpActivity extends BaseActivity {

    private static final String GUIDE_URL = "http://crm.example/mobilePage/guide";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_help_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.app_help_title);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.online_help_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, tapped links would be handed to an external browser instead of
        // loading in this view.
        webView.setWebViewClient(new WebViewClient());
        if (!isNetWorkOk()) {
            alert(getString(R.string.no_net_error));
        }
        webView.loadUrl(GUIDE_URL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在页面内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Returning true consumes the key, so the activity stays open while the page has
            // history.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
