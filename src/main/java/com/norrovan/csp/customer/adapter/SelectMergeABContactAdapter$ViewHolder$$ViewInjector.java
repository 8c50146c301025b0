/*
 * Looks up the six required views of a SelectMergeABContactAdapter row (icon, company, contact
 * name, phone number, body layout and merge button) and stores each in the ViewHolder, cast to its
 * widget type; reset sets all six back to null.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

// Generated code from Butter Knife. Do not modify!
public class SelectMergeABContactAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectMergeABContactAdapter.ViewHolder target, Object source) {
    View view;
    // The text passed with each id names the field, so the finder can report which one is missing
    // when the layout lacks that id.
    view = finder.findRequiredView(source, R.id.ico, "field 'ico'");
    target.icon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.companyName, "field 'companyName'");
    target.companyName = (TextView) view;

    view = finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
    target.contactName = (TextView) view;

    view = finder.findRequiredView(source, R.id.phoneNum, "field 'phoneNum'");
    target.phoneNum = (TextView) view;

    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = (LinearLayout) view;

    view = finder.findRequiredView(source, R.id.mergeButton, "field 'mergeButton'");
    target.mergeButton = (Button) view;
  }

  public static void reset(SelectMergeABContactAdapter.ViewHolder target) {
    target.icon = null;
    target.companyName = null;
    target.contactName = null;
    target.phoneNum = null;
    target.body = null;
    target.mergeButton = null;
  }
}
