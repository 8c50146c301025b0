/*
 * Binds the four TextViews of one import-list row to the ViewHolder fields by resource id, and
 * nulls them in reset. ImportContactAdapterNew calls this through ButterKnife.inject(this, view)
 * when a row is first inflated, so each id must exist in that row layout or findRequiredView
 * fails.
 */
package com.norrovan.csp.customer.ui.main;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ImportContactAdapterNew$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ImportContactAdapterNew.ViewHolder target, Object source) {
        target.contactName = (TextView) finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
        target.company = (TextView) finder.findRequiredView(source, R.id.company, "field 'company'");
        target.phoneNumbers = (TextView) finder.findRequiredView(source, R.id.phoneNumbers, "field 'phoneNumbers'");
        target.addButton = (TextView) finder.findRequiredView(source, R.id.addButton, "field 'addButton'");
    }

    public static void reset(ImportContactAdapterNew.ViewHolder target) {
        target.contactName = null;
        target.company = null;
        target.phoneNumbers = null;
        target.addButton = null;
    }
}
