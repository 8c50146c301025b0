/*
 * Binds six fields of the check-in list fragment to views looked up by resource ID, and clears
 * them again. inject fills the search box, clear icon, date label, two empty-state stubs and the
 * list view; reset sets the same fields back to null.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class CheckInListFragment$$ViewInjector {
    /**
     * findRequiredView throws when an ID is missing from source, and the quoted field name goes
     * into that error message. A layout without one of these IDs therefore fails here, not later
     * through a null field.
     */
    public static void inject(ButterKnife.Finder finder, CheckInListFragment target, Object source) {
        target.searchText = (EditText) finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
        target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
        target.dateView = (TextView) finder.findRequiredView(source, R.id.dateView, "field 'dateView'");
        target.emtpy_view = (ViewStub) finder.findRequiredView(source, R.id.emtpy_view, "field 'emtpy_view'");
        target.filter_emtpy_view = (ViewStub) finder.findRequiredView(source, R.id.filter_empty_view, "field 'filter_emtpy_view'");
        target.listView = (XListView) finder.findRequiredView(source, R.id.customer_listview, "field 'listView'");
    }

    public static void reset(CheckInListFragment target) {
        target.searchText = null;
        target.delSearch = null;
        target.dateView = null;
        target.emtpy_view = null;
        target.filter_emtpy_view = null;
        target.listView = null;
    }
}
