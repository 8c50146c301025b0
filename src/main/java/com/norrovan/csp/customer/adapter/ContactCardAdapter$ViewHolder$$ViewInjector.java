/*
 * Connects each field of ContactCardAdapter.ViewHolder to a view in the inflated contact card row,
 * and clears those fields again. inject looks up each resource id in source through the
 * ButterKnife Finder and casts the result to the field's widget type. reset sets the same fifteen
 * fields to null so the holder no longer holds the row's views.
 */
package com.norrovan.csp.customer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ContactCardAdapter$ViewHolder$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error quoting the given field description if the id
   * is missing from source. The cast that follows throws if the layout uses a different widget
   * class for that id. The quoted descriptions appear only in those error messages, so they do not
   * have to match the Java field names.
   */
  public static void inject(ButterKnife.Finder finder, final ContactCardAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_offline_img, "field 'mContactOfflineImg'");
    target.offlineImage = (ImageView) view;

    view = finder.findRequiredView(source, R.id.contact_card_head, "field 'mContactCardHead'");
    target.headImage = (ImageView) view;

    view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
    target.firstNameText = (TextView) view;

    view = finder.findRequiredView(source, R.id.first_name_view, "field 'mFirstNameView'");
    target.firstNameLayout = (RelativeLayout) view;

    view = finder.findRequiredView(source, R.id.contact_dept_tv, "field 'mContactDeptTv'");
    target.deptText = (TextView) view;

    view = finder.findRequiredView(source, R.id.contact_card_name, "field 'mContactCardName'");
    target.nameText = (TextView) view;

    view = finder.findRequiredView(source, R.id.info_view, "field 'mInfoView'");
    target.infoLayout = (RelativeLayout) view;

    // The call button is bound from contact_card_call_btn, although its description names a phone
    // button.
    view = finder.findRequiredView(source, R.id.contact_card_call_btn, "field 'mContactCardPhoneBtn'");
    target.callButton = (ImageView) view;

    view = finder.findRequiredView(source, R.id.contact_card_phone, "field 'mContactCardPhone'");
    target.phoneText = (TextView) view;

    view = finder.findRequiredView(source, R.id.contact_card_sms_btn, "field 'mContactCardSmsBtn'");
    target.smsButton = (ImageView) view;

    view = finder.findRequiredView(source, R.id.card_phone_layout, "field 'mCardPhoneLayout'");
    target.phoneLayout = (RelativeLayout) view;

    view = finder.findRequiredView(source, R.id.contact_card_email_btn, "field 'mContactCardEmailBtn'");
    target.emailButton = (ImageView) view;

    view = finder.findRequiredView(source, R.id.contact_card_email, "field 'mContactCardEmail'");
    target.emailText = (TextView) view;

    view = finder.findRequiredView(source, R.id.card_email_layout, "field 'mCardEmailLayout'");
    target.emailLayout = (RelativeLayout) view;

    // The last lookup uses the camel-case id syncState, unlike the underscore ids above it.
    view = finder.findRequiredView(source, R.id.syncState, "field 'syncState'");
    target.syncStateIcon = (ImageView) view;
  }

  /**
   * Clears exactly the fields set by inject, so the two lists must change together when a view is
   * added or removed.
   */
  public static void reset(ContactCardAdapter.ViewHolder target) {
    target.offlineImage = null;
    target.headImage = null;
    target.firstNameText = null;
    target.firstNameLayout = null;
    target.deptText = null;
    target.nameText = null;
    target.infoLayout = null;
    target.callButton = null;
    target.phoneText = null;
    target.smsButton = null;
    target.phoneLayout = null;
    target.emailButton = null;
    target.emailText = null;
    target.emailLayout = null;
    target.syncStateIcon = null;
  }
}
