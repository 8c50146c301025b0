/*
 * Binds the draft screen's six views onto DraftActivity's fields, and later releases them. inject
 * looks up each required view by resource id in source through the Finder and casts it to the
 * field's widget type. reset sets the same six fields back to null. inject has to run after the
 * layout holding these ids is in place.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class DraftActivity$$ViewInjector {
  /**
   * The quoted text passed with each lookup names the target field, so a missing view can be
   * reported by field. A view of the wrong class fails at the cast that follows.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.other.DraftActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'top_bar'");
    target.top_bar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
    target.mCommonEditTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'");
    target.mCommonEditLeftBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'");
    target.mCommonEditRightBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = (RelativeLayout) view;
  }

  public static void reset(com.norrovan.csp.customer.ui.other.DraftActivity target) {
    target.top_bar = null;
    target.mCommonEditTitle = null;
    target.mCommonEditLeftBtn = null;
    target.mCommonEditRightBtn = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
