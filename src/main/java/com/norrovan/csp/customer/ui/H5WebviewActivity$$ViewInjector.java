/*
 * Binds the title text, right button and web container of the web page screen into the activity
 * fields, and wires the header left button to onViewClick through ButterKnife's debouncing
 * listener, which ignores rapid repeated clicks. reset clears the three view fields; the click
 * listener stays on the button.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.kazy.lx.LxWebContainerView;

public class H5WebviewActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final H5WebviewActivity target, Object source)
  {
    target.titleView = ((TextView)finder.findRequiredView(source, R.id.common_view_title, "field 'titleView'"));
    target.right_btn = ((ImageView)finder.findRequiredView(source, R.id.common_view_right_btn, "field 'right_btn'"));
    target.webView = ((LxWebContainerView)finder.findRequiredView(source, R.id.h5webview_webview, "field 'webView'"));
    // The left button has no field; it is looked up only to attach the listener.
    finder.findRequiredView(source, R.id.common_view_left_btn, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onViewClick(view);
      }
    });
  }

  public static void reset(H5WebviewActivity target)
  {
    target.titleView = null;
    target.right_btn = null;
    target.webView = null;
  }
}
