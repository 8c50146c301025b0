/*
 * Binds the contact detail screen's views to the activity's fields and wires their click handlers,
 * in the shape of a ButterKnife generated binder. inject looks up each id through the finder,
 * casts the view to the field's declared type and assigns it. The discard button, the right and
 * left header buttons and the contact icon get a debouncing listener that forwards to the
 * activity's onViewClick, which switches on the view id. reset clears the same twelve fields but
 * leaves the listeners on the views, and inject must run after the content view is set so every id
 * can be found.
 */
package com.norrovan.csp.customer.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.MyScrollView;

public class ContactDetailActivity$$ViewInjector {
    /**
     * Each lookup passes a label naming the field or method being bound; findRequiredView puts it
     * in the exception it throws when the id is absent from source, so a layout missing any of
     * these ids fails here instead of leaving a null field.
     */
    public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.other.ContactDetailActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.upload_failed_text, "field 'mUploadFailedText'");
        target.mUploadFailedText = (TextView) view;
        view = finder.findRequiredView(source, R.id.discard_btn, "field 'mDiscardBtn' and method 'onViewClick'");
        target.mDiscardBtn = (Button) view;
        // DebouncingOnClickListener drops a click that comes right after another bound click, so a
        // quick double tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.discard_view, "field 'mDiscardView'");
        target.mDiscardView = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
        target.mFirstName = (TextView) view;
        view = finder.findRequiredView(source, R.id.first_name_view, "field 'mFirstNameView'");
        target.mFirstNameView = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.syncState, "field 'syncState'");
        target.syncState = (ImageView) view;
        view = finder.findRequiredView(source, R.id.syncView, "field 'syncView'");
        target.syncView = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.common_edit_title, "field 'title_tv'");
        target.title_tv = (TextView) view;
        view = finder.findRequiredView(source, R.id.common_edit_right_btn, "field 'menu_btn' and method 'onViewClick'");
        target.menu_btn = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.bottom, "field 'scrollBottom'");
        target.scrollBottom = (MyScrollView) view;
        // The contact icon is forwarded to onViewClick too, but that switch has no case for its
        // id, so it reaches the default branch.
        view = finder.findRequiredView(source, R.id.contact_icon, "field 'head' and method 'onViewClick'");
        target.head = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.contact_user_name, "field 'userNameTextView'");
        target.userNameTextView = (TextView) view;
        // The left header button is bound only for its click; no field holds it, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.common_edit_left_btn, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Nulls only the field references; the views keep the click listeners inject set, and after
     * this the activity's fields must not be used.
     */
    public static void reset(com.norrovan.csp.customer.ui.other.ContactDetailActivity target) {
        target.mUploadFailedText = null;
        target.mDiscardBtn = null;
        target.mDiscardView = null;
        target.mFirstName = null;
        target.mFirstNameView = null;
        target.syncState = null;
        target.syncView = null;
        target.title_tv = null;
        target.menu_btn = null;
        target.scrollBottom = null;
        target.head = null;
        target.userNameTextView = null;
    }
}
