/*
 * Binds the eight views of the new-password screen from the source by id into the activity fields,
 * casting each to its widget type, while reset sets all eight back to null. The activity looks up
 * the same common_edit_left_btn id again to attach its back listener.
 */
package com.norrovan.csp.customer.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ForgetPwdStep3Activity$$ViewInjector
{
  /**
   * Must run after the layout is set; each lookup carries a field description the finder can use
   * when the id is missing.
   */
  public static void inject(ButterKnife.Finder finder, ForgetPwdStep3Activity activity, Object source)
  {
    activity.mCommonEditTitle = ((TextView)finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'"));
    activity.mCommonEditLeftBtn = ((ImageView)finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'"));
    activity.mCommonEditHeaderLayout = ((RelativeLayout)finder.findRequiredView(source, R.id.modify_head, "field 'mCommonEditHeaderLayout'"));
    activity.mLoginNewPwd = ((EditText)finder.findRequiredView(source, R.id.loginNew_pwd, "field 'mLoginNewPwd'"));
    activity.mLoginNewPwdRepeat = ((EditText)finder.findRequiredView(source, R.id.loginNew_pwd_repeat, "field 'mLoginNewPwdRepeat'"));
    activity.mModifyPwdBtn = ((Button)finder.findRequiredView(source, R.id.modify_pwd_btn, "field 'mModifyPwdBtn'"));
    activity.mAlertMsgText = ((TextView)finder.findRequiredView(source, R.id.alert_msg_text, "field 'mAlertMsgText'"));
    activity.mModifyErrorView = ((RelativeLayout)finder.findRequiredView(source, R.id.modify_error_view, "field 'mModifyErrorView'"));
  }

  /**
   * Clears every view reference bound by inject so the activity no longer holds them.
   */
  public static void reset(ForgetPwdStep3Activity activity)
  {
    activity.mCommonEditTitle = null;
    activity.mCommonEditLeftBtn = null;
    activity.mCommonEditHeaderLayout = null;
    activity.mLoginNewPwd = null;
    activity.mLoginNewPwdRepeat = null;
    activity.mModifyPwdBtn = null;
    activity.mAlertMsgText = null;
    activity.mModifyErrorView = null;
  }
}
