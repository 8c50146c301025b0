/*
 * Binds the eight row views of customer_list_item into a MyWorkingCustomerAdapter.ViewHolder by
 * resource id, and clears them on reset.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MyWorkingCustomerAdapter$ViewHolder$$ViewInjector {
  /**
   * Lookups run against the inflated row passed as source. A missing id makes findRequiredView
   * fail, naming the field in its message, so the row layout must contain all eight ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.myworking.MyWorkingCustomerAdapter.ViewHolder target, Object source) {
    target.offlineIcon = (ImageView) finder.findRequiredView(source, R.id.offline_icon, "field 'offlineIcon'");
    target.customerRecordStatus = (TextView) finder.findRequiredView(source, R.id.customer_record_status, "field 'customerRecordStatus'");
    target.customerName = (TextView) finder.findRequiredView(source, R.id.customer_name, "field 'customerName'");
    target.customerRecordTime = (TextView) finder.findRequiredView(source, R.id.customer_record_time, "field 'customerRecordTime'");
    target.customerRecordContent = (TextView) finder.findRequiredView(source, R.id.customer_record_content, "field 'customerRecordContent'");
    target.customerContact = (TextView) finder.findRequiredView(source, R.id.customer_contact, "field 'customerContact'");
    target.itemContentView = (LinearLayout) finder.findRequiredView(source, R.id.item_content_view, "field 'itemContentView'");
    target.root = (RelativeLayout) finder.findRequiredView(source, R.id.root, "field 'root'");
  }

  /**
   * Sets every holder field back to null, releasing the row's views.
   */
  public static void reset(com.norrovan.csp.customer.ui.myworking.MyWorkingCustomerAdapter.ViewHolder target) {
    target.offlineIcon = null;
    target.customerRecordStatus = null;
    target.customerName = null;
    target.customerRecordTime = null;
    target.customerRecordContent = null;
    target.customerContact = null;
    target.itemContentView = null;
    target.root = null;
  }
}
