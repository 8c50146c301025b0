/*
 * Copies the views of CheckContactInfoActivity's layout into its fields and clears them again,
 * using ButterKnife's Finder. inject looks each id up in source with findRequiredView and casts
 * the result to the field's declared type, and reset sets the same five fields back to null.
 */
package com.norrovan.csp.customer.ui.sync;

import android.view.View;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CheckContactInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.sync.CheckContactInfoActivity target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the id is absent
    // from source.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditTitle = (com.norrovan.csp.customer.view.CustomerTitleTextView) view;
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditLeftBtn = (com.norrovan.csp.customer.view.CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.commonEditRightBtn = (com.norrovan.csp.customer.view.CustomerTitleSaveTextView) view;
    view = finder.findRequiredView(source, R.id.common_edit_header_layout, "field 'commonEditHeaderLayout'");
    target.commonEditHeaderLayout = (com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout) view;
  }

  public static void reset(com.norrovan.csp.customer.ui.sync.CheckContactInfoActivity target) {
    // After reset the activity no longer references these views.
    target.listView = null;
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
    target.commonEditHeaderLayout = null;
  }
}
