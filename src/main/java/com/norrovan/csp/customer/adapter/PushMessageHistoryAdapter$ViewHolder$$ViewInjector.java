/*
 * Binds the five widgets of a push-message history row to the fields of a
 * PushMessageHistoryAdapter.ViewHolder by resource id, and nulls them out again. inject runs from
 * the holder's constructor.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class PushMessageHistoryAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup fails if the id is missing from push_message_history_item. The txtTime and
   * goDetail ids fill the time and detailView fields.
   */
  public static void inject(ButterKnife.Finder finder, final PushMessageHistoryAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTime, "field 'txtTime'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.picture, "field 'picture'");
    target.picture = (ImageView) view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, R.id.goDetail, "field 'goDetail'");
    target.detailView = (TextView) view;
  }

  /**
   * Clears all five references, releasing the row's views.
   */
  public static void reset(PushMessageHistoryAdapter.ViewHolder target) {
    target.time = null;
    target.title = null;
    target.picture = null;
    target.content = null;
    target.detailView = null;
  }
}
