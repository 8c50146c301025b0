/*
 * Binds the picture row's check icon, picture, source label and root view onto a
 * MergePictureControl.ViewHolder by id, casting each to its field type; reset sets all four fields
 * back to null.
 */
package com.norrovan.csp.customer.ui.sync.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MergePictureControl$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MergePictureControl.ViewHolder target, Object source) {
    View view;
    // Each lookup is required: if the id is missing, it fails with the quoted field description.
    view = finder.findRequiredView(source, R.id.imgCheck, "field 'imgCheck'");
    target.imgCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imgPic, "field 'imgPic'");
    target.imgPic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.txtSource, "field 'txtSource'");
    target.txtSource = (TextView) view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    // root is kept as a plain View, so no cast is needed.
    target.root = view;
  }

  public static void reset(MergePictureControl.ViewHolder target) {
    target.imgCheck = null;
    target.imgPic = null;
    target.txtSource = null;
    target.root = null;
  }
}
