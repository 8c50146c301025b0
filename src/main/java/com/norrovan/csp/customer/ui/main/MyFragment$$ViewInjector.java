/*
 * Binds views of the fragment's inflated layout to MyFragment's package-private fields, routes
 * clicks on ten of them to MyFragment.onViewClick, and later clears those fields again.
 * ButterKnife.inject calls inject from onCreateView, with the fragment as target and its root view
 * as source. ButterKnife.reset calls reset from onDestroyView. Each lookup goes through
 * Finder.findRequiredView, whose description string names the field or method that needs the view.
 * A layout missing any of these ids therefore fails at inject time rather than at the first use of
 * the field.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

/**
 * Holds no state; both methods are static and take the fragment as an explicit argument.
 */
public class MyFragment$$ViewInjector {
    /**
     * Must run after the layout is inflated and before the fragment reads any bound field. target
     * is final so each anonymous listener can call back into it, which means the listeners keep
     * the fragment reachable for as long as the views hold them.
     */
    public static void inject(ButterKnife.Finder finder, final MyFragment target, Object source) {
        target.myNameTextView = (TextView) finder.findRequiredView(source, R.id.navigation_my_name, "field 'myNameTextView'");
        target.mAccount = (TextView) finder.findRequiredView(source, R.id.navigation_account, "field 'mAccount'");
        target.orgNameTextView = (TextView) finder.findRequiredView(source, R.id.navigation_my_company_right_textView, "field 'orgNameTextView'");
        target.myHeadImageView = (ImageView) finder.findRequiredView(source, R.id.navigation_my_head, "field 'myHeadImageView'");
        // One lookup feeds both the shareView field and a click listener; the view variable is
        // reused for every such pair, so the listener sits on the same instance that is stored in
        // the field.
        View view = finder.findRequiredView(source, R.id.go_share, "field 'shareView' and method 'onViewClick'");
        target.shareView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap starts
        // one screen, not two; each doClick forwards to onViewClick, which branches on the view
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_my_partners, "field 'partnerView' and method 'onViewClick'");
        target.partnerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_companys_config, "field 'companyConfigLayout' and method 'onViewClick'");
        target.companyConfigLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
        target.mCommonRightBtn = (TextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mCommonRightBtn'");
        view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mCommonLeftBtn' and method 'onViewClick'");
        // The cast fixes the widget type; a layout with another widget class under this id fails
        // here with a ClassCastException.
        target.mCommonLeftBtn = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.imState = (TextView) finder.findRequiredView(source, R.id.im_state, "field 'imState'");
        target.partnersServiceProviderName = (TextView) finder.findRequiredView(source, R.id.navigation_my_partners_right_textView, "field 'partnersServiceProviderName'");
        target.navigationSyncContactLayout = (RelativeLayout) finder.findRequiredView(source, R.id.navigation_sync_contact_layout, "field 'navigationSyncContactLayout'");
        target.draftsCountTextView = (TextView) finder.findRequiredView(source, R.id.draftsCountTextView, "field 'draftsCountTextView'");
        // Kept as a plain View, so any widget type under this id is accepted.
        target.bindingMobileView = finder.findRequiredView(source, R.id.bindingMobileView, "field 'bindingMobileView'");
        target.navigationMployeeWorkTxt = (TextView) finder.findRequiredView(source, R.id.navigation_mployee_work_txt, "field 'navigationMployeeWorkTxt'");
        view = finder.findRequiredView(source, R.id.navigation_employee_work, "field 'navigationEmployeeWork' and method 'onViewClick'");
        target.navigationEmployeeWork = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // From here on the views only get a click listener; no field keeps them, so reset has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.navigation_my_layout, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_my_companys, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_my_help, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_draft_box_layout, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_about_layout, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Runs from ButterKnife.reset in onDestroyView and sets each field assigned in inject back to
     * null, so the fragment stops referring to the old view hierarchy; the click listeners stay on
     * the views themselves.
     */
    public static void reset(MyFragment target) {
        target.myNameTextView = null;
        target.mAccount = null;
        target.orgNameTextView = null;
        target.myHeadImageView = null;
        target.shareView = null;
        target.partnerView = null;
        target.companyConfigLayout = null;
        target.mCommonEditTitle = null;
        target.mCommonRightBtn = null;
        target.mCommonLeftBtn = null;
        target.imState = null;
        target.partnersServiceProviderName = null;
        target.navigationSyncContactLayout = null;
        target.draftsCountTextView = null;
        target.bindingMobileView = null;
        target.navigationMployeeWorkTxt = null;
        target.navigationEmployeeWork = null;
    }
}
