// Stand-in for com.kazy.lx.LxWebContainerView: a FrameLayout holding a WebView that loads a URL.
package com.kazy.lx;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class LxWebContainerView extends FrameLayout {
    private final WebView webView;

    public LxWebContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the URL. */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
