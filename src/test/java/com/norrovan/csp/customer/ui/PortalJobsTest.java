/*
 * Drives the logged-in main portal in Robolectric: each test clicks tabs, dashboard rows or menu
 * entries, then checks which tagged fragment is visible or which screen the app starts next. The
 * opens helper first empties the queue of started intents and then clicks. It polls until an
 * intent other than a NewPortalActivity restart appears and reduces it to a simple class name.
 * Tests compare these names by index against parallel arrays of view ids and expected names. All
 * helpers share the application's started-activity queue, so each click's result must be read
 * before the next click.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.main.PortalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortalJobsTest extends AppTestCase {

	/** Clicks the view and returns the simple class name of the screen the app then starts. */
	private static String opens(Activity a, int id) throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		// Anything started before this click was drained just above, so the first non-portal
		// intent found afterwards belongs to this click.
		click(a, id);
		// A one-element array lets the polling lambda store the intent it finds, since locals it
		// captures must be effectively final.
		final Intent[] started = new Intent[1];
		// The first pull from the cloud reopens the main screen; that start is passed over.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !started[0].getComponent().getClassName().equals(NewPortalActivity.class.getName()));
		String cls = started[0].getComponent().getShortClassName();
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	private static boolean shown(Activity a, String tag) {
		// findFragmentByTag returns null for a tag never added, so an unknown tag fails the test
		// with an exception instead of returning false.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag).isVisible();
	}

	/** The four tabs switch their pages; the add button shows on the home tab only. */
	@Test
	public void portalTabs() throws Exception {
		Activity portal = loginAs("13900130001");
		assertTrue(shown(portal, "mainFragment"));
		// Tags and tab ids are paired by index; the home tab comes last, so the loop leaves the
		// portal on the tab it started from.
		String[] tags = {"customerFragment", "recordFragment", "myFragment", "mainFragment"};
		int[] tabs = {R.id.customerRadioButton, R.id.recordRadioButton, R.id.myRadioButton, R.id.mainRadioButton};
		for (int i = 0; i < tabs.length; i++) {
			click(portal, tabs[i]);
			assertTrue(tags[i], shown(portal, tags[i]));
			// Index 3 is the home tab, the only one where the add button layout must be VISIBLE;
			// every other tab expects GONE.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, portal.findViewById(R.id.addButtonLayout).getVisibility());
		}
	}

	/** The add button's five entries open the add screens, check-in with the server's time. */
	@Test
	public void quickAdd() throws Exception {
		Activity portal = loginAs("13900130002");
		String[] screens = {"CustomerAddActivity", "WorkRecordAddActivity", "TodoNewActivity", "CheckInActivity", "CardScanIntroductionActivity"};
		int[] items = {R.id.addCustomerView, R.id.addWorkRecordView, R.id.addTodoView, R.id.addRegistrationView, R.id.goto_scanCard};
		for (int i = 0; i < items.length; i++) {
			// The add menu is opened afresh each round, and its entry must be visible before it is
			// clicked.
			click(portal, R.id.addButton);
			assertEquals(View.VISIBLE, portal.findViewById(items[i]).getVisibility());
			assertEquals(screens[i], opens(portal, items[i]));
		}
	}

	/** A colleague's notification shows on the home row and the home tab; each row opens its screen. */
	@Test
	public void homeDashboard() throws Exception {
		// Both accounts are in the same company so that the second one's notification reaches the
		// first.
		SERVER.addUser("13900130003", "secret1", "我", "公司C3");
		SERVER.addUser("13900130013", "secret1", "同事", "公司C3");
		SERVER.notify("13900130013", "13900130003", "Comment", "同事评论了你的工作记录");
		// Signs in by hand through the launch and login screens, with the password seeded above.
		click(launch(), R.id.go_login);
		Activity login = next(LoginActivity.class);
		type(login, R.id.loginNew_uid, "13900130003");
		type(login, R.id.loginNew_pwd, "secret1");
		click(login, R.id.loginNew_login);
		Activity portal = next(NewPortalActivity.class);
		// The count reads "1" for the single notification seeded above; it arrives asynchronously,
		// hence the wait.
		waitFor(() -> "1".equals(text(portal, R.id.messageCountTextView)));
		assertEquals(View.VISIBLE, portal.findViewById(R.id.mainRadioButtonBadge).getVisibility());
		assertEquals("MessageListActivity", opens(portal, R.id.messageLayout));
		assertEquals("RecommendNewAddressBookContactsActivity", opens(portal, R.id.contactLayout));
		assertEquals("TodoActivity", opens(portal, R.id.todoLayout));
		assertEquals("PushMessageHistoryActivity", opens(portal, R.id.customerTeamLayout));
		assertEquals("ContactReminderActivity", opens(portal, R.id.remindLayout));
		assertEquals("CheckInActivity", opens(portal, R.id.checkinButton));
		assertEquals("CompanyManager", opens(portal, R.id.enterpriserConfigButton));
	}

	/** The My tab shows the account and its entries open their screens. */
	@Test
	public void myTab() throws Exception {
		Activity portal = loginAs("13900130004");
		click(portal, R.id.myRadioButton);
		assertEquals("用户0004", text(portal, R.id.navigation_my_name));
		int[] rows = {R.id.navigation_my_layout, R.id.navigation_my_companys, R.id.navigation_companys_config,
				R.id.navigation_employee_work, R.id.navigation_draft_box_layout, R.id.navigation_sync_contact_layout,
				R.id.navigation_my_help, R.id.go_share, R.id.navigation_my_partners, R.id.navigation_about_layout};
		String[] screens = {"MyInfoActivity", "OrgListActivity", "CompanyManager", "MyWorkingActivity", "DraftActivity",
				"SyncMyContactMenuActivity", "HelpAndFeedbackActivity", "ShareWebViewActivity", "PartnersShareInfoActivity", "AboutActivity"};
		// Rows and expected screen names are paired by index, and each is opened from the same
		// portal.
		for (int i = 0; i < rows.length; i++) assertEquals(screens[i], opens(portal, rows[i]));
	}

	/** The older dashboard opens its screens. */
	@Test
	public void legacyDashboard() throws Exception {
		loginAs("13900130005");
		// The older dashboard is started directly with no extras, once the login has set up the
		// session.
		PortalActivity portal = open(PortalActivity.class, null);
		int[] rows = {R.id.goMyInfo, R.id.message_view, R.id.gocustomer, R.id.gorecord, R.id.go_todo, R.id.check_in_view, R.id.goDrafts};
		String[] screens = {"MyActivity", "MessageListActivity", "CustomerManagerActivity", "WorkRecordManagerActivity",
				"TodoActivity", "CheckInListActivity", "DraftActivity"};
		for (int i = 0; i < rows.length; i++) assertEquals(screens[i], opens(portal, rows[i]));
	}
}
