/*
 * Binds the eight widgets of a shared-user row into a ViewShareUserAdapter.ViewHolder and releases
 * them. inject finds each widget by resource id through the ButterKnife Finder and stores it on
 * the holder, cast to the field's type, including the custom CustomerEmptyHeadRelativeLayout.
 * reset clears all eight references.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerEmptyHeadRelativeLayout;

public class ViewShareUserAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup is required. An id absent from the row's layout makes findRequiredView fail with
   * the quoted field name, and a view of another class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.adapter.ViewShareUserAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_view, "field 'buttonView'");
    target.buttonView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameText = (TextView) view;
    view = finder.findRequiredView(source, R.id.head_img, "field 'headImg'");
    target.headImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.first_name, "field 'firstName'");
    target.firstNameText = (TextView) view;
    view = finder.findRequiredView(source, R.id.empty_head_view, "field 'emptyHeadView'");
    target.emptyHeadView = (CustomerEmptyHeadRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.head_view, "field 'headView'");
    target.headView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.body_view, "field 'bodyView'");
    target.bodyView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.del_ico, "field 'delIco'");
    target.deleteIcon = (ImageView) view;
  }

  /**
   * After reset the holder keeps no views, so it must be injected again before any bind uses it.
   */
  public static void reset(com.norrovan.csp.customer.adapter.ViewShareUserAdapter.ViewHolder target) {
    target.buttonView = null;
    target.nameText = null;
    target.headImage = null;
    target.firstNameText = null;
    target.emptyHeadView = null;
    target.headView = null;
    target.bodyView = null;
    target.deleteIcon = null;
  }
}
