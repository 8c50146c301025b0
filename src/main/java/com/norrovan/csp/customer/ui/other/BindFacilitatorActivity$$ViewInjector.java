package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerMainButton;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;

/**
 * Binds the facilitator info views by resource id and sends clicks on the bind button and the left
 * title button to `onViewClicked`. `findRequiredView` fails with the quoted name when an id is
 * missing from the layout. `DebouncingOnClickListener` drops a click that follows another too
 * quickly, so a double tap does not send two bind requests. The left button gets a listener only,
 * with no field, so `reset` leaves it alone. `reset` clears each bound field.
 */
public class BindFacilitatorActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BindFacilitatorActivity target, Object source) {
        target.mCommonViewTitle = (TextView) finder.findRequiredView(
                source, R.id.common_view_title, "field 'mCommonViewTitle'");
        target.mCommonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(
                source, R.id.common_view_right_btn, "field 'mCommonViewRightBtn'");
        target.mName = (TextView) finder.findRequiredView(
                source, R.id.name, "field 'mName'");
        target.mCode = (TextView) finder.findRequiredView(
                source, R.id.code, "field 'mCode'");
        target.mAddress = (TextView) finder.findRequiredView(
                source, R.id.address, "field 'mAddress'");
        View view;
        // One lookup both fills `mBindBtn` and attaches its listener, so the quoted message names
        // both uses.
        view = finder.findRequiredView(source, R.id.bind_btn, "field 'mBindBtn' and method 'onViewClicked'");
        target.mBindBtn = (CustomerMainButton) view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                        View p0
                ) {
                    target.onViewClicked(p0);
                }
                });
        // Bound to the layout's root view; the activity paints it with the theme's background
        // color.
        target.bgView = finder.findRequiredView(
                source, R.id.root_view, "field 'bgView'");
        view = finder.findRequiredView(source, R.id.common_view_left_btn, "method 'onViewClicked'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                        View p0
                ) {
                    target.onViewClicked(p0);
                }
                });
    }

    public static void reset(BindFacilitatorActivity target) {
        target.mCommonViewTitle = null;
        target.mCommonViewRightBtn = null;
        target.mName = null;
        target.mCode = null;
        target.mAddress = null;
        target.mBindBtn = null;
        target.bgView = null;
    }
}
