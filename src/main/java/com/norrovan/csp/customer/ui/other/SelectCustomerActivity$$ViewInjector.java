/*
 * Binds SelectCustomerActivity's view fields to its layout ids. inject fetches each required view
 * from source through the finder, casts it and assigns it straight to the target's field, and
 * wires the left title button to onViewClick. reset sets the same nine fields back to null.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class SelectCustomerActivity$$ViewInjector {
  /**
   * The views must already exist in source, so this runs after setContentView; the activity calls
   * ButterKnife.inject right after it.
   */
  public static void inject(final ButterKnife.Finder finder, final SelectCustomerActivity target, Object source) {
    target.mCommonViewTitle = (TextView) finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'");
    View view;
    view = finder.findRequiredView(source, R.id.common_view_left_btn, "field 'mCommonViewLeftBtn' and method 'onViewClick'");
    target.mCommonViewLeftBtn = (ImageView) view;
    // The debouncing listener drops a click that follows another too quickly, so quit is not
    // triggered twice by a double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onViewClick(clickedView);
        }
      });
    target.mCommonViewRightBtn = (ImageView) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'");
    target.mList = (XListView) finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mBody = (RelativeLayout) finder.findRequiredView(source, R.id.body, "field 'mBody'");
    target.top_bar = finder.findRequiredView(source, R.id.head, "field 'top_bar'");
    target.searchText = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
    target.mEmptyView = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
  }

  /**
   * Releases every view reference that inject assigned; the list of fields here must match the one
   * in inject.
   */
  public static void reset(SelectCustomerActivity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewLeftBtn = null;
    target.mCommonViewRightBtn = null;
    target.mList = null;
    target.mBody = null;
    target.top_bar = null;
    target.searchText = null;
    target.delSearch = null;
    target.mEmptyView = null;
  }
}
