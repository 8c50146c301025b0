/*
 * Binds the seven widgets of an installed-but-unauthorized organisation row to the fields of a
 * MyOrgListAdapter.NoAuthViewHolder by resource id, and nulls them out again. inject is reached
 * from the holder's constructor through ButterKnife.inject, which is how createNoAuthView gets its
 * content, call and message views.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MyOrgListAdapter$NoAuthViewHolder$$ViewInjector {
  /**
   * Each lookup fails if the id is absent from my_orglist_noauth_item. Each cast fixes the widget
   * type, so changing a view's type in the layout breaks the cast here.
   */
  public static void inject(ButterKnife.Finder finder, final MyOrgListAdapter.NoAuthViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, R.id.splitline, "field 'mSplitline'");
    target.splitline = (View) view;
    view = finder.findRequiredView(source, R.id.txt_manager, "field 'mTxtManager'");
    target.txtManager = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_phone, "field 'mTxtPhone'");
    target.txtPhone = (TextView) view;
    view = finder.findRequiredView(source, R.id.go_tel, "field 'mGoTel'");
    target.goTel = (ImageView) view;
    view = finder.findRequiredView(source, R.id.go_sms, "field 'mGoSms'");
    target.goSms = (ImageView) view;
    view = finder.findRequiredView(source, R.id.phone_layout, "field 'mPhoneLayout'");
    target.phoneLayout = (RelativeLayout) view;
  }

  /**
   * Clears all seven references, so the holder can't be used until it is injected again.
   */
  public static void reset(MyOrgListAdapter.NoAuthViewHolder target) {
    target.content = null;
    target.splitline = null;
    target.txtManager = null;
    target.txtPhone = null;
    target.goTel = null;
    target.goSms = null;
    target.phoneLayout = null;
  }
}
