/*
 * Binds the six text and icon fields of CustomerNewAdapter.ViewHolder to views found by id in a
 * row, and reset clears them. Each lookup is required, so a row layout lacking one of these ids
 * makes injection fail with an exception naming the field. A view of another class fails the cast.
 * After reset, inject must run again before the holder is used.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CustomerNewAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.adapter.CustomerNewAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offline_icon, "field 'offlineIcon'");
    target.offlineIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.customer_record_status, "field 'customerRecordStatus'");
    target.customerRecordStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_name, "field 'customerName'");
    target.customerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_record_time, "field 'customerRecordTime'");
    target.customerRecordTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_record_content, "field 'customerRecordContent'");
    target.customerRecordContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.customer_contact, "field 'customerContact'");
    target.customerContact = (TextView) view;
  }

  public static void reset(com.norrovan.csp.customer.adapter.CustomerNewAdapter.ViewHolder target) {
    target.offlineIcon = null;
    target.customerRecordStatus = null;
    target.customerName = null;
    target.customerRecordTime = null;
    target.customerRecordContent = null;
    target.customerContact = null;
  }
}
