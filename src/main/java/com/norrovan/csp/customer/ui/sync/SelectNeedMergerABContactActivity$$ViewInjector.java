/*
 * Binds the merge-selection screen's title, back and right title buttons, message text, message
 * container and list to the views with the matching ids under the source. reset nulls all six
 * fields.
 */
package com.norrovan.csp.customer.ui.sync;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class SelectNeedMergerABContactActivity$$ViewInjector {
  /**
   * Every field is required: findRequiredView fails if the layout lacks any of the six ids, and
   * its text argument names the field that was looked for.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.sync.SelectNeedMergerABContactActivity target, Object source) {
    target.commonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.mainMessage = (TextView) finder.findRequiredView(source, R.id.mainMessage, "field 'mainMessage'");
    target.messageView = (RelativeLayout) finder.findRequiredView(source, R.id.messageView, "field 'messageView'");
    target.bodyList = (ListView) finder.findRequiredView(source, R.id.bodyList, "field 'bodyList'");
  }

  /**
   * After reset, any use of these fields by the activity would hit null views until inject runs
   * again.
   */
  public static void reset(com.norrovan.csp.customer.ui.sync.SelectNeedMergerABContactActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.mainMessage = null;
    target.messageView = null;
    target.bodyList = null;
  }
}
