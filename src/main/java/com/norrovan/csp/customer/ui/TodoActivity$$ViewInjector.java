package com.norrovan.csp.customer.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.NotScrollViewPager;

public class TodoActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final TodoActivity target, Object source)
    {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so every id
        // here must exist in the layout being bound.
        view = finder.findRequiredView(source, R.id.todo_in_progress, "field 'inProgress' and method 'onViewClick'");
        target.inProgress = ( TextView ) view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onViewClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.todo_done, "field 'done' and method 'onViewClick'");
        target.done = ( TextView ) view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onViewClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.todo_content, "field 'viewPager'");
        target.viewPager = ( NotScrollViewPager ) view;
        // The left and right buttons are not kept in fields; only their click handling is wired.
        view = finder.findRequiredView(source, R.id.left_btn, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onViewClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.right_btn, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onViewClick(view);
            }
        });
    }

    public static void reset(TodoActivity target)
    {
        target.inProgress = null;
        target.done = null;
        target.viewPager = null;
    }
}
