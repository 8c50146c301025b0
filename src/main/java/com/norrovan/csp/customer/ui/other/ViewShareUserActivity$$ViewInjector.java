/*
 * Generated binding code for ViewShareUserActivity. inject looks up four views by id in the source
 * and casts them into the activity's fields, and reset sets those fields back to null.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

// Generated code from Butter Knife. Do not modify!
public class ViewShareUserActivity$$ViewInjector {
  /**
   * findRequiredView fails if an id is absent from the source, and the quoted field name goes into
   * that error.
   */
  public static void inject(ButterKnife.Finder finder, final ViewShareUserActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewTitle = (CustomerTitleTextView) view;
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) view;
    view = finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.commonViewRightBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.grid_list, "field 'gridList'");
    target.gridList = (GridView) view;
  }

  /**
   * Clearing the fields stops the activity from holding on to detached views.
   */
  public static void reset(ViewShareUserActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.gridList = null;
  }
}
