/*
 * Binds CustomerFragment's view fields from a layout source and wires its header clicks, then
 * clears those fields again. inject looks up each required view by id through the ButterKnife
 * finder, casts it to the field's type and stores it on the target. The two header buttons also
 * get a listener that forwards to onViewClick. reset nulls the same six fields, so it belongs
 * after inject for the same target once the view goes away.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;

public class CustomerFragment$$ViewInjector {
    /**
     * Each lookup passes a description naming the field, and the method where one is bound, which
     * the finder can use when the id is missing from source.
     */
    public static void inject(ButterKnife.Finder finder, final CustomerFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
        target.searchText = (TextView) view;
        view = finder.findRequiredView(source, R.id.customer_filter_empty_view, "field 'mCustomerFilterEmptyView'");
        target.mCustomerFilterEmptyView = (ViewStub) view;
        view = finder.findRequiredView(source, R.id.common_home_header_right_btn, "field 'right_btn' and method 'onViewClick'");
        target.right_btn = (ImageView) view;
        // DebouncingOnClickListener filters repeated clicks that arrive close together before
        // calling doClick, so onViewClick is not run for every rapid tap.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.common_home_header_left_btn, "field 'search_bar_btn' and method 'onViewClick'");
        target.search_bar_btn = (ImageView) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.customer_emtpy_view, "field 'emtpy_view'");
        target.emtpy_view = (ViewStub) view;
        view = finder.findRequiredView(source, R.id.customer_listview, "field 'listView'");
        target.listView = (RefreshSwipeMenuListView) view;
    }

    /**
     * Mirrors inject field by field; the click listeners already set on the views are left in
     * place.
     */
    public static void reset(CustomerFragment target) {
        target.searchText = null;
        target.mCustomerFilterEmptyView = null;
        target.right_btn = null;
        target.search_bar_btn = null;
        target.emtpy_view = null;
        target.listView = null;
    }
}
