/*
 * Copies each view of the home-screen layout into the matching field of MainFragment2.ViewHolder,
 * and clears those fields again. The ViewHolder constructor calls ButterKnife.inject, which routes
 * here with the inflated layout as source, so inject runs once for each ViewHolder built. inject
 * and reset cover the same 33 fields, so a field added to ViewHolder needs a line in both. Each
 * lookup goes through the Finder, which resolves the resource id against the source and fails with
 * the quoted field description when the id is absent.
 */
package com.norrovan.csp.customer.ui.main;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MainFragment2$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainFragment2.ViewHolder target, Object source) {
    // The third argument is only the description used in the error raised when the view is not
    // found. Keep it in step with the field name so that a failure points at the right field.
    target.titleTextView = (CustomerTitleTextView) finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.checkinButton = (ImageView) finder.findRequiredView(source, R.id.checkinButton, "field 'checkinButton'");
    target.enterpriserConfigButton = (ImageView) finder.findRequiredView(source, R.id.enterpriserConfigButton, "field 'enterpriserConfigButton'");
    target.titleBar = (CustomerTitleBarRelativeLayout) finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.messageImageView = (ImageView) finder.findRequiredView(source, R.id.messageImageView, "field 'messageImageView'");
    target.messageCountTextView = (TextView) finder.findRequiredView(source, R.id.messageCountTextView, "field 'messageCountTextView'");
    target.messageTitleTextView = (TextView) finder.findRequiredView(source, R.id.messageTitleTextView, "field 'messageTitleTextView'");
    target.messageDescTextView = (TextView) finder.findRequiredView(source, R.id.messageDescTextView, "field 'messageDescTextView'");
    target.messageRightLayout = (RelativeLayout) finder.findRequiredView(source, R.id.messageRightLayout, "field 'messageRightLayout'");
    // MainFragment2.initView also looks this id up directly with findViewById to attach its click
    // listener, so both references reach the same view.
    target.messageLayout = (RelativeLayout) finder.findRequiredView(source, R.id.messageLayout, "field 'messageLayout'");
    target.contactImageView = (ImageView) finder.findRequiredView(source, R.id.contactImageView, "field 'contactImageView'");
    target.contactCountTextView = (TextView) finder.findRequiredView(source, R.id.contactCountTextView, "field 'contactCountTextView'");
    target.contactTitleTextView = (TextView) finder.findRequiredView(source, R.id.contactTitleTextView, "field 'contactTitleTextView'");
    target.contactDescTextView = (TextView) finder.findRequiredView(source, R.id.contactDescTextView, "field 'contactDescTextView'");
    target.contactRightLayout = (RelativeLayout) finder.findRequiredView(source, R.id.contactRightLayout, "field 'contactRightLayout'");
    target.contactLayout = (RelativeLayout) finder.findRequiredView(source, R.id.contactLayout, "field 'contactLayout'");
    target.todoImageView = (ImageView) finder.findRequiredView(source, R.id.todoImageView, "field 'todoImageView'");
    target.todoTitleTextView = (TextView) finder.findRequiredView(source, R.id.todoTitleTextView, "field 'todoTitleTextView'");
    target.todoDescTextView = (TextView) finder.findRequiredView(source, R.id.todoDescTextView, "field 'todoDescTextView'");
    target.todoRightLayout = (RelativeLayout) finder.findRequiredView(source, R.id.todoRightLayout, "field 'todoRightLayout'");
    target.todoLayout = (RelativeLayout) finder.findRequiredView(source, R.id.todoLayout, "field 'todoLayout'");
    target.remindImageView = (ImageView) finder.findRequiredView(source, R.id.remindImageView, "field 'remindImageView'");
    target.remindCountTextView = (TextView) finder.findRequiredView(source, R.id.remindCountTextView, "field 'remindCountTextView'");
    target.remindTitleTextView = (TextView) finder.findRequiredView(source, R.id.remindTitleTextView, "field 'remindTitleTextView'");
    target.remindDescTextView = (TextView) finder.findRequiredView(source, R.id.remindDescTextView, "field 'remindDescTextView'");
    target.remindRightLayout = (RelativeLayout) finder.findRequiredView(source, R.id.remindRightLayout, "field 'remindRightLayout'");
    target.remindLayout = (RelativeLayout) finder.findRequiredView(source, R.id.remindLayout, "field 'remindLayout'");
    target.customerTeamImageView = (ImageView) finder.findRequiredView(source, R.id.customerTeamImageView, "field 'customerTeamImageView'");
    // pushMessageCountTextView is grouped with the customer-team views. It is the badge that
    // MainFragment2 fills from the stored push-message count.
    target.pushMessageCountTextView = (TextView) finder.findRequiredView(source, R.id.pushMessageCountTextView, "field 'pushMessageCountTextView'");
    target.customerTeamTitleTextView = (TextView) finder.findRequiredView(source, R.id.customerTeamTitleTextView, "field 'customerTeamTitleTextView'");
    target.customerTeamDescTextView = (TextView) finder.findRequiredView(source, R.id.customerTeamDescTextView, "field 'customerTeamDescTextView'");
    target.customerTeamRightLayout = (RelativeLayout) finder.findRequiredView(source, R.id.customerTeamRightLayout, "field 'customerTeamRightLayout'");
    target.customerTeamLayout = (RelativeLayout) finder.findRequiredView(source, R.id.customerTeamLayout, "field 'customerTeamLayout'");
  }

  /**
   * Nulls every field that inject assigned, so the holder no longer references the old views.
   * After this, any use of a field through the holder throws NullPointerException until inject
   * runs again.
   */
  public static void reset(MainFragment2.ViewHolder target) {
    target.titleTextView = null;
    target.checkinButton = null;
    target.enterpriserConfigButton = null;
    target.titleBar = null;
    target.messageImageView = null;
    target.messageCountTextView = null;
    target.messageTitleTextView = null;
    target.messageDescTextView = null;
    target.messageRightLayout = null;
    target.messageLayout = null;
    target.contactImageView = null;
    target.contactCountTextView = null;
    target.contactTitleTextView = null;
    target.contactDescTextView = null;
    target.contactRightLayout = null;
    target.contactLayout = null;
    target.todoImageView = null;
    target.todoTitleTextView = null;
    target.todoDescTextView = null;
    target.todoRightLayout = null;
    target.todoLayout = null;
    target.remindImageView = null;
    target.remindCountTextView = null;
    target.remindTitleTextView = null;
    target.remindDescTextView = null;
    target.remindRightLayout = null;
    target.remindLayout = null;
    target.customerTeamImageView = null;
    target.pushMessageCountTextView = null;
    target.customerTeamTitleTextView = null;
    target.customerTeamDescTextView = null;
    target.customerTeamRightLayout = null;
    target.customerTeamLayout = null;
  }
}
