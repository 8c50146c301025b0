/*
 * Binds RegInvitedMeActivity's title-bar views, invitation list and create button from a view or
 * activity source to its fields, and clears them again. Each lookup uses findRequiredView, which
 * fails with the quoted field name if the layout lacks that id.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.XListView;

public class RegInvitedMeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegInvitedMeActivity target, Object source) {
    target.mCommonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'mCommonViewTitle'");
    target.mCommonViewLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_view_left_btn, "field 'mCommonViewLeftBtn'");
    target.mCommonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'");
    target.mInvitedMeList = (XListView) finder.findRequiredView(source, R.id.invited_me_list, "field 'mInvitedMeList'");
    target.mCreateMe = (Button) finder.findRequiredView(source, R.id.create_me, "field 'mCreateMe'");
  }

  /**
   * Drops all five view references so the target no longer holds the detached views.
   */
  public static void reset(RegInvitedMeActivity target) {
    target.mCommonViewTitle = null;
    target.mCommonViewLeftBtn = null;
    target.mCommonViewRightBtn = null;
    target.mInvitedMeList = null;
    target.mCreateMe = null;
  }
}
