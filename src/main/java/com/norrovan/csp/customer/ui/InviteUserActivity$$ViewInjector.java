/*
 * Binds four views of an InviteUserActivity to its package-visible fields by resource id, and
 * clears them again on reset; inject has to run after the layout is set, because every lookup is
 * required.
 */
package com.norrovan.csp.customer.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class InviteUserActivity$$ViewInjector {
    /**
     * A lookup fails with an error naming the field if source has no view with that id, so all
     * four fields are non-null once this returns.
     */
    public static void inject(ButterKnife.Finder finder, InviteUserActivity target, Object source) {

        target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");

        target.mCommonEditLeftBtn =
                (ImageView) finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonEditLeftBtn'");

        target.mCommonEditHeaderLayout =
                (RelativeLayout) finder.findRequiredView(source, R.id.head_bar, "field 'mCommonEditHeaderLayout'");

        target.regist_view =
                (LinearLayout) finder.findRequiredView(source, R.id.regist_view, "field 'regist_view'");
    }

    public static void reset(InviteUserActivity target) {

        target.mCommonEditTitle = null;
        target.mCommonEditLeftBtn = null;
        target.mCommonEditHeaderLayout = null;
        target.regist_view = null;
    }
}
