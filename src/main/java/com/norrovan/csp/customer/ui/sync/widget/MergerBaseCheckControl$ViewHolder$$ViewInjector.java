/*
 * Binds the check icon, content text, source label and root view of a text check row onto a
 * MergerBaseCheckControl.ViewHolder by id, casting each to its field type; reset returns all four
 * fields to null.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MergerBaseCheckControl$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MergerBaseCheckControl.ViewHolder target, Object source) {
    View view;
    // Every lookup is required and fails with the quoted field description if the id is missing.
    view = finder.findRequiredView(source, R.id.imgCheck, "field 'imgCheck'");
    target.imgCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.txtContent, "field 'txtContent'");
    target.txtContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSource, "field 'txtSource'");
    target.txtSource = (TextView) view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
  }

  public static void reset(MergerBaseCheckControl.ViewHolder target) {
    target.imgCheck = null;
    target.txtContent = null;
    target.txtSource = null;
    target.root = null;
  }
}
