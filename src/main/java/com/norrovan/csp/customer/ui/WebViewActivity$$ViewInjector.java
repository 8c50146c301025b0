/*
 * Binds the activity's title view, right button and web view from a source into the target's
 * fields, and routes clicks on the right and left header buttons to the target's onViewClick.
 * reset clears the three bound fields; it does not remove the click listeners.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class WebViewActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is absent from the layout, and the quoted text
   * names the field or method involved. The target's fields therefore hold views once inject
   * returns.
   */
  public static void inject(final ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.WebViewActivity target, Object source) {
    target.commonViewTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'commonViewTitle'");
    View view;
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonViewRightBtn' and method 'onViewClick'");
    target.commonViewRightBtn = (TextView) view;
    // The debouncing listener is meant to keep a quick double tap from starting two shares.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onViewClick(clickedView);
      }
    });
    target.webView = (WebView) finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    // The left button is wired to the click handler only and is not stored in a field, so
    // onViewClick has to tell the two buttons apart by view id.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onViewClick(clickedView);
      }
    });
  }

  public static void reset(com.norrovan.csp.customer.ui.WebViewActivity target) {
    target.commonViewTitle = null;
    target.commonViewRightBtn = null;
    target.webView = null;
  }
}
