/*
 * Connects each field of ContactReminderAdapter.ViewHolder to a view in the reminder row layout,
 * and clears those fields again. inject looks up six TextViews and the root View by id through the
 * ButterKnife Finder. reset sets the same seven fields to null.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ContactReminderAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactReminderAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.customerName, "field 'customerName'");
    target.customerNameText = (TextView) view;

    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.statusText = (TextView) view;

    view = finder.findRequiredView(source, R.id.lastRecordDate, "field 'lastRecordDate'");
    target.lastRecordDateText = (TextView) view;

    view = finder.findRequiredView(source, R.id.lastRecordContent, "field 'lastRecordContent'");
    target.lastRecordContentText = (TextView) view;

    view = finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
    target.contactNameText = (TextView) view;

    view = finder.findRequiredView(source, R.id.timeOutDay, "field 'timeOutDay'");
    target.timeOutDayText = (TextView) view;

    // The root is stored as a plain View without a cast, because only its background colour is
    // changed.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.rootView = view;
  }

  public static void reset(ContactReminderAdapter.ViewHolder target) {
    target.customerNameText = null;
    target.statusText = null;
    target.lastRecordDateText = null;
    target.lastRecordContentText = null;
    target.contactNameText = null;
    target.timeOutDayText = null;
    target.rootView = null;
  }
}
