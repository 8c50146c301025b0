/*
 * Binds GestureManagerActivity's title bar, its modify and forget rows, and the switch image into
 * fields, and reset nulls them again.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class GestureManagerActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails if its id is missing from the source, and the quoted text
   * names the field in the failure message.
   */
  public static void inject(ButterKnife.Finder finder, final GestureManagerActivity target, Object source) {
    target.commonEditTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'commonEditTitle'");
    target.commonEditLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn'");
    target.commonEditRightBtn = (CustomerTitleSaveTextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
    target.modifyView = (RelativeLayout) finder.findRequiredView(source, R.id.modify_view, "field 'modifyView'");
    target.forgetView = (RelativeLayout) finder.findRequiredView(source, R.id.forget_view, "field 'forgetView'");
    target.openStatus = (ImageView) finder.findRequiredView(source, R.id.open_status, "field 'openStatus'");
  }

  /**
   * Clears the six fields set in inject so the activity holds no view references.
   */
  public static void reset(GestureManagerActivity target) {
    target.commonEditTitle = null;
    target.commonEditLeftBtn = null;
    target.commonEditRightBtn = null;
    target.modifyView = null;
    target.forgetView = null;
    target.openStatus = null;
  }
}
