/*
 * Binds the record list fragment's views. inject looks up six views by id in the given source
 * through the finder, casts each to its widget type and stores it in the fragment's
 * package-visible fields. reset sets those same fields back to null.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.PathXListView;

/** Injector for RecordListFragment */
public class RecordListFragment$$ViewInjector {
  /**
   * Every lookup is required, so an id missing from the source layout makes ButterKnife fail here
   * instead of leaving a null field; the string names the field in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final RecordListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.record_filter_empty_view, "field 'mRecordFilterEmptyView'");
    target.mRecordFilterEmptyView = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchText'");
    target.mSearchText = (EditText) view;
    view = finder.findRequiredView(source, R.id.del_search, "field 'mDelSearch'");
    target.mDelSearch = (ImageView) view;
    view = finder.findRequiredView(source, R.id.record_emtpy_view, "field 'emptyView'");
    target.emptyView = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.workrecord_listview, "field 'listView'");
    target.listView = (PathXListView) view;
    view = finder.findRequiredView(source, R.id.clock, "field 'clockView'");
    target.clockView = view;
  }

  public static void reset(RecordListFragment target) {
    target.mRecordFilterEmptyView = null;
    target.mSearchText = null;
    target.mDelSearch = null;
    target.emptyView = null;
    target.listView = null;
    target.clockView = null;
  }
}
