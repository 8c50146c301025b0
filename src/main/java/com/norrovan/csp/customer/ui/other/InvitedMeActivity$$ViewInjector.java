/*
 * Binds the five views of the invitation-list screen to that activity's fields and clears them.
 * The activity's ButterKnife.inject(this) reaches inject, which looks each view up by id and casts
 * it to the field's custom title, list or button type. reset nulls the same five fields.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.XListView;

// Generated code from Butter Knife. Do not modify!
public class InvitedMeActivity$$ViewInjector
{
  /**
   * A missing id makes findRequiredView fail with the field name. A widget of another type under
   * the same id would throw ClassCastException at the cast.
   */
  public static void inject( ButterKnife.Finder finder, InvitedMeActivity activity, Object source )
  {
    activity.mCommonViewTitle = (CustomerTitleTextView) finder.findRequiredView( source, R.id.common_view_title, "field 'mCommonViewTitle'" );
    activity.mCommonViewLeftBtn = (CustomerTitleBackButton) finder.findRequiredView( source, R.id.common_view_left_btn, "field 'mCommonViewLeftBtn'" );
    activity.mCommonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView( source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'" );
    activity.mInvitedMeList = (XListView) finder.findRequiredView( source, R.id.invited_me_list, "field 'mInvitedMeList'" );
    activity.mOpenApp = (Button) finder.findRequiredView( source, R.id.open_app, "field 'mOpenApp'" );
  }

  /**
   * Afterwards, any use of these view fields throws NullPointerException.
   */
  public static void reset( InvitedMeActivity activity )
  {
    activity.mCommonViewTitle = null;
    activity.mCommonViewLeftBtn = null;
    activity.mCommonViewRightBtn = null;
    activity.mInvitedMeList = null;
    activity.mOpenApp = null;
  }
}
