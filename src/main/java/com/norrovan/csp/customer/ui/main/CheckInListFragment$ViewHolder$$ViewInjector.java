/*
 * Binds the five row layouts of CheckInListFragment.ViewHolder from a view by resource ID, and
 * clears them again. The holder's constructor calls ButterKnife.inject, which reaches this inject,
 * so a missing ID fails when the holder is built.
 */
package com.norrovan.csp.customer.ui.main;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class CheckInListFragment$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, CheckInListFragment.ViewHolder target, Object source) {
        target.all = (RelativeLayout) finder.findRequiredView(source, R.id.all, "field 'all'");
        target.visitcustomer = (RelativeLayout) finder.findRequiredView(source, R.id.visitcustomer, "field 'visitcustomer'");
        target.out = (RelativeLayout) finder.findRequiredView(source, R.id.out, "field 'out'");
        target.work = (RelativeLayout) finder.findRequiredView(source, R.id.work, "field 'work'");
        target.outWork = (RelativeLayout) finder.findRequiredView(source, R.id.outWork, "field 'outWork'");
    }

    /**
     * Sets the five fields that inject filled back to null, so the holder no longer keeps those
     * layouts.
     */
    public static void reset(CheckInListFragment.ViewHolder target) {
        target.all = null;
        target.visitcustomer = null;
        target.out = null;
        target.work = null;
        target.outWork = null;
    }
}
