/*
 * Binds the five views of the work screen, meaning the title bar parts and the list, into fields
 * of MyWorkingActivity, and clears those fields again.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class MyWorkingActivity$$ViewInjector {
  /**
   * Each lookup searches the source for one id, and ButterKnife throws if the view is absent. The
   * quoted field name only appears in that error. Each result is then cast to the field's type, so
   * a layout whose view has a different class fails here with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.myworking.MyWorkingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewTitle = (CustomerTitleTextView) view;
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.commonViewRightBtn = (CustomerTitleAddButton) view;
    view = finder.findRequiredView(source, R.id.common_view_header_layout, "field 'commonViewHeaderLayout'");
    target.commonViewHeaderLayout = (CustomerTitleBarRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tableView, "field 'tableView'");
    target.tableView = (ListView) view;
  }

  /**
   * Nulls exactly the five fields that inject filled, so the activity no longer refers to the
   * views.
   */
  public static void reset(com.norrovan.csp.customer.ui.myworking.MyWorkingActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.commonViewHeaderLayout = null;
    target.tableView = null;
  }
}
