/*
 * Binds the activity's view fields to views found by resource id through a ButterKnife.Finder, and
 * clears them again. inject looks up each view in source with findRequiredView, which fails with
 * the quoted field name when an id is absent, then casts the view to the field's type. reset sets
 * the same seven fields to null so the activity no longer holds the views.
 */
package com.norrovan.csp.customer.ui.sync;

import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;

public class RecommendNewAddressBookContactsActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, RecommendNewAddressBookContactsActivity activity, Object source)
  {
    // mEmptyView stays a plain View, while the other views are cast, so a layout whose view at one
    // of these ids has a different class throws ClassCastException here.
    activity.mEmptyView = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    activity.commonViewTitle = ((CustomerTitleTextView)finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'"));
    activity.commonViewLeftBtn = ((CustomerTitleBackButton)finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'"));
    activity.commonViewRightBtn = ((CustomerTitleAddButton)finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'"));
    activity.list = ((RefreshSwipeMenuListView)finder.findRequiredView(source, R.id.list, "field 'list'"));
    activity.searchContact = ((EditText)finder.findRequiredView(source, R.id.search_contact, "field 'searchContact'"));
    activity.delSearch = ((ImageView)finder.findRequiredView(source, R.id.del_search, "field 'delSearch'"));
  }

  public static void reset(RecommendNewAddressBookContactsActivity activity)
  {
    activity.mEmptyView = null;
    activity.commonViewTitle = null;
    activity.commonViewLeftBtn = null;
    activity.commonViewRightBtn = null;
    activity.list = null;
    activity.searchContact = null;
    activity.delSearch = null;
  }
}
