/*
 * Binds the views of CheckInDetailActivity's layout to its fields and wires their click handlers,
 * then clears those fields again. inject looks up each view by id through the supplied finder,
 * casts it to the field's declared type and stores it on the target. Three views, the right title
 * button, the check-in image and the left title button, also get a listener that forwards to
 * target.onViewClick. reset nulls every field that inject assigned, so it belongs after inject,
 * once the views are no longer needed.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CheckInDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call carries a text naming the field or method it serves, which the
   * finder uses in the error it raises when the id is missing. A single absent view therefore
   * stops injection there instead of leaving a null field behind.
   */
  public static void inject(ButterKnife.Finder finder, final CheckInDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
    target.mCommonEditTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn' and method 'onViewClick'");
    target.mCommonEditRightBtn = (TextView) view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap on the delete button opens only one dialog.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.offline_icon, "field 'mOfflineIcon'");
    target.mOfflineIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.head_image, "field 'mHeadImage'");
    target.mHeadImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.head_text, "field 'mHeadText'");
    target.mHeadText = (TextView) view;
    view = finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerName'");
    target.mOwnerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.check_in_status, "field 'mCheckInStatus'");
    target.mCheckInStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_name, "field 'mCustomerName'");
    target.mCustomerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.status, "field 'mStatus'");
    target.mStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_privilege, "field 'mCustomerPrivilege'");
    target.mCustomerPrivilege = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_view, "field 'mCustomerView'");
    target.mCustomerView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.expand_view, "field 'mExpandView'");
    target.mExpandView = (TextView) view;
    view = finder.findRequiredView(source, R.id.check_in_img, "field 'mCheckInImg' and method 'onViewClick'");
    target.mCheckInImg = (ImageView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.position_ico, "field 'positionIco'");
    target.positionIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.record_position, "field 'mRecordPosition'");
    target.mRecordPosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_detail_map_view, "field 'mRecordDetailMapView'");
    target.mRecordDetailMapView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.position_view, "field 'mPositionView'");
    // mPositionView is declared as a plain View, so no cast is needed.
    target.mPositionView = view;
    // The left button is looked up only to attach its listener and no field keeps it, which is why
    // reset has no entry for it.
    view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onViewClick(v);
        }
      });
  }

  /**
   * Nulls exactly the fields inject assigned, so the target holds no view references afterwards;
   * the listeners are left on the views themselves.
   */
  public static void reset(CheckInDetailActivity target) {
    target.mCommonEditTitle = null;
    target.mCommonEditRightBtn = null;
    target.mOfflineIcon = null;
    target.mHeadImage = null;
    target.mHeadText = null;
    target.mOwnerName = null;
    target.mDate = null;
    target.mCheckInStatus = null;
    target.mCustomerName = null;
    target.mStatus = null;
    target.mCustomerPrivilege = null;
    target.mCustomerView = null;
    target.mExpandView = null;
    target.mCheckInImg = null;
    target.positionIco = null;
    target.mRecordPosition = null;
    target.mRecordDetailMapView = null;
    target.mPositionView = null;
  }
}
