/*
 * Binds the eleven view fields of ImportContactActivity to views looked up by resource id, and
 * nulls them again in reset. inject runs from ButterKnife.inject(this) in the activity's onCreate,
 * after setContentView, so the layout must already be inflated. findRequiredView fails with the
 * quoted field description when an id is missing, so layout ids and these lines must change
 * together. Each cast throws ClassCastException if the layout puts a different widget type at that
 * id.
 */
package com.norrovan.csp.customer.ui.main;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

public class ImportContactActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ImportContactActivity target, Object source) {
        target.head_bar = (RelativeLayout) finder.findRequiredView(source, R.id.head_bar, "field 'head_bar'");
        // Kept as a plain View with no cast, so any widget type may sit at empty_view.
        target.mEmptyView = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mSearchContact = (EditText) finder.findRequiredView(source, R.id.search_contact, "field 'mSearchContact'");
        // initViews looks up contact_listview again with findViewById into mContactListView, so
        // both fields refer to this same list.
        target.mContactListview = (XListView) finder.findRequiredView(source, R.id.contact_listview, "field 'mContactListview'");
        target.mContactLetterView = (IndexBar) finder.findRequiredView(source, R.id.contact_letter_view, "field 'mContactLetterView'");
        target.mBodyView = (RelativeLayout) finder.findRequiredView(source, R.id.home_body, "field 'mBodyView'");
        target.search_bar = (RelativeLayout) finder.findRequiredView(source, R.id.search_bar, "field 'search_bar'");
        target.delSearch = (ImageView) finder.findRequiredView(source, R.id.del_search, "field 'delSearch'");
        target.commonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
        target.commonViewLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
        target.commonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    }

    /**
     * Clears exactly the fields inject sets; a field added to inject must be added here too, or
     * its view stays referenced.
     */
    public static void reset(ImportContactActivity target) {
        target.head_bar = null;
        target.mEmptyView = null;
        target.mSearchContact = null;
        target.mContactListview = null;
        target.mContactLetterView = null;
        target.mBodyView = null;
        target.search_bar = null;
        target.delSearch = null;
        target.commonViewTitle = null;
        target.commonViewLeftBtn = null;
        target.commonViewRightBtn = null;
    }
}
