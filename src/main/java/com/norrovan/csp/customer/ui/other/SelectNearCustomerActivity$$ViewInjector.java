/*
 * Binds the nearby-customer picker's views and its back-button click into the activity, and clears
 * them again. inject must run after the layout is set, as each lookup is required.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class SelectNearCustomerActivity$$ViewInjector
{
  /**
   * target is final so the anonymous listener can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final SelectNearCustomerActivity target, Object source)
  {
    target.mCommonViewTitle = ((TextView)finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'"));
    // One lookup serves both the field and the click handler, so its error text names both.
    View view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'mCommonViewLeftBtn' and method 'onViewClick'");
    target.mCommonViewLeftBtn = ((ImageView)view);
    // The debouncing listener drops rapid repeat taps, so onViewClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onViewClick(clicked);
      }
    });
    target.mCommonViewRightBtn = ((ImageView)finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'"));
    target.mList = ((XListView)finder.findRequiredView(source, R.id.list, "field 'mList'"));
    target.searchText = ((EditText)finder.findRequiredView(source, R.id.search_text, "field 'searchText'"));
    target.delSearch = ((ImageView)finder.findRequiredView(source, R.id.del_search, "field 'delSearch'"));
    target.mEmptyView = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.customerHomeAdd = ((Button)finder.findRequiredView(source, R.id.customer_home_add, "field 'customerHomeAdd'"));
  }

  /**
   * Nulls every bound field; the click listener stays attached to the view.
   */
  public static void reset(SelectNearCustomerActivity target)
  {
    target.mCommonViewTitle = null;
    target.mCommonViewLeftBtn = null;
    target.mCommonViewRightBtn = null;
    target.mList = null;
    target.searchText = null;
    target.delSearch = null;
    target.mEmptyView = null;
    target.customerHomeAdd = null;
  }
}
