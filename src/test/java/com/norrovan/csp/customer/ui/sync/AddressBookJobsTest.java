/*
 * Robolectric tests that drive the app's screens through the sync jobs between a fake phone
 * address book and the app's customers and contacts on a fake SERVER. Before each test, setUp
 * registers a fresh PhoneAddressBook provider and logs in under a new mobile number. Each test
 * seeds server entities or phone contacts, opens a screen, clicks through it and then polls with
 * waitFor for the asynchronous result. The helpers rows and row read list contents through the
 * adapters, while swipeOpen works on the laid-out children. clickSync feeds syncToPhone, and
 * phoneCopy reads the first synced raw contact, so a sync must finish before phoneCopy is called.
 */
package com.norrovan.csp.customer.ui.sync;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.service.AddressBookSyncService;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.AppContactDataHelper;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.ui.SplashActivity;
import com.norrovan.csp.customer.ui.main.ImportContactActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the phone's address book (PhoneAddressBook) and the app's customers and contacts. */
public class AddressBookJobsTest extends AppTestCase {
	/**
	 * Static so that every test in the class gets the next number; incrementAndGet starts at 1, so
	 * the first test logs in as 13700000001.
	 */
	private static final AtomicInteger N = new AtomicInteger();
	/**
	 * Set anew in setUp and used as the login, as the owner in seed and as a suffix in customer
	 * names, so this test's names differ from other tests' names and serverCustomer finds this
	 * test's entity.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		// Routes every ContactsContract query and insert made by the app to PhoneAddressBook,
		// before login and before any screen opens.
		Robolectric.setupContentProvider(PhoneAddressBook.class, ContactsContract.AUTHORITY);
		// %04d pads the counter to four digits, giving an 11-digit number; past 9999 the number
		// grows to 12 digits.
		mobile = "1370000" + String.format("%04d", N.incrementAndGet());
		loginAs(mobile);
	}

	/** The data adapter of a list screen (without the list's own header and footer rows). */
	private static ListAdapter rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		// A ListView with header or footer rows hands out a HeaderViewListAdapter; unwrapping it
		// makes getCount and positions cover only the data rows, so position 0 is the first data
		// row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row of a list screen, as its adapter draws it. */
	private static View row(Activity a, int listId, int position) {
		// Passing a null convertView inflates a new view on each call instead of returning the
		// on-screen child, so polling row again sees state the adapter has changed since, and
		// clicks reach the listeners the adapter binds.
		return rows(a, listId).getView(position, null, (ListView) a.findViewById(listId));
	}

	private Map<String, Object> serverCustomer(String name) {
		// Returns the first server Customer with exactly this name, or null while none exists,
		// which the waitFor lambdas treat as not done yet.
		for (Map<String, Object> c : SERVER.entities("Customer")) if (name.equals(c.get("name"))) return c;
		return null;
	}

