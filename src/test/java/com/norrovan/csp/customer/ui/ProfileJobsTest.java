/*
 * Exercises the account screens reached from the My tab: editing name and photo, changing the
 * password, and binding a mobile number to a WeChat-login account. Each test logs in, walks to
 * MyInfoActivity through myInfo and drives the form. It then checks both the locally stored
 * account preferences and the user record the test server keeps. Camera and crop screens never
 * run: answer takes the pending start-for-result and replies RESULT_OK itself. When a photo is
 * expected, it first writes one to the requested output file.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.other.BindMobileActivity;
import com.norrovan.csp.customer.ui.other.BindMobileInfoActivity;
import com.norrovan.csp.customer.utils.Md5;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTestCase {

	/**
	 * Needs the portal activity that login returned; it opens the My tab, then the profile row.
	 */
	private static MyInfoActivity myInfo(Activity portal) throws Exception {
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_my_layout);
		return next(MyInfoActivity.class);
	}

	/** The camera or crop screen answers OK; the camera leaves a photo where it was asked to. */
	private static void answer(Activity a, boolean photo) throws Exception {
		// Takes the most recent start-for-result, so it must be called once per screen the app
		// asks for, in the order they were asked.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		if (photo) {
			Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The photo goes to the path of the EXTRA_OUTPUT uri, where the app reads it after the
			// OK result.
			FileOutputStream f = new FileOutputStream(out.getPath());
			// Any small image serves: a 40×40 bitmap saved as JPEG at quality 90.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
			f.close();
		}
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
	}

	/** My tab → profile → edit: new name and a camera photo, saved locally and on the server. */
	@Test
	public void editMyProfile() throws Exception {
		MyInfoActivity info = myInfo(loginAs("13900110001"));
		click(info, R.id.change_head);
		EditInfoActivity edit = next(EditInfoActivity.class);
		click(edit, R.id.change_head);
		// performClick returns true only if the camera button has a click listener, so this also
		// asserts the dialog wired one.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera_btn).performClick());
		// The first reply is the camera's, with a photo written; the second is the crop screen's,
		// with no file.
		answer(edit, true);
		answer(edit, false);
		type(edit, R.id.name_value, "新名字");
		click(edit, R.id.common_edit_right_btn);
		assertEquals("新名字", Application.getAccountPreferences().getUserName());
		// The photo upload finishes in the background; once it has, the server's head field
		// becomes an http link, and the name is checked after that.
		waitFor(() -> SERVER.user("13900110001").get("head").toString().startsWith("http"));
		assertEquals("新名字", SERVER.user("13900110001").get("name"));
		assertTrue(edit.isFinishing());
	}

	/** Rule: an empty name is refused. */
	@Test
	public void emptyNameIsRefused() throws Exception {
		click(myInfo(loginAs("13900110002")), R.id.change_head);
		EditInfoActivity edit = next(EditInfoActivity.class);
		// A lone space must be refused just like an empty name.
		type(edit, R.id.name_value, " ");
		click(edit, R.id.common_edit_right_btn);
		assertEquals(edit.getString(R.string.name_emtpy), toast());
		// The server keeps the account's original name.
		assertEquals("用户0002", SERVER.user("13900110002").get("name"));
	}

	/** Profile → change password; the server then holds the new one. */
	@Test
	public void changePassword() throws Exception {
		click(myInfo(loginAs("13900110003")), R.id.modify_pwd);
		ModifyPwdActivity pwd = next(ModifyPwdActivity.class);
		type(pwd, R.id.login_old_pwd, "secret1");
		type(pwd, R.id.loginNew_pwd, "newpass1");
		type(pwd, R.id.loginNew_pwd_repeat, "newpass1");
		click(pwd, R.id.modify_pwd_btn);
		waitFor(pwd::isFinishing);
		assertEquals(pwd.getString(R.string.modify_pwd_success), toast());
		// The server holds an MD5 hex digest whose letter case is not fixed, so the comparison
		// ignores case.
		assertTrue(Md5.encode("newpass1").equalsIgnoreCase((String) SERVER.user("13900110003").get("pwd")));
	}

	/** Rules: differing new passwords stay on the screen; a wrong old password shows the server's error. */
	@Test
	public void passwordErrors() throws Exception {
		click(myInfo(loginAs("13900110004")), R.id.modify_pwd);
		ModifyPwdActivity pwd = next(ModifyPwdActivity.class);
		type(pwd, R.id.login_old_pwd, "secret1");
		type(pwd, R.id.loginNew_pwd, "newpass1");
		type(pwd, R.id.loginNew_pwd_repeat, "newpass2");
		click(pwd, R.id.modify_pwd_btn);
		// Mismatched new passwords are reported in the screen's alert text.
		assertEquals(pwd.getString(R.string.error_pwd_not_equal), text(pwd, R.id.alert_msg_text));
		// The new-password field still holds newpass1, so retyping only the old and repeat fields
		// makes the pair match, and the request reaches the server with a wrong old password.
		type(pwd, R.id.login_old_pwd, "wrong11");
		type(pwd, R.id.loginNew_pwd_repeat, "newpass1");
		click(pwd, R.id.modify_pwd_btn);
		waitFor(() -> text(pwd, R.id.alert_msg_text).contains("密码错误"));
		// The stored password is still the original one.
		assertTrue(Md5.encode("secret1").equalsIgnoreCase((String) SERVER.user("13900110004").get("pwd")));
	}

	/** A WeChat account binds a mobile number with the SMS code, then sees it bound. */
	@Test
	public void bindMobile() throws Exception {
		SERVER.setSsoIdentity("weixin", "wx-b3", "微信绑定", "");
		click(launch(), R.id.weixinLoginButton);
		// WeChat login lands on the new portal with an account that has no mobile yet.
		MyInfoActivity info = myInfo(next(com.norrovan.csp.customer.ui.main.NewPortalActivity.class));
		assertEquals(View.VISIBLE, info.findViewById(R.id.navigation_binding_mobile_layout).getVisibility());
		click(info, R.id.navigation_binding_mobile_layout);
		BindMobileActivity bind = next(BindMobileActivity.class);
		type(bind, R.id.phone, "13900110005");
		click(bind, R.id.send_btn);
		// The server records the SMS code asynchronously after send is pressed.
		waitFor(() -> SERVER.lastCode("13900110005") != null);
		type(bind, R.id.code, SERVER.lastCode("13900110005"));
		type(bind, R.id.password, "secret5");
		click(bind, R.id.next_btn);
		waitFor(bind::isFinishing);
		assertEquals(true, SERVER.user("13900110005").get("bound"));
		assertEquals("13900110005", Application.getAccountPreferences().getMobile());
		// Once bound, the same row opens the bound-number screen instead of the binding form.
		click(info, R.id.navigation_binding_mobile_layout);
		BindMobileInfoActivity shown = next(BindMobileInfoActivity.class);
		assertEquals("13900110005", text(shown, R.id.mobile));
	}

	/** Rules: a bad number is refused; a number already registered can't be bound. */
	@Test
	public void bindMobileErrors() throws Exception {
		SERVER.addUser("13900110007", "secret1", "已注册", "公司B3");
		SERVER.setSsoIdentity("weixin", "wx-b3e", "微信绑定2", "");
		click(launch(), R.id.weixinLoginButton);
		click(myInfo(next(com.norrovan.csp.customer.ui.main.NewPortalActivity.class)), R.id.navigation_binding_mobile_layout);
		BindMobileActivity bind = next(BindMobileActivity.class);
		type(bind, R.id.phone, "139");
		click(bind, R.id.send_btn);
		// Three digits are refused locally with the length error.
		assertEquals(bind.getString(R.string.error_uid_phone_length), text(bind, R.id.error_message));
		type(bind, R.id.phone, "13900110007");
		// The wait below needs at least two new dialogs: with 3 shown now, shown is 4 and the size
		// must reach 5, with the latest still showing.
		int shown = ShadowDialog.getShownDialogs().size() + 1;
		click(bind, R.id.send_btn);
		waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && ShadowDialog.getLatestDialog().isShowing());
		// The already registered number gets no code, and the account stays without a mobile.
		assertEquals(null, SERVER.lastCode("13900110007"));
		assertEquals("", Application.getAccountPreferences().getMobile());
	}
}
