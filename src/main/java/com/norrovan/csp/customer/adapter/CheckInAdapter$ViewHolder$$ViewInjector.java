/*
 * Binds the views of one check-in list row to the matching CheckInAdapter.ViewHolder fields by
 * resource id, and clears those fields again. inject looks up each id through the ButterKnife
 * finder on the given source, casts the result to the field's type and stores it. reset sets the
 * same fields back to null. The ViewHolder constructor calls ButterKnife.inject, which leads to
 * inject here.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerEmptyHeadTextView;

public class CheckInAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so an id that is missing from the row layout fails at once
   * instead of leaving a null field that would break later binding. The quoted text names the
   * field in that failure and follows the id, so it can differ from the holder field it fills:
   * 'customerName' fills customerNameView. Each cast assumes the layout declares that widget type
   * for the id, and a different type throws ClassCastException. The order of lookups does not
   * matter, because each one is independent of the others.
   */
  public static void inject(ButterKnife.Finder finder, final CheckInAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dateView, "field 'dateView'");
    target.dateView = (TextView) view;
    view = finder.findRequiredView(source, R.id.customerName, "field 'customerName'");
    target.customerNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkInContent, "field 'checkInContent'");
    target.checkInContentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.todayView, "field 'todayView'");
    target.todayView = (TextView) view;
    view = finder.findRequiredView(source, R.id.dayDetail, "field 'dayDetail'");
    target.dayDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.weekDetail, "field 'weekDetail'");
    target.weekDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.dateDetailView, "field 'dateDetailView'");
    target.dateDetailView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.dayView, "field 'dayView'");
    target.dayView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.headImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.firstName, "field 'firstName'");
    target.firstNameView = (CustomerEmptyHeadTextView) view;
    view = finder.findRequiredView(source, R.id.headView, "field 'headView'");
    target.headView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tag, "field 'tag'");
    target.tagView = (TextView) view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameViewLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.splitLine, "field 'splitLine'");
    // The split line is kept as a plain View with no cast, so any widget type in the layout is
    // accepted for this id.
    target.splitLine = view;
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.addressView = (TextView) view;
    view = finder.findRequiredView(source, R.id.timeView, "field 'timeView'");
    target.timeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkInImg, "field 'checkInImg'");
    target.checkInImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.customerView, "field 'customerView'");
    target.customerView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.customer_privilege, "field 'customerPrivilege'");
    target.customerPrivilegeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.error_ico, "field 'errorIco'");
    target.errorIco = (ImageView) view;
  }

  /**
   * Nulls every field that inject assigns, in the same order, so the holder keeps no reference to
   * the row's views. A field added to inject must also be cleared here, or the holder will keep
   * holding that view.
   */
  public static void reset(CheckInAdapter.ViewHolder target) {
    target.dateView = null;
    target.customerNameView = null;
    target.checkInContentView = null;
    target.todayView = null;
    target.dayDetail = null;
    target.weekDetail = null;
    target.dateDetailView = null;
    target.dayView = null;
    target.headImg = null;
    target.firstNameView = null;
    target.headView = null;
    target.nameView = null;
    target.tagView = null;
    target.nameViewLayout = null;
    target.splitLine = null;
    target.addressView = null;
    target.timeView = null;
    target.checkInImg = null;
    target.customerView = null;
    target.customerPrivilegeView = null;
    target.errorIco = null;
  }
}
