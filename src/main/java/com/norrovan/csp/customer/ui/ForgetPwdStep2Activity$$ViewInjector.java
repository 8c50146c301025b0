/*
 * Looks up the five views of the second password-recovery screen in the given source by resource
 * id, casts each to its widget type and stores it in the matching activity field, while reset sets
 * the same five fields back to null.
 */
package com.norrovan.csp.customer.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ForgetPwdStep2Activity$$ViewInjector
{
  /**
   * Must run after the content view is set so the ids can be found; each lookup passes a field
   * description the finder can use when an id is missing.
   */
  public static void inject(ButterKnife.Finder finder, ForgetPwdStep2Activity activity, Object source)
  {
    activity.mCommonViewTitle = ((TextView)finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'"));
    activity.mCommonViewHeaderLayout = ((RelativeLayout)finder.findRequiredView(source, R.id.head_bar, "field 'mCommonViewHeaderLayout'"));
    activity.mCodeEt = ((EditText)finder.findRequiredView(source, R.id.code_et, "field 'mCodeEt'"));
    activity.mResendBtn = ((Button)finder.findRequiredView(source, R.id.resend_btn, "field 'mResendBtn'"));
    activity.mNextBtn = ((Button)finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn'"));
  }

  public static void reset(ForgetPwdStep2Activity activity)
  {
    activity.mCommonViewTitle = null;
    activity.mCommonViewHeaderLayout = null;
    activity.mCodeEt = null;
    activity.mResendBtn = null;
    activity.mNextBtn = null;
  }
}
