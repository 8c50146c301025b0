/*
 * Looks up the check-in screen's views by id in the given source and stores them in the target
 * activity's fields. Every clickable view gets a debouncing listener that forwards the tapped view
 * to the target's single onViewClick handler. inject must run after the activity's layout is set,
 * as CheckInActivity.onCreate does. reset clears the stored references.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class CheckInActivity$$ViewInjector {
    /**
     * Each lookup is required: if an id is missing from the layout, Butter Knife fails, and the
     * quoted description names the field or method that needed it. The one local view variable is
     * reused for every view that both fills a field and takes a click listener.
     */
    public static void inject(ButterKnife.Finder finder, final CheckInActivity target, Object source) {
        // Views that are only displayed are cast straight into their field and get no listener.
        target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
        View view;
        view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn' and method 'onViewClick'");
        target.mCommonEditRightBtn = (TextView) view;
        // DebouncingOnClickListener drops clicks that follow too closely on one already being
        // handled, so a fast double tap runs onViewClick once. The handler tells the source apart
        // by clickedView's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        target.mPositionArrow = (ImageView) finder.findRequiredView(source, R.id.position_arrow, "field 'mPositionArrow'");
        view = finder.findRequiredView(source, R.id.position, "field 'mPosition' and method 'onViewClick'");
        target.mPosition = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        target.mVisitCustomer = (TextView) finder.findRequiredView(source, R.id.visit_customer, "field 'mVisitCustomer'");
        view = finder.findRequiredView(source, R.id.out_work, "field 'mOutWork' and method 'onViewClick'");
        target.mOutWork = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.check_in, "field 'mCheckIn' and method 'onViewClick'");
        target.mCheckIn = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.check_out, "field 'mCheckOut' and method 'onViewClick'");
        target.mCheckOut = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        target.mCustomer = (TextView) finder.findRequiredView(source, R.id.customer, "field 'mCustomer'");
        target.mRemark = (EditText) finder.findRequiredView(source, R.id.remark, "field 'mRemark'");
        target.mEtNumber = (TextView) finder.findRequiredView(source, R.id.et_number, "field 'mEtNumber'");
        // The photo thumbnail is clickable so the activity can open the full-size preview.
        view = finder.findRequiredView(source, R.id.check_in_image, "field 'mCheckInImage' and method 'onViewClick'");
        target.mCheckInImage = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        // These three views get a click handler but no field. The activity never needs to reach
        // them again after binding.
        view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.customer_view, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.take_phone, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView) {
                target.onViewClick(clickedView);
            }
        });
    }

    /**
     * Nulls the twelve view fields that inject filled so the activity stops holding its views. The
     * click listeners set by inject are not removed here.
     */
    public static void reset(CheckInActivity target) {
        target.mCommonEditTitle = null;
        target.mCommonEditRightBtn = null;
        target.mPositionArrow = null;
        target.mPosition = null;
        target.mVisitCustomer = null;
        target.mOutWork = null;
        target.mCheckIn = null;
        target.mCheckOut = null;
        target.mCustomer = null;
        target.mRemark = null;
        target.mEtNumber = null;
        target.mCheckInImage = null;
    }
}
