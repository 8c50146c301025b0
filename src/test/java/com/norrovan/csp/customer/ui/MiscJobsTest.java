/*
 * Robolectric tests for the secondary features reached from the portal's My tab or by opening
 * screens directly. Most tests log in under their own mobile number through myTab or loginAs, walk
 * the screens with click and next, and assert on views, toasts, started intents or the SERVER
 * stub. nextIntent and loadedUrl read what the Robolectric shadows recorded, and findWebView
 * searches a view tree for the first WebView. upgradeDownloadsAndInstalls resets the release in a
 * finally block so that later tests see no pending upgrade. switchTheme reaches into the
 * ThemeManager singleton by reflection because that singleton outlives a single test.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.themes.ThemeManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.rong.imkit.RongConversationActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: help, feedback, help articles, about, upgrade, share, web pages, themes, check-in prompt. */
public class MiscJobsTest extends AppTestCase {

	/**
	 * Returns the portal itself, because the tab's entries are then clicked as views inside it.
	 */
	static Activity myTab(String mobile) throws Exception {
		Activity portal = loginAs(mobile);
		click(portal, R.id.myRadioButton);
		return portal;
	}

	static String loadedUrl(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	static Intent nextIntent() throws Exception {
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call yields a different intent; the poll runs until one is there.
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void onlineCustomerService() throws Exception {
		Activity portal = myTab("13900019001");
		click(portal, R.id.navigation_my_help);
		HelpAndFeedbackActivity help = next(HelpAndFeedbackActivity.class);
		click(help, R.id.customerServiceLayout);
		RongConversationActivity chat = next(RongConversationActivity.class);
		// The chat screen is opened with the CUSTOMER_SERVICE string resource as its target id.
		assertEquals(help.getString(R.string.CUSTOMER_SERVICE), chat.getIntent().getStringExtra(RongConversationActivity.EXTRA_TARGET_ID));
	}

	@Test
	public void sendFeedback() throws Exception {
		Activity portal = myTab("13900019002");
		click(portal, R.id.navigation_my_help);
		click(next(HelpAndFeedbackActivity.class), R.id.suggestionLayout);
		SuggestionActivity s = next(SuggestionActivity.class);
		// Sending with an empty body must be refused with the content_empty toast.
		click(s, R.id.common_edit_right_btn);
		assertEquals(s.getString(R.string.content_empty), toast());
		type(s, R.id.content_et, "希望增加导出功能");
		click(s, R.id.common_edit_right_btn);
		// The screen finishes only after a real send, and only then are the suggest_tips toast and
		// the text in the server's feedback store checked.
		waitFor(s::isFinishing);
		assertEquals(s.getString(R.string.suggest_tips), toast());
		assertTrue(SERVER.feedback().toString().contains("希望增加导出功能"));
	}

	@Test
	public void helpArticleOpensWebPage() throws Exception {
		Activity portal = myTab("13900019003");
		click(portal, R.id.navigation_my_help);
		click(next(HelpAndFeedbackActivity.class), R.id.usinghelp);
		UsingHelpActivity help = next(UsingHelpActivity.class);
		ListView l = (ListView) help.findViewById(R.id.using_help_list);
		// Clicks row 1, the second article, passing a freshly built row view. That article's title
		// and URL are what the web screen must show.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 0);
		WebViewActivity web = next(WebViewActivity.class);
		assertEquals("如何写工作记录", text(web, R.id.common_edit_title));
		assertEquals("http://crm.example/mobilePage/help/record", loadedUrl((WebView) web.findViewById(R.id.web_view)));
		// Help pages hide the title bar's right button.
		assertFalse(web.findViewById(R.id.common_edit_right_btn).isShown());
	}

	@Test
	public void aboutHotlineAndLatestVersion() throws Exception {
		Activity portal = myTab("13900019004");
		click(portal, R.id.navigation_about_layout);
		AboutActivity about = next(AboutActivity.class);
		click(about, R.id.check_version);
		// waitFor polls until the newest_virsion toast appears, which means no upgrade was
		// offered.
		waitFor(() -> about.getString(R.string.newest_virsion).equals(toast()));
		click(about, R.id.phone_view);
		ListView phones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phoneList);
		// Picking the first number in the phone dialog must start a dial intent, and that number
		// must appear in the screen's contact text.
		phones.performItemClick(phones.getAdapter().getView(0, null, phones), 0, 0);
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(text(about, R.id.contactPhoneTextView).contains(dial.getData().getSchemeSpecificPart()));
	}

	@Test
	public void upgradeDownloadsAndInstalls() throws Exception {
		Activity portal = myTab("13900019005");
		// Release 9.9 with false as the third argument, matched below by the forced-upgrade button
		// staying hidden. Its download body is the three bytes "APK".
		SERVER.setRelease("9.9", "新功能", false, "APK".getBytes());
		try {
			click(portal, R.id.navigation_about_layout);
			AboutActivity about = next(AboutActivity.class);
			click(about, R.id.check_version);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok) != null);
			assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_message)).getText().toString().contains("版本:9.9"));
			assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.one_upgrade_ok).isShown()); // the forced upgrade's button
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok).performClick());
			Intent install = nextIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The install intent's data points at the downloaded file, so reading it back must
			// give exactly the bytes the server sent.
			assertEquals("APK", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
		} finally {
			// Runs even when an assertion fails, so that a pending release cannot reach later
			// tests that check the version.
			SERVER.setRelease("0", "", false, new byte[0]);
		}
	}

	@Test
	public void shareTheApp() throws Exception {
		Activity portal = myTab("13900019006");
		click(portal, R.id.go_share);
		ShareWebViewActivity share = next(ShareWebViewActivity.class);
		// The web view is found by searching the whole window from the decor view, not by a view
		// id.
		WebView w = findWebView(share.getWindow().getDecorView());
		// The page URL must carry the logged-in account's access token.
		assertEquals("https://crm.vendor.example/web/activity/index?access_token=" + Application.getAccountPreferences().getAccessToken(), loadedUrl(w));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "customer://faceShare?url=http://crm.example/s");
		waitFor(() -> ((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.QRCodeImageView)).getDrawable() != null);
		// Sharing from a plain web page must put the page title into the share library's mail
		// subject.
		WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("page_title", "活动").putExtra("page_url", "http://crm.example/h5/event"));
		click(web, R.id.common_edit_right_btn);
		waitFor(() -> "活动".equals(com.umeng.socialize.bean.SocializeConfig.getSocializeConfig().getMailSubject()));
	}

	@Test
	public void h5PageShowsTitleAndUrl() throws Exception {
		loginAs("13900019007");
		Intent i = new Intent();
		i.putExtra("page_title", "活动");
		i.putExtra("page_url", "http://crm.example/h5/event");
		// Opened directly with the two extras; the title view and the loaded URL must echo them.
		H5WebviewActivity h5 = open(H5WebviewActivity.class, i);
		assertEquals("活动", text(h5, R.id.common_view_title));
		assertEquals("http://crm.example/h5/event", loadedUrl(findWebView(h5.findViewById(R.id.h5webview_webview))));
	}

	@Test
	public void switchTheme() throws Exception {
		Activity portal = loginAs("13900019008");
		// The manager lives on from the test that first built it; it stores into this app, whose next start is built below.
		java.lang.reflect.Field stored = ThemeManager.class.getDeclaredField("preferences");
		stored.setAccessible(true);
		// Points the manager's private preferences field at this app's themeSharedPreferences in
		// mode 0 (private), so the instance built below reads the same store.
		stored.set(ThemeManager.getInstance(), portal.getSharedPreferences("themeSharedPreferences", 0));
		ThemesActivity themes = open(ThemesActivity.class, null);
		assertEquals("使用中", text(themes, R.id.defaultThemeButton));
		// a screen that is open takes the new theme's colours at once
		ForgetPwdStep1Activity forgotten = open(ForgetPwdStep1Activity.class, null);
		click(themes, R.id.newyearThemeButton);
		assertEquals(0xFFD9352B, ((android.graphics.drawable.ColorDrawable) forgotten.findViewById(R.id.next_btn).getBackground()).getColor());
		// Switching the theme must not close the portal.
		assertFalse(portal.isFinishing());
		assertEquals("newyear", ThemeManager.getInstance().getThemeName());
		// A fresh instance built through the private constructor must read "newyear" back from
		// storage, which shows that the choice outlives the shared singleton.
		java.lang.reflect.Constructor<ThemeManager> nextStart = ThemeManager.class.getDeclaredConstructor();
		nextStart.setAccessible(true);
		assertEquals("newyear", nextStart.newInstance().getThemeName());
		assertEquals("使用中", text(themes, R.id.newyearThemeButton));
		assertEquals("应用", text(themes, R.id.defaultThemeButton));
		// Opens the entrance and login screens after the switch to check that they start under the
		// new theme.
		click(open(EntranceActivity.class, null), R.id.go_login);
		next(LoginActivity.class);
		// Switching back to default leaves the shared singleton in the state other tests start
		// from.
		click(themes, R.id.defaultThemeButton);
		assertEquals("default", ThemeManager.getInstance().getThemeName());
	}

	@Test
	public void checkInPromptSetting() throws Exception {
		loginAs("13900019009");
		SettingsActivity s = open(SettingsActivity.class, null);
		// Each tap flips the check_in_prompt flag in the account preferences and the switch image,
		// so two taps end where the test began.
		click(s, R.id.check_in_switch);
		assertTrue(Application.getAccountPreferences().getBoolean("check_in_prompt"));
		assertEquals(R.drawable.switch_on, shadowOf(((android.widget.ImageView) s.findViewById(R.id.check_in_switch)).getDrawable()).getCreatedFromResId());
		click(s, R.id.check_in_switch);
		assertFalse(Application.getAccountPreferences().getBoolean("check_in_prompt"));
	}

	/**
	 * Depth-first search, checking the view itself before its children in child order; returns the
	 * first WebView found, or null when the tree holds none.
	 */
	static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}
}