	/** Swipes the shown row with this name to the left, as a finger does, opening its menu. */
	private static SwipeMenuLayout swipeOpen(ListView list, String name) {
		// Unlike row, this walks the laid-out children, because touch events need real on-screen
		// positions; the row must be visible.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView t = v.findViewById(R.id.contactName);
			// Skips header or footer children, rows without a name view and rows with another
			// name.
			if (!(v instanceof SwipeMenuLayout) || t == null || !name.contentEquals(t.getText())) continue;
			// Every touch event is sent at the row's vertical centre.
			float y = v.getTop() + v.getHeight() / 2f;
			long now = android.os.SystemClock.uptimeMillis();
			// The drag runs from 5 px inside the right edge, through the middle, to x = 5 over 70
			// ms; on a 480 px wide list that is 475, then 240, then 5, a leftward swipe.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 5, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 70, MotionEvent.ACTION_UP, 5, y, 0));
			// Runs whatever the gesture posted to the main thread, so the menu is open before the
			// caller reads it.
			shadowOf(Looper.getMainLooper()).idle();
			return (SwipeMenuLayout) v;
		}
		// Fails the test with the missing name rather than returning null.
		throw new AssertionError("no row " + name);
	}

	private long seed(String type, Object... kv) {
		Map<String, Object> e = new HashMap<>();
		// kv alternates key and value, so seed("Contact", "name", "冯二", "mobile", p, "customer",
		// id) builds a three-entry map; an odd-length kv throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) e.put((String) kv[i], kv[i + 1]);
		// Stores the entity as owned by this test's user and returns its server id, which later
		// seeds use as a foreign key.
		return SERVER.addEntity(mobile, type, e);
	}

	/** The check screen for a phone contact, as the import and recommend screens open it. */
	private static CheckContactInfoActivity openCheck(long rawId) throws Exception {
		// The check screen is keyed by the aggregate contact id, while PhoneAddressBook.add
		// returns a raw contact id, so the id is converted first.
		long contactId = AddressBookAccessor.getInstance(RuntimeEnvironment.getApplication()).getContactIdByRawContactId(rawId);
		return open(CheckContactInfoActivity.class, new Intent().putExtra(CheckContactInfoActivity.BUNDLE_KEY_ABCONTACT_ID, contactId));
	}

	private static long lng(Object o) {
		// Going through String accepts a Long, an Integer or a numeric string, whichever the
		// server map holds.
		return Long.parseLong(String.valueOf(o));
	}

	@Test
	public void importPhoneContactAsCustomer() throws Exception {
		// The company name carries this test's mobile, so serverCustomer can find the customer the
		// import creates.
		long rawId = PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "王五", "五金公司" + mobile, "13912340000");
		ImportContactActivity a = open(ImportContactActivity.class, null);
		// The import list fills asynchronously, so the test waits for a data row before reading
		// it.
		waitFor(() -> rows(a, R.id.contact_listview).getCount() > 0);
		// layOut measures the whole window; a height above zero shows that the list is really
		// visible, not only populated.
		assertTrue(layOut(a.getWindow().getDecorView()).findViewById(R.id.contact_listview).getHeight() > 0);
		View row = row(a, R.id.contact_listview, 0);
		assertEquals("王五", ((TextView) row.findViewById(R.id.contactName)).getText().toString());
		assertTrue(row.findViewById(R.id.addButton).performClick());
		CheckContactInfoActivity check = next(CheckContactInfoActivity.class);
		assertTrue(layOut(check.getWindow().getDecorView()).findViewById(R.id.common_edit_title).getWidth() > 0);
		// The title bar's right button saves the checked contact as a new customer.
		click(check, R.id.common_edit_right_btn);
		// Saving has three asynchronous effects: a server customer, the check screen finishing and
		// a sync row on the phone contact; each is polled separately.
		waitFor(() -> serverCustomer("五金公司" + mobile) != null);
		waitFor(check::isFinishing);
		// the phone contact now carries the app's sync row for the new contact
		waitFor(() -> SyncABContactManager.getInstance(a).getSyncedRawContactIds().contains(rawId));
		// Exactly one local customer with this name, so the save adds no duplicate locally.
		assertEquals(1, Utils.getDataHelper().getCustomerDao().queryForEq("name", "五金公司" + mobile).size());
		// the import screen offers to open the new customer
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().performClick());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("contact", detail.getStringExtra("section"));
		// The detail screen opens on the customer's server id, in the "contact" section.
		assertEquals(lng(serverCustomer("五金公司" + mobile).get("id")), detail.getLongExtra("customer", 0));
	}

	@Test
	public void recommendNewPhoneContactsIgnoreOne() throws Exception {
		long ignored = PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "赵六", null, "13912341111");
		long added = PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "孙七", null, "13912342222");
		RecommendNewAddressBookContactsActivity a = open(RecommendNewAddressBookContactsActivity.class, null);
		// Both phone contacts count as new, with no company needed.
		waitFor(() -> rows(a, R.id.list).getCount() == 2);
		// newest first; the swipe menu's only item ignores the contact
		SwipeMenuLayout first = (SwipeMenuLayout) row(a, R.id.list, 0);
		assertEquals("孙七", ((TextView) first.findViewById(R.id.contactName)).getText().toString());
		// The ignored contact is the second row, so the swipe finds it by name among the shown
		// children, and item 0 of its menu is clicked.
		assertTrue(swipeOpen((ListView) a.findViewById(R.id.list), "赵六").getMenuView().getChildAt(0).performClick());
		// The row goes away at once, without waiting for any background work.
		assertEquals(1, rows(a, R.id.list).getCount());
		assertTrue(SyncABContactManager.getInstance(a).getIgnoredRecommendIds().contains(ignored));
		// leaving marks every phone contact as seen: the home screen counts no new ones
		a.onBackPressed();
		// getNewContactNames(10) is empty right after leaving, although 孙七 was neither added nor
		// ignored.
		assertTrue(SyncABContactManager.getInstance(a).getNewContactNames(10).isEmpty());
		// The other one is added through the check screen
		RecommendNewAddressBookContactsActivity again = open(RecommendNewAddressBookContactsActivity.class, null);
		// Reopening still lists 孙七: being marked as seen keeps a contact in this list, and only
		// ignoring removes it.
		waitFor(() -> rows(again, R.id.list).getCount() == 1);
		assertTrue(row(again, R.id.list, 0).findViewById(R.id.addButton).performClick());
		// The add button passes the aggregate id that belongs to the raw contact 孙七 was added as.
		assertEquals(AddressBookAccessor.getInstance(a).getContactIdByRawContactId(added),
				next(CheckContactInfoActivity.class).getIntent().getLongExtra(CheckContactInfoActivity.BUNDLE_KEY_ABCONTACT_ID, 0));
	}

	@Test
	public void resolveImportDuplicateByCreatingAnyway() throws Exception {
		// The seeded customer's name contains the new contact's company plus a suffix, and the
		// save flags it as a possible match, opening the conflict screen instead of creating at
		// once.
		seed("Customer", "name", "五金公司" + mobile + "总部");
		long rawId = PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "周八", "五金公司" + mobile, "13912343333");
		CheckContactInfoActivity check = openCheck(rawId);
		click(check, R.id.common_edit_right_btn);
		CustomerContactConflictCheckActivity conflict = next(CustomerContactConflictCheckActivity.class);
		View match = row(conflict, R.id.listView, 0);
		assertEquals("五金公司" + mobile + "总部", ((TextView) match.findViewById(R.id.customerNameView)).getText().toString());
		// The bottom button creates the customer despite the listed match.
		click(conflict, R.id.bottomButton);
		waitFor(() -> serverCustomer("五金公司" + mobile) != null);
		waitFor(conflict::isFinishing);
		waitFor(() -> SyncABContactManager.getInstance(conflict).getSyncedRawContactIds().contains(rawId));
	}

	/** Seeds a customer with one contact on the server, pulls it, and clicks sync on it in the "mine" list. */
	private SyncContactActivity clickSync(String name, String phone) throws Exception {
		// The contact is tied to the customer through the "customer" field holding the customer's
		// server id.
		long customer = seed("Customer", "name", "同步客户" + mobile);
		seed("Contact", "name", name, "mobile", phone, "customer", customer);
		Sync.startSync(RuntimeEnvironment.getApplication(), true);
		// The list screen reads AppContactDataHelper, so the pulled data must be there before the
		// screen opens.
		waitFor(() -> AppContactDataHelper.getFollowCustomerContacts() != null);
		Intent style = new Intent().putExtra("style", SyncContactActivity.MY_FOLLOWED).putExtra("caption", "我的");
		SyncContactActivity a = open(SyncContactActivity.class, style);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the screen loads after half a second
		waitFor(() -> rows(a, R.id.list).getCount() == 1);
		assertTrue(layOut(a.getWindow().getDecorView()).findViewById(R.id.list).getHeight() > 0);
		// The helper returns right after the click and leaves it to the caller what to wait for: a
		// synced id in syncToPhone, or the merge picker in mergeWithExistingPhoneContact.
		assertTrue(row(a, R.id.list, 0).findViewById(R.id.addButton).performClick());
		return a;
	}

	/** Syncs a new server contact to the phone from the "mine" list. */
	private SyncContactActivity syncToPhone(String name, String phone) throws Exception {
		SyncContactActivity a = clickSync(name, phone);
		// Expecting exactly one synced id relies on the fresh PhoneAddressBook that setUp
		// registers for each test.
		waitFor(() -> SyncABContactManager.getInstance(a).getSyncedRawContactIds().size() == 1);
		return a;
	}

	/** The phone's copy of the one synced contact. */
	private static ABContact phoneCopy() throws Exception {
		AddressBookAccessor ab = AddressBookAccessor.getInstance(RuntimeEnvironment.getApplication());
		// get(0) throws if nothing is synced yet, so callers first wait for a finished sync.
		long raw = SyncABContactManager.getInstance(RuntimeEnvironment.getApplication()).getSyncedRawContactIds().get(0);
		return ab.getContact(ab.getContactIdByRawContactId(raw));
	}

	@Test
	public void syncMyContactToPhone() throws Exception {
		SyncContactActivity a = syncToPhone("吴九", "13912344444");
		ABContact phone = phoneCopy();
		assertEquals("吴九", phone.name);
		assertEquals("同步客户" + mobile, phone.company);
		assertEquals("[13912344444]", String.valueOf(phone.mobileList));
		// The add button becomes INVISIBLE rather than GONE once the contact is on the phone; row
		// is polled again because each call builds a new view.
		waitFor(() -> row(a, R.id.list, 0).findViewById(R.id.addButton).getVisibility() == View.INVISIBLE);
	}

	/** The "shared to me" and "subordinates" lists: a colleague's customer, shared with the (admin) user. */
	@Test
	public void syncSharedAndSubordinateContacts() throws Exception {
		// The colleague's number reuses this test's last four digits under another prefix, so it
		// also differs between tests.
		String colleague = "1380000" + mobile.substring(7);
		SERVER.addUser(colleague, "secret1", "同事" + mobile.substring(7), "公司" + colleague);
		// Puts the colleague into the user's organisation, so the colleague's customer can be
		// shared with the user and can appear in the subordinates list.
		SERVER.join(colleague, SERVER.orgOf(mobile), true);
		Map<String, Object> c = new HashMap<>();
		c.put("name", "共享客户" + mobile);
		long customer = SERVER.addEntity(colleague, "Customer", c);
		c = new HashMap<>();
		c.put("name", "陈三");
		c.put("mobile", "13912340001");
		c.put("customer", customer);
		SERVER.addEntity(colleague, "Contact", c);
		SERVER.share(colleague, customer, mobile);
		Sync.startSync(RuntimeEnvironment.getApplication(), true);
		waitFor(() -> AppContactDataHelper.getSharedMeContacts() != null);
		SyncContactActivity shared = open(SyncContactActivity.class, new Intent().putExtra("style", SyncContactActivity.SHARED_ME).putExtra("caption", "共享给我的"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> rows(shared, R.id.list).getCount() == 1);
		assertTrue(row(shared, R.id.list, 0).findViewById(R.id.addButton).performClick());
		waitFor(() -> SyncABContactManager.getInstance(shared).getSyncedRawContactIds().size() == 1);
		assertEquals("共享客户" + mobile, phoneCopy().company);
		// the subordinates' list shows the same contact, already on the phone
		SyncContactActivity sub = open(SyncContactActivity.class, new Intent().putExtra("style", SyncContactActivity.MY_SUB).putExtra("caption", "下属的"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> rows(sub, R.id.list).getCount() == 1);
		// The subordinates list shows the contact synced from the shared list, with its add button
		// hidden because the phone already has it.
		assertEquals(View.INVISIBLE, row(sub, R.id.list, 0).findViewById(R.id.addButton).getVisibility());
	}

	@Test
	public void mergeWithExistingPhoneContact() throws Exception {
		long old = PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "老郑", null, "13912348888");
		// Both phone contacts share the server contact's number, which sends the sync to the
		// picker instead of a direct insert.
		PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "郑总", null, "13912348888");
		clickSync("郑九", "13912348888");
		// two phone contacts share the number: the user picks the one to merge with
		SelectNeedMergerABContactActivity shown = next(SelectNeedMergerABContactActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> rows(shown, R.id.bodyList).getCount() == 2);
		// turned, the screen is built anew and still lists both
		SelectNeedMergerABContactActivity select = (SelectNeedMergerABContactActivity) current.recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> rows(select, R.id.bodyList).getCount() == 2);
		View first = row(select, R.id.bodyList, 0);
		// 老郑 is listed first and becomes the phone contact to merge with.
		assertEquals("老郑", ((TextView) first.findViewById(R.id.contactName)).getText().toString());
		assertTrue(first.findViewById(R.id.mergeButton).performClick());
		// the merge screen lists the differing name; keep the phone's
		SyncMergeContactActivity compared = next(SyncMergeContactActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> rows(compared, R.id.bodyList).getCount() == 1);
		SyncMergeContactActivity merge = (SyncMergeContactActivity) current.recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> rows(merge, R.id.bodyList).getCount() == 1);
		android.view.ViewGroup names = (android.view.ViewGroup) row(merge, R.id.bodyList, 0);
		// Child 1 is the cloud name's check box and child 2 the phone's; unchecking the first and
		// checking the second keeps the phone's name.
		assertEquals("郑九  云端", ((TextView) names.getChildAt(1)).getText().toString());
		((android.widget.CheckBox) names.getChildAt(1)).setChecked(false);
		((android.widget.CheckBox) names.getChildAt(2)).setChecked(true);
		click(merge, R.id.common_edit_right_btn);
		waitFor(merge::isFinishing);
		// the app contact takes the phone's name, on the server too, and the phone contact is now the synced copy
		waitFor(() -> "老郑".equals(SERVER.entities("Contact").stream().filter(c -> "13912348888".equals(c.get("mobile"))).findFirst().get().get("name")));
		// Only the chosen raw contact is marked as synced; 郑总 stays unsynced.
		assertEquals("[" + old + "]", String.valueOf(SyncABContactManager.getInstance(merge).getSyncedRawContactIds()));
		assertEquals("老郑", phoneCopy().name);
	}

	@Test
	public void leavingTheMergeScreenAtOnceKeepsTheComparison() throws Exception {
		// A stored comparison that the merge screen reads on opening; the test leaves at once and
		// then lets time pass.
		String comparison = "{\"remoteId\":1,\"localId\":2}";
		com.norrovan.app.Application.getAccountPreferences().putString(SyncMergeContactActivity.COMPARE_RESULT, comparison, true);
		SyncMergeContactActivity merge = open(SyncMergeContactActivity.class, null);
		click(merge, R.id.common_edit_left_btn);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		runFor(1000);
		// The preference must still hold the same string after the screen has closed and a second
		// has run.
		assertEquals(comparison, com.norrovan.app.Application.getAccountPreferences().getString(SyncMergeContactActivity.COMPARE_RESULT, true));
	}

	@Test
	public void syncAndUnsyncOneContact() throws Exception {
		long customer = seed("Customer", "name", "单个客户" + mobile);
		seed("Contact", "name", "冯二", "mobile", "13912349999", "customer", customer);
		Sync.startSync(RuntimeEnvironment.getApplication(), true);
		waitFor(() -> AppContactDataHelper.getFollowCustomerContacts() != null && !AppContactDataHelper.getFollowCustomerContacts().isEmpty());
		ContactV3 contact = AppContactDataHelper.getFollowCustomerContacts().get(0);
		com.norrovan.csp.customer.ui.other.ContactDetailActivity detail = open(com.norrovan.csp.customer.ui.other.ContactDetailActivity.class,
				new Intent().putExtra("contact", contact.id));
		// The sync switch keeps its state as a Boolean tag, read here instead of any drawn state.
		assertEquals(Boolean.FALSE, detail.findViewById(R.id.syncState).getTag());
		click(detail, R.id.syncState);
		waitFor(() -> Boolean.TRUE.equals(detail.findViewById(R.id.syncState).getTag()));
		assertEquals("冯二", phoneCopy().name);
		// switching off keeps the phone's copy but drops the app's sync mark
		click(detail, R.id.syncState);
		waitFor(() -> Boolean.FALSE.equals(detail.findViewById(R.id.syncState).getTag()));
		// An empty list shows that turning the switch off removed the sync mark.
		assertTrue(SyncABContactManager.getInstance(detail).getSyncedRawContactIds().isEmpty());
	}

	@Test
	public void openCustomerFromPhoneContacts() throws Exception {
		syncToPhone("郑十", "13912345555");
		// Finds the Data row that the sync wrote with the app's own customer-detail MIME type;
		// moveToFirst fails the test if none was written.
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data._ID}, ContactsContract.Data.MIMETYPE + "=?",
				new String[]{RuntimeEnvironment.getApplication().getString(R.string.sync_mimetype_customer_detail)}, null);
		assertTrue(row.moveToFirst());
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getLong(0));
		row.close();
		// the phone's Contacts app views the app's row on the contact
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
		Activity detail = next(CustomerDetailActivity.class);
		// This route opens the "workRecord" section, while the import popup opens "contact".
		assertEquals("workRecord", detail.getIntent().getStringExtra("section"));
		assertEquals(lng(serverCustomer("同步客户" + mobile).get("id")), detail.getIntent().getLongExtra("customer", 0));
	}

	@Test
	public void keepPhoneCopyCurrent() throws Exception {
		syncToPhone("钱一", "13912346666");
		ContactV3 contact = AppContactDataHelper.getFollowCustomerContacts().get(0);
		contact.mobile = "13912347777";
		// Saves only locally, then asks the sync service to run, so the phone copy is updated by
		// the service, not by any screen.
		Utils.getDataHelper().saveContactQuick(contact, false);
		AddressBookSyncService.getInstance().requestSync();
		// The expected list holds only the new number, so the old number must be replaced, not
		// kept beside it.
		waitFor(() -> String.valueOf(phoneCopy().mobileList).equals("[13912347777]"));
	}
}
