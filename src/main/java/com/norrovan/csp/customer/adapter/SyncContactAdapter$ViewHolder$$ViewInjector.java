/*
 * Finds the six required views of a SyncContactAdapter row: group header, add button, sync-state
 * image, contact name, company name and phone number. It casts each to its widget type and stores
 * it in the ViewHolder; reset sets every one of them to null.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

// Generated code from Butter Knife. Do not modify!
public class SyncContactAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SyncContactAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails on an id the inflated layout lacks, so sync_contact_item must contain
    // every id listed here.
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.groupView = (TextView) view;

    view = finder.findRequiredView(source, R.id.addButton, "field 'addButton'");
    target.addButton = (Button) view;

    view = finder.findRequiredView(source, R.id.syncState, "field 'syncState'");
    target.syncStateView = (ImageView) view;

    view = finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
    target.contactNameView = (TextView) view;

    view = finder.findRequiredView(source, R.id.companyName, "field 'companyName'");
    target.companyNameView = (TextView) view;

    view = finder.findRequiredView(source, R.id.phoneNum, "field 'phoneNum'");
    target.phoneNumView = (TextView) view;
  }

  public static void reset(SyncContactAdapter.ViewHolder target) {
    target.groupView = null;
    target.addButton = null;
    target.syncStateView = null;
    target.contactNameView = null;
    target.companyNameView = null;
    target.phoneNumView = null;
  }
}
