/*
 * Binds the four views of the merge screen to the activity's fields: the field list and the title
 * bar's title, back button and save text. inject fails on a missing id or a cast to the wrong
 * type. reset nulls the same four fields.
 */
package com.norrovan.csp.customer.ui.sync;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class SyncMergeContactActivity$$ViewInjector {
  /**
   * Each lookup is required, so a layout without one of these ids stops injection with an error
   * naming the field.
   */
  public static void inject(ButterKnife.Finder finder, final SyncMergeContactActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bodyList, "field 'bodyList'");
    target.bodyList = (ListView) view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditTitle = (CustomerTitleTextView) view;
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditLeftBtn = (CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.commonEditRightBtn = (CustomerTitleSaveTextView) view;
  }

  /**
   * Must clear the same fields that inject sets.
   */
  public static void reset(SyncMergeContactActivity target) {
    target.bodyList = null;
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
  }
}
