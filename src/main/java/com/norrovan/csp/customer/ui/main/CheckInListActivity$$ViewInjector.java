/*
 * Binds the check-in list screen's layout views to CheckInListActivity's package-private fields
 * and routes header clicks to its onViewClick. inject looks up each id in the source and casts it
 * to the field's type. Four views (search button, title, left and right header buttons) get click
 * listeners. reset clears the view fields afterwards.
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

public class CheckInListActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field or method when the id is absent,
   * so every id here must exist in the layout passed as source.
   */
  public static void inject(ButterKnife.Finder finder, final CheckInListActivity target, Object source) {
    View view;
    target.searchText = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
    target.dateView = (TextView) finder.findRequiredView(source, R.id.dateView, "field 'dateView'");
    target.commonHomeHeaderOverflowImg = (ImageView) finder.findRequiredView(source, R.id.common_home_header_overflow_img, "field 'commonHomeHeaderOverflowImg'");
    view = finder.findRequiredView(source, R.id.common_home_header_search_btn, "field 'search_bar_btn' and method 'onViewClick'");
    target.search_bar_btn = (ImageView) view;
    // DebouncingOnClickListener turns a burst of quick taps into one onViewClick call instead of
    // one per tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    // The activity later calls setOnClickListener on title_tv itself, which replaces this
    // listener.
    view = finder.findRequiredView(source, R.id.common_home_header_title, "field 'title_tv' and method 'onViewClick'");
    target.title_tv = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    target.emtpy_view = (ViewStub) finder.findRequiredView(source, R.id.emtpy_view, "field 'emtpy_view'");
    target.filter_emtpy_view = (ViewStub) finder.findRequiredView(source, R.id.filter_empty_view, "field 'filter_emtpy_view'");
    target.listView = (XListView) finder.findRequiredView(source, R.id.customer_listview, "field 'listView'");
    // The left and right header buttons get click handlers but no field, so reset has nothing of
    // theirs to clear.
    view = finder.findRequiredView(source, R.id.common_home_header_left_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.common_home_header_right_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
  }

  /**
   * Only the fields are nulled; listeners stay attached to their views.
   */
  public static void reset(CheckInListActivity target) {
    target.searchText = null;
    target.delSearch = null;
    target.dateView = null;
    target.commonHomeHeaderOverflowImg = null;
    target.search_bar_btn = null;
    target.title_tv = null;
    target.emtpy_view = null;
    target.filter_emtpy_view = null;
    target.listView = null;
  }
}
