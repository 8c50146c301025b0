/*
 * Binds the views of MessageListActivity's layout to its package-visible fields, and clears them
 * again. ButterKnife.inject in the activity reaches inject, which looks up each view by id, casts
 * it to the field's type and stores it. It also wires the back button's clicks to onViewClick.
 * reset sets every field bound here back to null.
 */
package com.norrovan.csp.customer.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.XListView;

public class MessageListActivity$$ViewInjector {
    /**
     * Each findRequiredView call fails with the given description if the id is absent from source,
     * so a layout missing any of these ids stops injection. The cast after each lookup must match
     * the widget type in the layout.
     */
    public static void inject(ButterKnife.Finder finder, final MessageListActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.message_list_header, "field 'message_list_header'");
        target.message_list_header = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.common_edit_left_btn, "field 'mLeftBtn' and method 'onViewClick'");
        target.mLeftBtn = (ImageView) view;
        // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession
        // before forwarding one to the activity.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View clicked
            ) {
              target.onViewClick(clicked);
            }
          });
        view = finder.findRequiredView(source, R.id.common_edit_title, "field 'mTitle'");
        target.mTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'mRightBtn'");
        target.mRightBtn = (TextView) view;
        view = finder.findRequiredView(source, R.id.message_list, "field 'mMessageList'");
        target.mMessageList = (XListView) view;
        view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
        target.mLoadingView = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ico, "field 'mIco'");
        target.mIco = (ImageView) view;
        view = finder.findRequiredView(source, R.id.txt, "field 'mTxt'");
        target.mTxt = (TextView) view;
        view = finder.findRequiredView(source, R.id.refresh, "field 'mRefresh'");
        target.mRefresh = (Button) view;
        view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyView = (RelativeLayout) view;
    }

    /**
     * Only the field references are cleared. The click listener set on the back button stays
     * attached to that view.
     */
    public static void reset(MessageListActivity target) {
        target.message_list_header = null;
        target.mLeftBtn = null;
        target.mTitle = null;
        target.mRightBtn = null;
        target.mMessageList = null;
        target.mLoadingView = null;
        target.mIco = null;
        target.mTxt = null;
        target.mRefresh = null;
        target.mEmptyView = null;
    }
}
