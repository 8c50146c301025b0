/*
 * Binds six views of an InvitedUserListActivity by resource id, including its header, the
 * pull-to-refresh list and the error text, and nulls them all on reset.
 */
package com.norrovan.csp.customer.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class InvitedUserListActivity$$ViewInjector {
    /**
     * Every lookup is required, and a missing id fails injection with an error naming the field,
     * so the activity can use each field without null checks once this returns.
     */
    public static void inject(ButterKnife.Finder finder, InvitedUserListActivity target, Object source) {

        target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");

        target.mCommonEditLeftBtn =
                (ImageView) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'");

        // The right header button is bound as a TextView, so the view with that id has to be a
        // TextView or the cast fails.
        target.mCommonEditRightBtn =
                (TextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonEditRightBtn'");

        target.mCommonEditHeaderLayout =
                (RelativeLayout) finder.findRequiredView(source, R.id.head_bar, "field 'mCommonEditHeaderLayout'");

        target.mList =
                (XListView) finder.findRequiredView(source, R.id.list, "field 'mList'");

        target.mErrorMessage =
                (TextView) finder.findRequiredView(source, R.id.error_message, "field 'mErrorMessage'");
    }

    public static void reset(InvitedUserListActivity target) {

        target.mCommonEditTitle = null;
        target.mCommonEditLeftBtn = null;
        target.mCommonEditRightBtn = null;
        target.mCommonEditHeaderLayout = null;
        target.mList = null;
        target.mErrorMessage = null;
    }
}
