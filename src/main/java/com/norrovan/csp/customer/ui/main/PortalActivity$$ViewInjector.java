/*
 * Binds the home-screen views of PortalActivity and routes its clicks. inject looks up each
 * required view in the source through ButterKnife's Finder, casts it and stores it in a
 * PortalActivity field. For eight clickable views it attaches a DebouncingOnClickListener that
 * forwards the clicked View to target.onViewClicked, which branches on the view id. reset only
 * sets the stored fields back to null and leaves the listeners on the views. inject must run after
 * the layout is set, because every lookup is required.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerAidTextView;

public class PortalActivity$$ViewInjector
{
    /**
     * Each findRequiredView call is given a description naming the field and/or method being
     * bound, and ButterKnife uses it in the error it raises when the id is not in the hierarchy.
     * Any one of these missing views therefore stops the whole injection.
     */
    public static void inject(ButterKnife.Finder finder, final PortalActivity target, Object source)
    {
        target.mTodoInfo = (CustomerAidTextView)finder.findRequiredView(source, R.id.todo_info, "field \'mTodoInfo\'");
        View view;
        // One local View is reused for each view that both fills a field and gets a click
        // listener, so the cast and the setOnClickListener call both refer to the same found view.
        view = finder.findRequiredView(source, R.id.message_view, "field \'message_view\' and method \'onViewClicked\'");
        target.message_view = (RelativeLayout)view;
        // ButterKnife's DebouncingOnClickListener ignores clicks that arrive while an earlier
        // click is still pending. This keeps a rapid double tap from opening the same screen
        // twice. Every listener in this method calls the same onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.new_record_view, "field \'new_record_view\' and method \'onViewClicked\'");
        target.new_record_view = (RelativeLayout)view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        target.goCustomer = (ImageView)finder.findRequiredView(source, R.id.gocustomer_icon, "field \'goCustomer\'");
        target.goRecord = (ImageView)finder.findRequiredView(source, R.id.gorecord_icon, "field \'goRecord\'");
        view = finder.findRequiredView(source, R.id.goMyInfo, "field \'goMyInfo\' and method \'onViewClicked\'");
        target.goMyInfo = (ImageView)view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        target.goTodo = (ImageView)finder.findRequiredView(source, R.id.goTodo_icon, "field \'goTodo\'");
        target.goMessage = (ImageView)finder.findRequiredView(source, R.id.message_ico, "field \'goMessage\'");
        target.addRecord = (ImageView)finder.findRequiredView(source, R.id.add_record_ico, "field \'addRecord\'");
        target.companyName = (TextView)finder.findRequiredView(source, R.id.company_name, "field \'companyName\'");
        // portal_bg is stored as a plain View with no cast. Only background calls are made on it
        // later.
        target.portal_bg = finder.findRequiredView(source, R.id.portal_bg_view, "field \'portal_bg\'");
        target.checkInTitle = (TextView)finder.findRequiredView(source, R.id.check_in_title, "field \'checkInTitle\'");
        target.checkInSubTitle = (TextView)finder.findRequiredView(source, R.id.check_in_sub_title, "field \'checkInSubTitle\'");
        target.mMessageCount = (TextView)finder.findRequiredView(source, R.id.message_count, "field \'mMessageCount\'");
        target.message_count_Layout = (LinearLayout)finder.findRequiredView(source, R.id.message_count_Layout, "field \'message_count_Layout\'");
        target.portal_top_layout = (LinearLayout)finder.findRequiredView(source, R.id.portal_top_layout, "field \'portal_top_layout\'");
        target.portal_top_edge_view = (RelativeLayout)finder.findRequiredView(source, R.id.portal_top_edge_view, "field \'portal_top_edge_view\'");
        target.portal_layout = (LinearLayout)finder.findRequiredView(source, R.id.portal_layout, "field \'portal_layout\'");
        // The five views from here on get only a click listener and no field, because the activity
        // never touches them after injection.
        view = finder.findRequiredView(source, R.id.gocustomer, "method \'onViewClicked\'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.check_in_view, "method \'onViewClicked\'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.gorecord, "method \'onViewClicked\'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.goDrafts, "method \'onViewClicked\'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.go_todo, "method \'onViewClicked\'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            
            @Override
            public void doClick(View v)
            {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Clears the 18 view fields that inject assigned. The click listeners and the views themselves
     * are left as they are.
     */
    public static void reset(PortalActivity target)
    {
        target.mTodoInfo = null;
        target.message_view = null;
        target.new_record_view = null;
        target.goCustomer = null;
        target.goRecord = null;
        target.goMyInfo = null;
        target.goTodo = null;
        target.goMessage = null;
        target.addRecord = null;
        target.companyName = null;
        target.portal_bg = null;
        target.checkInTitle = null;
        target.checkInSubTitle = null;
        target.mMessageCount = null;
        target.message_count_Layout = null;
        target.portal_top_layout = null;
        target.portal_top_edge_view = null;
        target.portal_layout = null;
    }
}
