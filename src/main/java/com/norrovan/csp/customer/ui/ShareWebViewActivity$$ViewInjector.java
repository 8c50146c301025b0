/*
 * Binds ShareWebViewActivity's web view field to the layout's web_view view. Reset sets it back to
 * null.
 */
package com.norrovan.csp.customer.ui;

import android.webkit.WebView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ShareWebViewActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, ShareWebViewActivity target, Object source)
  {
    target.webView = ((WebView)finder.findRequiredView(source, R.id.web_view, "field 'webView'"));
  }
  
  public static void reset(ShareWebViewActivity target)
  {
    target.webView = null;
  }
}
