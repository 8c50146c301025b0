/*
 * Binds the five widgets of an authorized-organisation row to the fields of a
 * MyOrgListAdapter.HasAuthViewHolder by resource id, and nulls them out again. inject runs from
 * the holder's constructor through ButterKnife.inject.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MyOrgListAdapter$HasAuthViewHolder$$ViewInjector {
  /**
   * findRequiredView fails if an id is missing from my_orglist_hasauth_item, so that layout must
   * contain all five ids. The quoted strings appear only in that failure message.
   */
  public static void inject(ButterKnife.Finder finder, final MyOrgListAdapter.HasAuthViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.OrgName, "field 'mOrgName'");
    target.orgName = (TextView) view;
    view = finder.findRequiredView(source, R.id.Name, "field 'mName'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtTip, "field 'mTxtTip'");
    target.txtTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.splitline, "field 'mSplitline'");
    target.splitline = (View) view;
    view = finder.findRequiredView(source, R.id.acvite_app, "field 'mActiveApp'");
    target.activeApp = (Button) view;
  }

  /**
   * Drops every widget reference so the holder no longer keeps the row's views.
   */
  public static void reset(MyOrgListAdapter.HasAuthViewHolder target) {
    target.orgName = null;
    target.name = null;
    target.txtTip = null;
    target.splitline = null;
    target.activeApp = null;
  }
}
