/*
 * Binds the three themable icon views of an InviteUserManager by resource id, and sets them back
 * to null on reset.
 */
package com.norrovan.csp.customer.ui;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class InviteUserManager$$ViewInjector {
    /**
     * Each lookup is required, so a layout without one of these ids fails injection with an error
     * naming the field.
     */
    public static void inject(ButterKnife.Finder finder, InviteUserManager target, Object source) {

        target.from_input_icon =
                (ImageView) finder.findRequiredView(source, R.id.from_input_icon, "field 'from_input_icon'");

        target.from_contact_icon =
                (ImageView) finder.findRequiredView(source, R.id.from_contact_icon, "field 'from_contact_icon'");

        target.invited_list_ico =
                (ImageView) finder.findRequiredView(source, R.id.invited_list_ico, "field 'invited_list_ico'");
    }

    public static void reset(InviteUserManager target) {

        target.from_input_icon = null;
        target.from_contact_icon = null;
        target.invited_list_ico = null;
    }
}
