/*
 * Looks up ForgetPwdStep1Activity's title, header, mobile or email field and next button by
 * resource id, failing in inject if any of them is missing, and nulls those four fields in reset.
 */
package com.norrovan.csp.customer.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ForgetPwdStep1Activity$$ViewInjector {
  /**
   * No listeners are attached here; the activity sets the next button's click handler itself in
   * initViews.
   */
  public static void inject(ButterKnife.Finder finder, ForgetPwdStep1Activity target, Object source) {
    target.mCommonViewTitle = (TextView) finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'");
    target.mCommonViewHeaderLayout = (RelativeLayout) finder.findRequiredView(source, R.id.head_bar, "field 'mCommonViewHeaderLayout'");
    target.mMobileEt = (EditText) finder.findRequiredView(source, R.id.mobile_et, "field 'mMobileEt'");
    target.mNextBtn = (Button) finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn'");
  }

  public static void reset(ForgetPwdStep1Activity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewHeaderLayout = null;
    target.mMobileEt = null;
    target.mNextBtn = null;
  }
}
