/*
 * Binds the contact row holder's four TextView fields (name, company, phone numbers, add button)
 * to views looked up by id under the given source, and reset sets all four back to null. Each
 * lookup goes through findRequiredView, which fails when the id is missing instead of leaving a
 * field null.
 */
package com.norrovan.csp.customer.ui.sync;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class RecommendNewAddressBookContactsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RecommendNewAddressBookContactsAdapter.ViewHolder target, Object source) {
    target.contactName = (TextView) finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
    target.company = (TextView) finder.findRequiredView(source, R.id.company, "field 'company'");
    target.phoneNumbers = (TextView) finder.findRequiredView(source, R.id.phoneNumbers, "field 'phoneNumbers'");
    target.addButton = (TextView) finder.findRequiredView(source, R.id.addButton, "field 'addButton'");
  }

  public static void reset(RecommendNewAddressBookContactsAdapter.ViewHolder target) {
    target.contactName = null;
    target.company = null;
    target.phoneNumbers = null;
    target.addButton = null;
  }
}
