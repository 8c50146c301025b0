/*
 * Wires the four required views of a SimilarCustomerAdapter row into its ViewHolder: the offline
 * image, name, creation time and owner text. reset sets all four to null so the holder drops the
 * views.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

// Generated code from Butter Knife. Do not modify!
public class SimilarCustomerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SimilarCustomerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_offline_img, "field 'contactOfflineImg'");
    target.contactOfflineImg = (ImageView) view;

    // The descriptions use the layout-side names (name, createTime, ownerText), which differ from
    // the holder fields they fill.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameView = (TextView) view;

    view = finder.findRequiredView(source, R.id.createTime, "field 'createTime'");
    target.createTimeView = (TextView) view;

    view = finder.findRequiredView(source, R.id.ownerText, "field 'ownerText'");
    target.ownerView = (TextView) view;
  }

  public static void reset(SimilarCustomerAdapter.ViewHolder target) {
    target.contactOfflineImg = null;
    target.nameView = null;
    target.createTimeView = null;
    target.ownerView = null;
  }
}
