/*
 * Binds PushMessageHistoryActivity's list, body and three title-bar views from a view or activity
 * source to its fields, and clears them again. inject runs when the activity calls
 * ButterKnife.inject(this). Each lookup uses findRequiredView, which fails with the quoted field
 * name if the layout lacks that id.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class PushMessageHistoryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PushMessageHistoryActivity target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.body = (RelativeLayout) finder.findRequiredView(source, R.id.body, "field 'body'");
    target.commonEditTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditRightBtn = (CustomerTitleSaveTextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
  }

  /**
   * Drops all five view references so the target no longer holds the detached views.
   */
  public static void reset(PushMessageHistoryActivity target) {
    target.listView = null;
    target.body = null;
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
  }
}
