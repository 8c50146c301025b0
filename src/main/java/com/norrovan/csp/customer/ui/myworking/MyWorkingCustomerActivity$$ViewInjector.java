/*
 * Binds the eight views that MyWorkingCustomerActivity uses to its package-private fields by
 * resource id, and clears them again on reset.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;

public class MyWorkingCustomerActivity$$ViewInjector {
  /**
   * Each lookup searches the given source for the id and casts it to the field's type;
   * findRequiredView fails with the quoted field description when the layout lacks that id. This
   * must run after the layout is set, or every lookup fails.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.myworking.MyWorkingCustomerActivity target, Object source) {
    target.commonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.searchContact = (EditText) finder.findRequiredView(source, R.id.search_contact, "field 'searchContact'");
    target.searchBar = (RelativeLayout) finder.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
    target.listView = (RefreshSwipeMenuListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.emptyView = (RelativeLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  /**
   * Sets every field injected above to null, so the activity no longer holds those views.
   */
  public static void reset(com.norrovan.csp.customer.ui.myworking.MyWorkingCustomerActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.searchContact = null;
    target.searchBar = null;
    target.delSearch = null;
    target.listView = null;
    target.emptyView = null;
  }
}
