/*
 * Covers the login session's life: logging out, a server-side disable, token expiry and background
 * refresh, a sync cut off by a forced restart, and a login handed over from another app through
 * SplashActivity extras. All tests share the test server and the app's account preferences.
 * loginWithTokenLifetime changes the server's token lifetime only for its own login. It restores
 * the lifetime in a finally block, so a failed login cannot leave a short lifetime for later
 * tests.
 */
package com.norrovan.csp.customer.ui;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;

import android.content.Intent;

import com.norrovan.app.services.AccountPreferences;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class SessionJobsTest extends AppTestCase {

	@Test
	public void logOut() throws Exception {
		loginAs("13700000001");
		MyInfoActivity info = open(MyInfoActivity.class, null);
		click(info, R.id.logout_btn);
		// Logout has to be confirmed in the dialog it opens.
		clickInDialog(info.getString(R.string.ok));
		assertNotNull(next(LoginActivity.class));
		// A logged-out account holds an empty token, not null.
		assertEquals("", Application.getAccountPreferences().getToken());
		assertFalse(Application.getLoginService().isLoggedIn());
	}

	@Test
	public void stoppedUserIsLoggedOutOnNextStart() throws Exception {
		loginAs("13700000002");
		// The account is disabled only after its session exists, so the refusal is met on the next
		// start.
		SERVER.disable("13700000002");
		// The login screen comes from the start's auto-login, or first from the old portal's requests that the server now refuses.
		android.app.Activity first = launch();
		assertNotNull(first instanceof LoginActivity ? first : next(LoginActivity.class));
		assertEquals("", Application.getAccountPreferences().getToken());
	}

	/** Logs in with tokens that the server issues for this many seconds; later tokens last the usual two hours. */
	private static android.app.Activity loginWithTokenLifetime(String mobile, int seconds) throws Exception {
		SERVER.setTokenLifetime(seconds);
		try {
			return loginAs(mobile);
		} finally {
			SERVER.setTokenLifetime(7200);
		}
	}

	/** A sync that has not gone out yet when the session ends (a push came in as the server forced a logout) ends with it, so the next login still loads its data and opens the portal. */
	@Test
	public void syncCancelledWithTheSessionDoesNotBlockTheNextLogin() throws Exception {
		loginAs("13700000015");
		// The sync is started and the session ended at once, before the sync's request can go out.
		com.norrovan.csp.customer.logical.Sync.startSync(RuntimeEnvironment.getApplication(), true);
		com.norrovan.csp.customer.CspApplication.instance.restartToLogin();
		assertNotNull(next(LoginActivity.class));
		// Signing in again must succeed despite the cancelled sync.
		signIn("13700000015", "secret1");
	}

	/** A request made once the token has expired logs in again, once, and then goes through. */
	@Test
	public void expiredTokenLogsInAgainOnce() throws Exception {
		// Tokens from this login last 3 seconds; running 3500 ms leaves the token half a second
		// past expiry.
		loginWithTokenLifetime("13700000016", 3);
		runFor(3500);
		com.norrovan.csp.customer.ui.other.CustomerJobsTest.addCustomer("过期后客户", "过期后联系人");
		// Counted after the request has gone through; a further second with no new login record
		// shows it logged in again only once.
		int logins = SERVER.loginRecords("13700000016");
		runFor(1000);
		assertEquals(logins, SERVER.loginRecords("13700000016"));
	}

	/** The extras another app of the maker starts the splash with to hand its logged-in account over. */
	private static Intent handOff(String mobile, long bid, String code) {
		Intent i = new Intent();
		i.putExtra("bid", bid);
		// The org id and name are built the same way the tests give addUser the company: "公司" plus
		// the mobile.
		i.putExtra("orgId", "" + SERVER.orgId("公司" + mobile));
		i.putExtra("code", code);
		i.putExtra("orgName", "公司" + mobile);
		i.putExtra("account", mobile);
		return i;
	}

	@Test
	public void handOffLoginFromAnotherApp() throws Exception {
		String me = "13700000011";
		long bid = SERVER.addUser(me, "secret1", "用户0011", "公司" + me);
		// The hand-off code belongs to the same account named in the extras, so the switch is
		// accepted.
		open(SplashActivity.class, handOff(me, bid, SERVER.handOffCode(me)));
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		// The splash asks before switching accounts, and "切换" confirms.
		clickInDialog("切换");
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("" + bid, Application.getAccountPreferences().getBid());
		assertEquals("" + SERVER.orgId("公司" + me), Application.getAccountPreferences().getOrgId());
	}

	@Test
	public void handOffWithAnotherAccountsCodeIsRefused() throws Exception {
		String me = "13700000012";
		long bid = SERVER.addUser(me, "secret1", "用户0012", "公司" + me);
		SERVER.addUser("13700000013", "secret1", "用户0013", "公司13700000013");
		// The code is issued for a different account from the one named in the extras.
		open(SplashActivity.class, handOff(me, bid, SERVER.handOffCode("13700000013")));
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		clickInDialog("切换");
		LoginActivity login = next(LoginActivity.class);
		waitFor(() -> text(login, R.id.login_uid_pwd_errormsg).length() > 0);
		assertFalse(Application.getLoginService().isLoggedIn());
	}

	@Test
	public void tokenIsRefreshedInBackground() throws Exception {
		android.app.Activity portal = loginWithTokenLifetime("13700000014", 40);
		AccountPreferences ap = Application.getAccountPreferences();
		String first = ap.getAccessToken();
		// The first token carries the short 40-second lifetime.
		assertEquals(40, ap.getExpiresIn());
		waitFor(() -> !first.equals(ap.getAccessToken()));
		// The refresh happened after the lifetime was set back, so the new token carries 7200
		// seconds.
		assertEquals(7200, ap.getExpiresIn());
		click(portal, R.id.customerRadioButton);
		android.widget.ListView l = (android.widget.ListView) portal.findViewById(R.id.customer_listview);
		long t = android.os.SystemClock.uptimeMillis();
		// A finger drags the customer list down from y 10 to 1000 in 30-pixel steps over 1.1
		// seconds.
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 1000; y += 30) l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, 10, 1000, 0));
		// The app's stored token must end up equal to the latest one the server issued.
		waitFor(() -> ap.getAccessToken().equals(SERVER.lastToken()));
	}
}
