/*
 * Base for the pages of a to-do pager screen. The constructor runs initView, adds the resulting
 * view and registers the page on the default EventBus; the owner must call unbindEvent when the
 * page is dropped. Actions inside a page are reported through the OnPagerClickListener that the
 * screen sets.
 */
package com.norrovan.csp.customer.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.norrovan.csp.customer.data.Todo;

import de.greenrobot.event.EventBus;

/**
 * A page of a pager screen: it builds its content view in initView, holds it as its only child
 * and is its own root view until added to a pager. It receives EventBus events until unbindEvent.
 */
public abstract class BasePager extends FrameLayout {

    /** What a to-do page asks its screen to do. */
    public interface OnPagerClickListener {
        void onEditPlanTime(Todo todo);

        void onDeleteTodo(Todo todo);

        void onChildItemClick(Todo todo);

        void onGenerateWorkRecord(Todo todo);
    }

    protected Context context;
    protected View view;
    protected OnPagerClickListener click;

    public BasePager(Context context) {
        super(context);
        this.context = context;
        // initView runs inside the superclass constructor, before the subclass's field
        // initializers, so it must not rely on subclass fields. It must also set view, because
        // addView throws on null.
        initView();
        addView(view);
        // greenrobot EventBus throws when a registered class has no event handler methods, so
        // every subclass needs at least one.
        EventBus.getDefault().register(this);
    }

    /** Builds the page's content into view. */
    public abstract void initView();

    public abstract void loadData();

    public void setOnClickListener(OnPagerClickListener click) {
        // This overloads View.setOnClickListener with a different parameter type; it does not
        // replace the view's own click handling.
        this.click = click;
    }

    public void unbindEvent() {
        EventBus.getDefault().unregister(this);
    }
}
