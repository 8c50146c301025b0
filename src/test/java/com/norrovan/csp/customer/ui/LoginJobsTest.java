/*
 * Robolectric tests that drive the sign-in screens end to end against the shared SERVER stub. Each
 * test seeds a user or a sign-in identity, walks from the entrance screen through the login form
 * or a third-party button, and then asserts that the portal screen opens and that the account
 * preferences hold the expected organisation name. loginScreen and submit are the two shared
 * steps. The captcha test reuses one LoginActivity for all its submits, so the wrong attempts and
 * the captcha check act on the same screen.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.utils.SecurityCodeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTestCase {

	private static LoginActivity loginScreen() throws Exception {
		// The cast throws ClassCastException if launch returns any screen other than the entrance,
		// for example when a stored session skips it.
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.go_login);
		return next(LoginActivity.class);
	}

	/**
	 * Both fields are written on every call, so passing an empty string is how a test reaches the
	 * empty-field checks.
	 */
	private static void submit(LoginActivity login, String user, String pwd) {
		type(login, R.id.loginNew_uid, user);
		type(login, R.id.loginNew_pwd, pwd);
		click(login, R.id.loginNew_login);
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		// The fourth argument is the value that the last assertion reads back as the organisation
		// name.
		SERVER.addUser("13800000001", "secret1", "张三", "测试公司");
		LoginActivity login = loginScreen();
		submit(login, "13800000001", "secret1");
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("测试公司", Application.getAccountPreferences().getOrgName());
	}

	@Test
	public void launchLogsInAgainWithoutAsking() throws Exception {
		// loginAs leaves a stored session, so a fresh launch is expected to skip the entrance and
		// land on the portal.
		loginAs("13800000002");
		assertTrue(launch() instanceof NewPortalActivity);
	}

	@Test
	public void loginScreenChecksItsFields() throws Exception {
		LoginActivity login = loginScreen();
		// The rules are checked one per submit: empty account, then empty password, then a
		// five-character password rejected by length. One error view shows each message, so every
		// assertion reads only the latest message.
		submit(login, "", "secret1");
		assertEquals(login.getString(R.string.error_login_uid_empty), text(login, R.id.login_uid_pwd_errormsg));
		submit(login, "13800000003", "");
		assertEquals(login.getString(R.string.error_pwd_empty), text(login, R.id.login_uid_pwd_errormsg));
		submit(login, "13800000003", "12345");
		assertEquals(login.getString(R.string.pwd_length_error), text(login, R.id.login_uid_pwd_errormsg));
	}

	@Test
	public void threeWrongPasswordsAskForTheCaptcha() throws Exception {
		SERVER.addUser("13800000004", "secret1", "李四", "公司四");
		final LoginActivity login = loginScreen();
		// Three wrong passwords in a row. Each round waits for an error to appear and then clears
		// the error view, so the next wait cannot pass on the previous message.
		for (int i = 1; i <= 3; i++) {
			submit(login, "13800000004", "wrong" + i);
			waitFor(() -> text(login, R.id.login_uid_pwd_errormsg).length() > 0);
			type(login, R.id.login_uid_pwd_errormsg, "");
		}
		// After the third failure the captcha area must show, and from here a right password alone
		// is refused.
		assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayoutCodeArea).getVisibility());
		submit(login, "13800000004", "secret1");
		assertEquals(login.getString(R.string.error_security_code_empty), text(login, R.id.login_uid_pwd_errormsg));
		type(login, R.id.securityCodeText, "zz");
		submit(login, "13800000004", "secret1");
		assertEquals(login.getString(R.string.error_security_code_not_match), text(login, R.id.login_uid_pwd_errormsg));
		// The code held by the SecurityCodeUtil singleton is typed in, after which the login goes
		// through to the portal.
		type(login, R.id.securityCodeText, SecurityCodeUtil.getInstance().getCode());
		submit(login, "13800000004", "secret1");
		assertNotNull(next(NewPortalActivity.class));
	}

	@Test
	public void accountWithoutNameIsAskedForIt() throws Exception {
		// The empty name makes the account nameless on the server, which must bring up a dialog
		// asking for the name.
		SERVER.addUser("13800000005", "secret1", "", "公司五");
		LoginActivity login = loginScreen();
		submit(login, "13800000005", "secret1");
		// A one-element array lets the lambda store the dialog it finds, since a lambda can only
		// capture effectively final locals.
		final Dialog[] d = new Dialog[1];
		// The wait skips any earlier dialog and passes only once the latest dialog holds the name
		// field.
		waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.name) != null);
		((TextView) d[0].findViewById(R.id.name)).setText("王五");
		assertTrue(d[0].findViewById(R.id.ok_button).performClick());
		assertNotNull(next(NewPortalActivity.class));
		// The typed name must reach the server's record, not just the screen.
		assertEquals("王五", SERVER.user("13800000005").get("name"));
	}

	@Test
	public void logInWithQQ() throws Exception {
		// Registers the identity that the stub hands out for the "qq" provider; its display name
		// is later read back as the organisation name.
		SERVER.setSsoIdentity("qq", "qq-a4", "QQ小明", "");
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.qqLoginButton);
		QQLoginWebActivity qq = next(QQLoginWebActivity.class);
		// The test plays the browser: it opens the page the screen loads and hands its redirect back.
		WebView web = (WebView) qq.findViewById(R.id.qqLoginWebView);
		// Redirects are turned off so that the Location header of the server's redirect can be
		// read instead of followed.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		// A key with no value (an empty state) comes ahead of the identity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location").replace("?#&", "?#&state=&"));
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("QQ小明", Application.getAccountPreferences().getOrgName());
	}

	@Test
	public void logInWithWeChat() throws Exception {
		SERVER.setSsoIdentity("weixin", "wx-a5", "微信小红", "");
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.weixinLoginButton);
		// Unlike the web flow, the "weixin" button must reach the portal with no further steps
		// taken by the test.
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("微信小红", Application.getAccountPreferences().getOrgName());
	}
}
