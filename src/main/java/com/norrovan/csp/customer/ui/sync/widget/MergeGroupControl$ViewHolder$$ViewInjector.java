/*
 * Binds the group layout's caption text and body container onto a MergeGroupControl.ViewHolder,
 * looking each up by id and casting it; reset sets both fields back to null.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MergeGroupControl$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MergeGroupControl.ViewHolder target, Object source) {
    View view;
    // The lookup is required: if the layout lacks the id, it fails with the quoted field
    // description.
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = (TextView) view;
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = (LinearLayout) view;
  }

  public static void reset(MergeGroupControl.ViewHolder target) {
    target.caption = null;
    target.body = null;
  }
}
