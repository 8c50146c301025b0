/*
 * Binds the views of CustomerManagerActivity from a source object through ButterKnife's Finder,
 * writing them straight into the activity's fields. It also wires four header views to the
 * activity's onViewClick through debounced click listeners. reset later nulls the eight stored
 * fields but leaves the click listeners on the views.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class CustomerManagerActivity$$ViewInjector {
  /**
   * findRequiredView throws if an id is absent from the source; the quoted text names the field or
   * method for that error message.
   */
  public static void inject(ButterKnife.Finder finder, final CustomerManagerActivity target, Object source) {
    target.searchText = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
    target.mCustomerFilterEmptyView = (ViewStub) finder.findRequiredView(source, R.id.customer_filter_empty_view, "field 'mCustomerFilterEmptyView'");
    View view;
    // The three header views from here on are both stored and wired to onViewClick, so one lookup
    // serves both uses.
    view = finder.findRequiredView(source, R.id.common_home_header_right_btn, "field 'right_btn' and method 'onViewClick'");
    target.right_btn = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.common_home_header_search_btn, "field 'search_bar_btn' and method 'onViewClick'");
    target.search_bar_btn = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.common_home_header_title, "field 'title_tv' and method 'onViewClick'");
    target.title_tv = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    target.emtpy_view = (ViewStub) finder.findRequiredView(source, R.id.customer_emtpy_view, "field 'emtpy_view'");
    target.listView = (XListView) finder.findRequiredView(source, R.id.customer_listview, "field 'listView'");
    // The left header button is only wired to onViewClick and kept in no field, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.common_home_header_left_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
  }

  public static void reset(CustomerManagerActivity target) {
    target.searchText = null;
    target.delSearch = null;
    target.mCustomerFilterEmptyView = null;
    target.right_btn = null;
    target.search_bar_btn = null;
    target.title_tv = null;
    target.emtpy_view = null;
    target.listView = null;
  }
}
