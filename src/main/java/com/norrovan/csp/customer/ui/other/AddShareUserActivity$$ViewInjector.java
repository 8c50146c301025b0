/*
 * Binds each `AddShareUserActivity` view field to the view with the matching resource id in
 * `source`, and clears the fields again in `reset`. `findRequiredView` fails with the quoted field
 * name when the layout has no view for that id, so every field here must exist in the layout. The
 * casts assume each id's view has the declared type; a mismatch fails at injection time, not
 * later.
 */
package com.norrovan.csp.customer.ui.other;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerAppBackColorRelativeLayout;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

public class AddShareUserActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AddShareUserActivity target, Object source) {
        target.mCommonViewTitle = (TextView) finder.findRequiredView(
                source, R.id.common_view_title, "field 'mCommonViewTitle'");
        target.mCommonViewLeftBtn = (ImageView) finder.findRequiredView(
                source, R.id.common_view_left_btn, "field 'mCommonViewLeftBtn'");
        target.mCommonViewRightButton = (ImageView) finder.findRequiredView(
                source, R.id.common_view_right_btn, "field 'mCommonViewRightButton'");
        target.mSearchTxt = (EditText) finder.findRequiredView(
                source, R.id.search_txt, "field 'mSearchTxt'");
        target.mListView = (XListView) finder.findRequiredView(
                source, R.id.listView, "field 'mListView'");
        target.mContactLetterView = (IndexBar) finder.findRequiredView(
                source, R.id.contact_letter_view, "field 'mContactLetterView'");
        target.body = (RelativeLayout) finder.findRequiredView(
                source, R.id.body, "field 'body'");
        target.emptyView = (CustomerAppBackColorRelativeLayout) finder.findRequiredView(
                source, R.id.empty_view, "field 'emptyView'");
    }

    /**
     * Drops the view references so the activity no longer holds views after they are released.
     */
    public static void reset(AddShareUserActivity target) {
        target.mCommonViewTitle = null;
        target.mCommonViewLeftBtn = null;
        target.mCommonViewRightButton = null;
        target.mSearchTxt = null;
        target.mListView = null;
        target.mContactLetterView = null;
        target.body = null;
        target.emptyView = null;
    }
}
