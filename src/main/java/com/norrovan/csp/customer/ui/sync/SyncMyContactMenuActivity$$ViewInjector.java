/*
 * Fills the fifteen view fields of SyncMyContactMenuActivity with views looked up by id in a given
 * source, and can clear them again. inject asks the ButterKnife Finder for each id in turn and
 * casts each result to the field's declared view type. reset sets the same fields back to null.
 * The activity calls ButterKnife.inject(this) in onCreate before init, so every field is set
 * before init and setInfo read them.
 */
package com.norrovan.csp.customer.ui.sync;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

public class SyncMyContactMenuActivity$$ViewInjector {
  /**
   * findRequiredView throws when source has no view with the id, and the quoted field name goes
   * into the error message. Because the assignments run in order, fields above the failing one
   * stay set and the rest stay null. A view of another class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.ui.sync.SyncMyContactMenuActivity target, Object source) {
    target.commonViewTitle = (CustomerTitleTextView) finder.findRequiredView(source, R.id.common_view_title, "field 'commonViewTitle'");
    target.commonViewLeftBtn = (CustomerTitleBackButton) finder.findRequiredView(source, R.id.common_view_left_btn, "field 'commonViewLeftBtn'");
    target.commonViewRightBtn = (CustomerTitleAddButton) finder.findRequiredView(source, R.id.common_view_right_btn, "field 'commonViewRightBtn'");
    target.syncMessage = (TextView) finder.findRequiredView(source, R.id.syncMessage, "field 'syncMessage'");
    target.topViewContent = (LinearLayout) finder.findRequiredView(source, R.id.topViewContent, "field 'topViewContent'");
    target.topView = (RelativeLayout) finder.findRequiredView(source, R.id.topView, "field 'topView'");
    target.myFollowContactContent = (LinearLayout) finder.findRequiredView(source, R.id.myFollowContactContent, "field 'myFollowContactContent'");
    target.myFollowContact = (RelativeLayout) finder.findRequiredView(source, R.id.myFollowContact, "field 'myFollowContact'");
    target.sharedMeContactContent = (LinearLayout) finder.findRequiredView(source, R.id.sharedMeContactContent, "field 'sharedMeContactContent'");
    target.sharedMeContact = (RelativeLayout) finder.findRequiredView(source, R.id.sharedMeContact, "field 'sharedMeContact'");
    target.scanContentView = (LinearLayout) finder.findRequiredView(source, R.id.scanContentView, "field 'scanContentView'");
    target.mySubContact = (RelativeLayout) finder.findRequiredView(source, R.id.mySubContact, "field 'mySubContact'");
    target.myFollowContactTxt = (TextView) finder.findRequiredView(source, R.id.myFollowContactTxt, "field 'myFollowContactTxt'");
    target.sharedMeContactTxt = (TextView) finder.findRequiredView(source, R.id.sharedMeContactTxt, "field 'sharedMeContactTxt'");
    target.mySubContactTxt = (TextView) finder.findRequiredView(source, R.id.mySubContactTxt, "field 'mySubContactTxt'");
  }

  /**
   * Nulls the same fields that inject sets, one for one, and leaves the views themselves
   * untouched. After this, any activity code that reads one of these fields would throw a
   * NullPointerException.
   */
  public static void reset(com.norrovan.csp.customer.ui.sync.SyncMyContactMenuActivity target) {
    target.commonViewTitle = null;
    target.commonViewLeftBtn = null;
    target.commonViewRightBtn = null;
    target.syncMessage = null;
    target.topViewContent = null;
    target.topView = null;
    target.myFollowContactContent = null;
    target.myFollowContact = null;
    target.sharedMeContactContent = null;
    target.sharedMeContact = null;
    target.scanContentView = null;
    target.mySubContact = null;
    target.myFollowContactTxt = null;
    target.sharedMeContactTxt = null;
    target.mySubContactTxt = null;
  }
}
