/*
 * Binds RecordDetailActivity's annotated fields to views looked up by id in a source through
 * ButterKnife's Finder, and sends clicks on three views to the activity's onViewClicked. inject
 * must run after the activity's layout has been set, because every id is looked up in the source;
 * reset later clears the stored view references.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.widgets.tagview.TagListView;

public class RecordDetailActivity$$ViewInjector {

    /**
     * Each lookup passes a description naming the target field or method, which ButterKnife puts
     * in the error it raises when the id is absent from the source, so a layout without one of
     * these ids fails here rather than leaving a null field.
     */
    public static void inject(final ButterKnife.Finder finder, final RecordDetailActivity target, Object source) {

        target.mCommonEditTitle = (TextView) finder.findRequiredView(source, R.id.common_edit_title,
                "field 'mCommonEditTitle'");
        // The right button is both stored in a field and given a listener, so this one lookup
        // serves both.
        View view = finder.findRequiredView(source, R.id.common_edit_right_btn,
                "field 'mCommonEditRightBtn' and method 'onViewClicked'");
        target.mCommonEditRightBtn = (TextView) view;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run
        // onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View view) {
                target.onViewClicked(view);
            }
        });

        target.mUploadFailedText = (TextView) finder.findRequiredView(source, R.id.upload_failed_text,
                "field 'mUploadFailedText'");

        target.mDiscardView = (RelativeLayout) finder.findRequiredView(source, R.id.discard_view, "field 'mDiscardView'");
        target.mEditView = (RelativeLayout) finder.findRequiredView(source, R.id.edit_view, "field 'mEditView'");
        target.mEditButton = (TextView) finder.findRequiredView(source, R.id.edit_button, "field 'mEditButton'");
        target.loadingView = (RelativeLayout) finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
        target.offline_icon = (ImageView) finder.findRequiredView(source, R.id.offline_icon, "field 'offline_icon'");

        target.tagListView = (TagListView) finder.findRequiredView(source, R.id.tagList, "field 'tagListView'");

        // The left and discard buttons only get listeners and are not stored in fields, so reset
        // has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.common_edit_left_btn,
                "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.discard_btn, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(android.view.View view) {
                target.onViewClicked(view);
            }
        });
    }

    /**
     * Clears only the stored fields; the click listeners set in inject stay attached to their
     * views.
     */
    public static void reset(RecordDetailActivity target) {
        target.mCommonEditTitle = null;
        target.mCommonEditRightBtn = null;
        target.mUploadFailedText = null;
        target.mDiscardView = null;
        target.mEditView = null;
        target.mEditButton = null;
        target.loadingView = null;
        target.offline_icon = null;
        target.tagListView = null;
    }
}
