/*
 * Drives the portal's customer list and the search, contact-card, check-in, draft and card-scan
 * flows. Most data is put straight onto the stub server with seed and seedWithContact before
 * sign-in, as if it were added elsewhere, so the app has to fetch it. The tests read what a list
 * shows through names and act on rows through CustomerJobsTest's static helpers and swipe. Outside
 * apps such as the dialler, SMS and mail are checked only through the intents the app starts.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norrovan.csp.customer.ui.other.CustomerJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Customer list jobs: list, search, draft, near customers, card scan, call/SMS/e-mail. */
public class CustomerListJobsTest extends AppTestCase {

	/** Seeds customers on the stub server for this user (as added from another device). */
	static void seed(String mobile, Object... nameStatus) {
		// The user is created only when the server lacks it, so repeated seeds for one mobile just
		// add customers. The display name uses the digits from index 7 on; for example
		// "13900003001" gives "用户3001".
		if (SERVER.user(mobile) == null) SERVER.addUser(mobile, "secret1", "用户" + mobile.substring(7), "公司" + mobile);
		// Arguments come as name and status pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException on the missing status. With no pairs, seed only makes
		// sure the user exists.
		for (int i = 0; i < nameStatus.length; i += 2) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("name", nameStatus[i]);
			// A null status leaves the key out, so that customer has no status on the server at
			// all.
			if (nameStatus[i + 1] != null) c.put("status", nameStatus[i + 1]);
			SERVER.addEntity(mobile, "Customer", c);
		}
	}

	/** The customer names a list shows. */
	static List<String> names(ListView l) {
		List<String> n = new ArrayList<String>();
		// Only CustomerListItem rows count; headers and other rows are skipped, so the size is the
		// number of customers shown.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof CustomerListItem) n.add(((CustomerListItem) l.getAdapter().getItem(i)).name);
		return n;
	}

	/** The customer tab lists 10 a page, filters by status and opens a customer. */
	@Test
	public void listFilterAndOpenCustomers() throws Exception {
		// Eleven customers are seeded and only the first has status "1", so a page of ten cannot
		// hold them all and the status filter should leave exactly one.
		seed("13900003001", "列甲", "1", "列乙", null, "列丙", null, "列丁", null, "列戊", null, "列己", null,
				"列庚", null, "列辛", null, "列壬", null, "列癸", null, "列子", null);
		Activity portal = loginAs("13900003001");
		click(portal, R.id.customerRadioButton);
		View tab = ((FragmentActivity) portal).getSupportFragmentManager().findFragmentByTag("customerFragment").getView();
		ListView list = (ListView) tab.findViewById(R.id.customer_listview);
		// The first page shows ten customers while the search hint reports all eleven.
		waitFor(() -> names(list).size() == 10);
		assertEquals("搜索(11个客户)", ((android.widget.TextView) tab.findViewById(R.id.search_text)).getHint().toString());
		// The left header button opens a popup of status groups, which is read as the
		// application's latest popup window.
		assertTrue(tab.findViewById(R.id.common_home_header_left_btn).performClick());
		ExpandableListView groups = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.expandable_listview);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		// Every child of every group is scanned, and the child whose EnumItem key matches is
		// chosen by clicking the radio button on a freshly built child view.
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if ("潜在客户".equals(((com.norrovan.csp.customer.data.EnumItem) a.getChild(g, c)).key))
					assertTrue(a.getChildView(g, c, false, null, groups).findViewById(R.id.child_radio_btn).performClick());
			}
		waitFor(() -> names(list).size() == 1);
		assertEquals("[列甲]", names(list).toString());
		clickRow(portal, "列甲");
		// The detail screen receives the customer's local id under the customer extra.
		assertEquals(local("列甲").id, next(CustomerDetailActivity.class).getIntent().getLongExtra("customer", 0));
	}

	/** Seeds a customer with one contact on the server; returns the customer's id. */
	static long seedWithContact(String mobile, String customer, String contact, String phone, String email) {
		seed(mobile);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("name", customer);
		// The id returned for the customer is written into the contact's customer field, which
		// links the two on the server.
		long id = SERVER.addEntity(mobile, "Customer", c);
		c = new LinkedHashMap<String, Object>();
		c.put("name", contact);
		c.put("mobile", phone);
		// The email may be null and is stored as a null value, unlike seed's status, which is left
		// out entirely.
		c.put("email", email);
		c.put("customer", id);
		SERVER.addEntity(mobile, "Contact", c);
		return id;
	}

	/** Swipes the shown row at this list position to the left, opening its menu. */
	static com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout swipe(ListView l, int position) {
		// getChildAt indexes only the rows on screen, so the list position is shifted by the first
		// visible position; a row off screen gives null and the next line throws.
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		// The gesture starts 5 pixels inside the right edge, at the vertical middle of the row.
		int x = l.getWidth() - 5, y = row.getTop() + row.getHeight() / 2;
		long t = android.os.SystemClock.uptimeMillis();
		// Each pair holds an action and an offset used both as milliseconds after t and as pixels
		// moved left: down at x, a 20-pixel move, a 600-pixel move, then up there. On a 480-pixel
		// list, x is 475 and the finger ends at -125.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
		for (int[] m : moves) l.dispatchTouchEvent(MotionEvent.obtain(t, t + m[1], m[0], x - m[1], y, 0));
		// The row view itself must be a SwipeMenuLayout, or the cast throws.
		return (com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout) row;
	}

	/** Search finds a customer by its contact's name; swipe calls (through the number dialog) and adds a record; tap opens it. */
	@Test
	public void searchCustomersAndContactsThenCall() throws Exception {
		seedWithContact("13900003002", "搜索客户", "林十", "13955556666", null);
		Activity portal = loginAs("13900003002");
		click(portal, R.id.customerRadioButton);
		View tab = ((FragmentActivity) portal).getSupportFragmentManager().findFragmentByTag("customerFragment").getView();
		assertTrue(tab.findViewById(R.id.search_text).performClick());
		SearchCustomerAndContactActivity search = next(SearchCustomerAndContactActivity.class);
		// The search text is the contact's name, yet the list is expected to show the customer the
		// contact belongs to.
		type(search, R.id.searchEditText, "林十");
		ListView list = (ListView) search.findViewById(R.id.listview);
		waitFor(() -> names(list).size() == 1);
		// p is the first position after the header views, where the only customer row sits.
		int p = list.getHeaderViewsCount();
		assertEquals("搜索客户", names(list).get(0));
		// Menu child 0 opens a dialog listing phone numbers; picking the first one starts an
		// ACTION_DIAL intent for the seeded mobile, which is read from the application's started
		// intents.
		assertTrue(swipe(list, p).getMenuView().getChildAt(0).performClick());
		ListView phones = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.phoneList);
		CustomerJobsTest.clickRow(phones, 0);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13955556666", dial.getDataString());
		// Menu child 1 starts WorkRecordAddActivity for this customer.
		assertTrue(swipe(list, p).getMenuView().getChildAt(1).performClick());
		assertEquals(local("搜索客户").id, next(WorkRecordAddActivity.class).getIntent().getLongExtra("customer", 0));
		clickRow(search, "搜索客户");
		assertEquals(local("搜索客户").id, next(CustomerDetailActivity.class).getIntent().getLongExtra("customer", 0));
		type(search, R.id.searchEditText, "无此人");
		// A search with no match hides the list altogether instead of showing it empty.
		waitFor(() -> search.findViewById(R.id.listview).getVisibility() == View.GONE);
	}

	/** A contact card on the customer's page sends an SMS and an e-mail. */
	@Test
	public void smsAndEmailFromContactCard() throws Exception {
		long id = seedWithContact("13900003003", "短信客户", "何一", "13966667777", "he@example.com");
		loginAs("13900003003");
		// An activity is registered for the exact mailto intent the card is expected to send, so
		// the package manager has a handler for it.
		android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
		mail.activityInfo = new android.content.pm.ActivityInfo();
		mail.activityInfo.packageName = mail.activityInfo.name = "mail";
		mail.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:he@example.com")), mail);
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, extra("customer", local("短信客户").id));
		ListView cards = null;
		cards = (ListView) detail.findViewById(R.id.content_listview);
		final ListView l = cards;
		// The test waits until the adapter holds more than its header and footer rows, that is,
		// until at least one contact card has loaded.
		waitFor(() -> l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		View card = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		// The SMS button starts an intent to smsto: with the contact's mobile, and the e-mail
		// layout starts one to mailto:. Both are taken from the application's queue of started
		// activities, in the order they were started.
		assertTrue(card.findViewById(R.id.contact_card_sms_btn).performClick());
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("smsto:13966667777", sms.getDataString());
		assertTrue(card.findViewById(R.id.card_email_layout).performClick());
		assertEquals("mailto:he@example.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	/** Check-in's customer picker lists customers near the device's fix first; a tap returns one. */
	@Test
	public void pickNearCustomer() throws Exception {
		// seed with no pairs creates the user; the near customer gets a coordinate map and the far
		// one gets none.
		seed("13900003004");
		Map<String, Object> coordinate = new LinkedHashMap<String, Object>();
		// The customer sits 0.0005 degrees from the fix in each direction, roughly 56 metres north
		// and 48 metres east, about 73 metres in all.
		coordinate.put("latitude", 31.2350);
		coordinate.put("longitude", 121.5060);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("name", "近处客户");
		c.put("coordinate", coordinate);
		SERVER.addEntity("13900003004", "Customer", c);
		seed("13900003004", "远处客户", null);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before sign-in.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.Address here = new android.location.Address(java.util.Locale.CHINA);
		here.setAddressLine(0, "上海市浦东新区世纪大道100号");
		here.setLatitude(31.2345);
		here.setLongitude(121.5055);
		// The geocoder that LocationManagerProxy.geocoder returns is set to answer any reverse
		// lookup with this one address, which the check-in screen must then show as its position.
		shadowOf(com.amap.api.location.LocationManagerProxy.geocoder(app)).setFromLocation(java.util.Arrays.asList(here));
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2345);
		fix.setLongitude(121.5055);
		fix.setTime(System.currentTimeMillis());
		// The fix is fed through the shadow of the platform LocationManager and stamped with the
		// current time.
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		click(loginAs("13900003004"), R.id.checkinButton);
		CheckInActivity checkIn = next(CheckInActivity.class);
		waitFor(() -> text(checkIn, R.id.position).equals("上海市浦东新区世纪大道100号"));
		click(checkIn, R.id.customer_view);
		SelectNearCustomerActivity pick = next(SelectNearCustomerActivity.class);
		// The picker receives the fix's latitude as an extra.
		assertEquals(31.2345, pick.getIntent().getDoubleExtra("latitude", 0), 1e-6);
		ListView l = (ListView) pick.findViewById(R.id.list);
		waitFor(() -> l.getAdapter().getCount() > 2);
		int p = 0; // after the "clear" row
		// Rows of other types are skipped, and so is the item with id -9999.
		while (!(l.getAdapter().getItem(p) instanceof com.norrovan.csp.customer.data.NearCustomerItem)
				|| ((com.norrovan.csp.customer.data.NearCustomerItem) l.getAdapter().getItem(p)).id == -9999) p++;
		com.norrovan.csp.customer.data.NearCustomerItem first = (com.norrovan.csp.customer.data.NearCustomerItem) l.getAdapter().getItem(p);
		assertEquals("近处客户", first.name);
		// The first real row must be the near customer, with a distance under 500.
		assertTrue(first.distance < 500);
		CustomerJobsTest.clickRow(l, p);
		assertEquals(local("近处客户").id, shadowOf(pick).getResultIntent().getSerializableExtra("customer"));
	}

	/** An edit the server refuses stays a draft; discarding it brings back the synced values. */
	@Test
	public void discardCustomerDraft() throws Exception {
		loginAs("13900003005");
		addCustomer("草稿客户", "褚一");
		waitFor(() -> local("草稿客户").id > 0);
		long id = local("草稿客户").id;
		// Deleting the customer on the server makes the next edit's save fail there, so the change
		// stays local as a draft.
		SERVER.deleteEntity("13900003005", "Customer", id);
		CustomerAddActivity edit = open(CustomerAddActivity.class, extra("customer", id));
		field(edit, R.id.customer_add_layout, "address", "改过的地址");
		click(edit, R.id.common_edit_right_btn);
		// A non-zero syncErrorCode marks the refused save, and the edited address stays in the
		// local row.
		waitFor(() -> local("草稿客户").syncErrorCode != 0);
		assertEquals("改过的地址", local("草稿客户").address);
		CustomerDetailNewActivity detail = open(CustomerDetailNewActivity.class, extra("customer", id));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.discard_view).getVisibility());
		// Discarding closes the detail screen at once, sets syncState back to 0 and replaces the
		// edited address.
		click(detail, R.id.discard_btn);
		assertTrue(detail.isFinishing());
		assertEquals(0, local("草稿客户").syncState);
		assertFalse("改过的地址".equals(local("草稿客户").address));
	}

	/** A photographed business card (its fields in a QR code) becomes a new customer and contact. */
	@Test
	public void scanBusinessCard() throws Exception {
		loginAs("13900003006");
		// The card's fields are encoded as QR text in UTF-8, so the Chinese labels survive, at 400
		// by 400 modules.
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(
				"公司:名片公司\n地址:名片路1号\n姓名:卫二\n手机:13988889999", com.google.zxing.BarcodeFormat.QR_CODE, 400, 400,
				java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
		// Each set matrix bit becomes an opaque black pixel and each clear bit an opaque white
		// one.
		for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) card.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		java.io.File pic = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
		// The image is saved as a JPEG at quality 95 in the cache directory, and the scan screen
		// reads it from the path given as fileName.
		card.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, new java.io.FileOutputStream(pic));
		open(com.norrovan.csp.customer.ui.main.CardScanManagerActivity.class, new Intent().putExtra("fileName", pic.getPath()));
		com.norrovan.csp.customer.ui.main.CardCheckActivity check = next(com.norrovan.csp.customer.ui.main.CardCheckActivity.class);
		// Confirming the check screen saves: the company becomes a customer and the person becomes
		// its contact.
		click(check, R.id.common_edit_right_btn);
		waitFor(() -> onServer("Contact", "卫二") != null);
		// String.valueOf and trim allow the stored values to be non-strings or to carry
		// surrounding spaces.
		assertEquals("名片路1号", String.valueOf(onServer("Customer", "名片公司").get("address")).trim());
		assertEquals("13988889999", String.valueOf(onServer("Contact", "卫二").get("mobile")).trim());
		assertEquals(onServer("Customer", "名片公司").get("id").toString(), String.valueOf(onServer("Contact", "卫二").get("customer")));
	}

	/** A picture that holds no card is refused; cancelling closes the scan screen. */
	@Test
	public void scanWithoutCardFails() throws Exception {
		loginAs("13900003007");
		java.io.File pic = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.jpg");
		// A freshly created bitmap with no drawing on it, so the picture holds no code to read.
		android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, new java.io.FileOutputStream(pic));
		Activity scan = open(com.norrovan.csp.customer.ui.main.CardScanManagerActivity.class, new Intent().putExtra("fileName", pic.getPath()));
		// getLatestDialog is null until a dialog shows, so the wait checks for a dialog whose view
		// tree contains the failure text.
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫描失败") != null);
		clickInDialog("取消");
		assertTrue(scan.isFinishing());
	}
}
