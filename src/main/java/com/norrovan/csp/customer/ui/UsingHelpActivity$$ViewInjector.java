/*
 * Binds the four views that UsingHelpActivity needs to its fields by resource id through a
 * ButterKnife finder, and clears them again. inject must run after the activity's layout is set so
 * the ids can be found; reset drops the view references.
 */
package com.norrovan.csp.customer.ui;

import android.widget.ListView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class UsingHelpActivity$$ViewInjector {
  /**
   * Each lookup is required, so a missing id fails here, with the quoted field name in the error,
   * before the activity touches any field.
   */
  public static void inject(ButterKnife.Finder finder, final UsingHelpActivity target, Object source) {
    target.commonEditTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditRightBtn = (CustomerTitleSaveTextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.usingHelpList = (ListView) finder.findRequiredView(source, R.id.using_help_list, "field 'usingHelpList'");
  }

  public static void reset(UsingHelpActivity target) {
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
    target.usingHelpList = null;
  }
}
