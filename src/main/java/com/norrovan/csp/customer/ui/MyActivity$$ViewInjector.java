/*
 * Binds the views of the MyActivity layout to its fields and sends their clicks to its
 * onViewClick. inject looks up each id through the finder in source, casts the view where the
 * field has a narrower type, and stores it on the target. For eight ids it also attaches a
 * DebouncingOnClickListener that forwards the click to target.onViewClick; three of those ids get
 * only the listener and no field. reset clears exactly the fifteen fields that inject assigns.
 */
package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;

public class MyActivity$$ViewInjector
{
    /**
     * The third argument of each findRequiredView call describes the binding for the error
     * ButterKnife raises when the id is not found in source, so every id used here must exist in
     * the inflated layout.
     */
    public static void inject(final ButterKnife.Finder finder, final MyActivity target, Object source)
    {
        // Reused for each binding that needs both a field and a click listener, so the listener is
        // attached to the same view that was just stored.
        View view;
        target.myNameTextView = (TextView) finder.findRequiredView(source, R.id.navigation_my_name, "field 'myNameTextView'");
        target.mAccount = (TextView) finder.findRequiredView(source, R.id.navigation_account, "field 'mAccount'");
        target.orgNameTextView = (TextView) finder.findRequiredView(source, R.id.navigation_my_company_right_textView, "field 'orgNameTextView'");
        target.myHeadImageView = (ImageView) finder.findRequiredView(source, R.id.navigation_my_head, "field 'myHeadImageView'");
        view = finder.findRequiredView(source, R.id.go_share, "field 'shareView' and method 'onViewClick'");
        target.shareView = view;
        // The debouncing listener drops further clicks until the current one has been dispatched,
        // so a fast double tap runs onViewClick only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_my_partners, "field 'partnerView' and method 'onViewClick'");
        target.partnerView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_companys_config, "field 'companyConfigLayout' and method 'onViewClick'");
        target.companyConfigLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title, "field 'mCommonEditTitle'");
        target.imState = (TextView) finder.findRequiredView(source, R.id.im_state, "field 'imState'");
        target.partnersServiceProviderName = (TextView) finder.findRequiredView(source, R.id.navigation_my_partners_right_textView, "field 'partnersServiceProviderName'");
        view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'commonEditLeftBtn' and method 'onViewClick'");
        // The cast runs after the lookup, so a view of another type under this id fails here with
        // a ClassCastException.
        target.commonEditLeftBtn = (CustomerTitleBackButton) view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        target.commonEditRightBtn = (CustomerTitleSaveTextView) finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'commonEditRightBtn'");
        target.navigationSyncContactLayout = (RelativeLayout) finder.findRequiredView(source, R.id.navigation_sync_contact_layout, "field 'navigationSyncContactLayout'");
        target.navigationMployeeWorkTxt = (TextView) finder.findRequiredView(source, R.id.navigation_mployee_work_txt, "field 'navigationMployeeWorkTxt'");
        view = finder.findRequiredView(source, R.id.navigation_employee_work, "field 'navigationEmployeeWork' and method 'onViewClick'");
        target.navigationEmployeeWork = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        // These three ids are wired only for clicks; the activity keeps no reference to these
        // views.
        finder.findRequiredView(source, R.id.navigation_my_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        finder.findRequiredView(source, R.id.navigation_my_companys, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
        finder.findRequiredView(source, R.id.navigation_draft_box_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Nulls the fields assigned in inject but leaves the click listeners on the views in place.
     */
    public static void reset(MyActivity target)
    {
        target.myNameTextView = null;
        target.mAccount = null;
        target.orgNameTextView = null;
        target.myHeadImageView = null;
        target.shareView = null;
        target.partnerView = null;
        target.companyConfigLayout = null;
        target.mCommonEditTitle = null;
        target.imState = null;
        target.partnersServiceProviderName = null;
        target.commonEditLeftBtn = null;
        target.commonEditRightBtn = null;
        target.navigationSyncContactLayout = null;
        target.navigationMployeeWorkTxt = null;
        target.navigationEmployeeWork = null;
    }
}
