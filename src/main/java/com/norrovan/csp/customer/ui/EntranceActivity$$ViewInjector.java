/*
 * Binds EntranceActivity's view fields to views found by resource id in the given source, routes
 * clicks on the register, login, QQ and Weixin buttons to onViewClick, and nulls all those fields
 * again in reset. Each lookup uses findRequiredView, so a source without any one of these ids
 * makes inject fail rather than leave a field null.
 */
package com.norrovan.csp.customer.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norrovan.csp.customer.R;

public class EntranceActivity$$ViewInjector {
  /**
   * Lookups read from source through finder, so the same code serves whatever kind of source
   * ButterKnife passes in; target is final because the click listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final EntranceActivity target, Object source) {
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.entranceIndexImageView = (ImageView) finder.findRequiredView(source, R.id.entranceIndexImageView, "field 'entranceIndexImageView'");
    target.error_view = finder.findRequiredView(source, R.id.regist_error_view, "field 'error_view'");
    target.error_tv = (TextView) finder.findRequiredView(source, R.id.alert_msg_text, "field 'error_tv'");
    View view;
    // This view is both stored in a field and given a click handler, which is why the description
    // names the field and the method together.
    view = finder.findRequiredView(source, R.id.regist_btn, "field 'registBtn' and method 'onViewClick'");
    target.registBtn = (Button) view;
    // DebouncingOnClickListener forwards a click to doClick and ignores clicks that follow in
    // quick succession, so a fast double tap reaches onViewClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.go_login, "field 'loginBtn' and method 'onViewClick'");
    target.loginBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.qqLoginButton, "field 'qqLoginButton' and method 'onViewClick'");
    target.qqLoginButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.weixinLoginButton, "field 'weixinLoginButton' and method 'onViewClick'");
    target.weixinLoginButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClick(v);
        }
      });
    // The separator views are required here too, so refreshActivityTheme can style them under the
    // default layout.
    target.qq_weixin_SeparatorView = finder.findRequiredView(source, R.id.qq_weixin_SeparatorView, "field 'qq_weixin_SeparatorView'");
    target.login_separationline1 = finder.findRequiredView(source, R.id.login_separationline1, "field 'login_separationline1'");
    target.login_separationline2 = finder.findRequiredView(source, R.id.login_separationline2, "field 'login_separationline2'");
    target.login_separation_textview = (TextView) finder.findRequiredView(source, R.id.login_separation_textview, "field 'login_separation_textview'");
  }

  /**
   * Clears every field set by inject, including the four buttons; the click listeners attached in
   * inject stay on the views themselves.
   */
  public static void reset(EntranceActivity target) {
    target.pager = null;
    target.entranceIndexImageView = null;
    target.error_view = null;
    target.error_tv = null;
    target.registBtn = null;
    target.loginBtn = null;
    target.qqLoginButton = null;
    target.weixinLoginButton = null;
    target.qq_weixin_SeparatorView = null;
    target.login_separationline1 = null;
    target.login_separationline2 = null;
    target.login_separation_textview = null;
  }
}
