/*
 * Binds the member row's name, contact line, picture and initial-letter views to the holder by
 * resource id, casting each to the holder field's widget type. reset clears all four fields. Both
 * the picture view and the letter view are bound because the adapter switches between them for
 * each row.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerMainTextView;
import com.norrovan.csp.customer.view.CustomerSecondaryTextView;

public class MemberAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MemberAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameView = (CustomerMainTextView) view;
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phoneView = (CustomerSecondaryTextView) view;
    view = finder.findRequiredView(source, R.id.head_img, "field 'head'");
    target.headView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.head_name, "field 'head_name'");
    target.headNameView = (TextView) view;
  }

  public static void reset(MemberAdapter.ViewHolder target) {
    target.nameView = null;
    target.phoneView = null;
    target.headView = null;
    target.headNameView = null;
  }
}
