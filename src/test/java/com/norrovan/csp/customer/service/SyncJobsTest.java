/*
 * Covers offline editing and sync. A test logs a user in against the stub server, switches the
 * emulated network, and saves customers through the add screen. It then checks both the local
 * database, through local, and the server, through onServer. For a local customer the tests expect
 * syncState 1 after an offline save, 0 once synced, and 2 with syncErrorCode 404 after a failed
 * upload.
 */
package com.norrovan.csp.customer.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.ui.other.CustomerAddActivity;
import com.norrovan.csp.customer.ui.other.DraftActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.flexform.FlexForm;
import com.norrovan.csp.widgets.flexform.controllers.EditTextController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the upload queue, pulling server data, the drafts box, login recording. */
public class SyncJobsTest extends AppTestCase {

	static List<CustomerV3> local(String name) throws Exception {
		// Exact-name query on the local database; the tests wait for exactly one row once a save
		// or pull has landed.
		return Utils.getDataHelper().getCustomerDao().queryForEq("name", name);
	}

	static boolean onServer(String name) {
		for (Map<String, Object> e : SERVER.entities("Customer")) if (name.equals(e.get("name"))) return true;
		return false;
	}

	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first call made while online remembers the active network in saved, so switching
		// back on restores that same info; switching off installs null as the active network.
		NetworkInfo info = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo() : saved;
		saved = info;
		shadowOf(cm).setActiveNetworkInfo(on ? info : null);
	}

	static NetworkInfo saved;

	/** Adds a customer by name through the add screen, or renames the customer of this local id. */
	static void saveCustomer(long id, String name) throws Exception {
		// An id of 0 opens the empty add form; any other id is passed as the customer extra, so
		// the form edits that local customer.
		CustomerAddActivity add = open(CustomerAddActivity.class, id == 0 ? null : new android.content.Intent().putExtra("customer", id));
		((EditTextController) ((FlexForm) add.findViewById(R.id.customer_add_layout)).findElement("name")).getFieldView().getEditText().setText(name);
		click(add, R.id.common_edit_right_btn);
		// Waits for exactly one local row with the new name, so saving a name that already exists
		// locally ends in a timeout.
		waitFor(() -> local(name).size() == 1);
	}

	/** A user whose server already holds this customer, logged in (so the customer is pulled); returns the main screen. */
	static Activity loginWithCustomer(String me, String customer) throws Exception {
		// substring(7) keeps everything after the seventh character, which is the last four digits
		// of an eleven-digit number.
		SERVER.addUser(me, "secret1", "用户" + me.substring(7), "公司" + me);
		// The customer is put on the server before login, so it reaches the device through the
		// pull that login starts.
		SERVER.addEntity(me, "Customer", Collections.singletonMap("name", customer));
		Activity portal = loginAs(me);
		waitFor(() -> local(customer).size() == 1);
		return portal;
	}

	/** Opens the drafts box from the 我 tab and waits for its rows. */
	static DraftActivity drafts(Activity portal, int rows) throws Exception {
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_draft_box_layout);
		DraftActivity drafts = next(DraftActivity.class);
		ListView l = (ListView) drafts.findViewById(R.id.listView);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return drafts;
	}

	@Test
	public void loginIsRecorded() throws Exception {
		loginAs("13900016001");
		waitFor(() -> SERVER.loginRecords("13900016001") > 0);
	}

	@Test
	public void pullServerDataOnLoginAndRefresh() throws Exception {
		String me = "13900016002";
		Activity portal = loginWithCustomer(me, "服务端客户M2");
		SERVER.addEntity(me, "Customer", Collections.singletonMap("name", "后来的客户M2"));
		click(portal, R.id.customerRadioButton);
		ListView list = (ListView) portal.findViewById(R.id.customer_listview);
		pull(list);
		waitFor(() -> local("后来的客户M2").size() == 1);
	}

	/** Drags the list down from its top, as a pull-to-refresh. */
	static void pull(ListView l) {
		// Presses at y=10, then moves from 40 to 1000 px in steps of 30 (33 moves), each stamped y
		// ms after the press, and lifts at 1000 px after 1100 ms.
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 1000; y += 30) l.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void offlineCustomerWaitsInDraftsUntilSynced() throws Exception {
		Activity portal = loginAs("13900016003");
		// The network goes off after login, so both saves stay local as drafts.
		network(false);
		saveCustomer(0, "离线客户M3");
		saveCustomer(0, "离线客户M3b");
		assertEquals(1, local("离线客户M3").get(0).syncState);
		DraftActivity drafts = drafts(portal, 2);
		ListView l = (ListView) drafts.findViewById(R.id.listView);
		click(drafts, R.id.common_edit_right_btn);
		// With the network still off, the sync button only shows the no-network toast.
		assertEquals(drafts.getString(R.string.no_net_error), toast());
		network(true);
		click(drafts, R.id.common_edit_right_btn);
		// Both drafts must reach the server, and the first must also be marked synced locally.
		waitFor(() -> onServer("离线客户M3") && local("离线客户M3").get(0).syncState == 0 && onServer("离线客户M3b"));
		waitFor(() -> l.getAdapter().getCount() == 0);
	}

	@Test
	public void draftReeditAndRevert() throws Exception {
		Activity portal = loginWithCustomer("13900016004", "原名M3");
		long id = local("原名M3").get(0).id;
		network(false);
		saveCustomer(id, "改名M3");
		DraftActivity drafts = drafts(portal, 1);
		ListView l = (ListView) drafts.findViewById(R.id.listView);
		// The row is built from the adapter rather than taken from the screen, and its buttons are
		// clicked directly.
		android.view.View row = l.getAdapter().getView(0, null, l);
		assertTrue(row.findViewById(R.id.draft_modify).performClick());
		CustomerAddActivity reedit = next(CustomerAddActivity.class);
		assertEquals(id, reedit.getIntent().getLongExtra("customer", 0));
		assertTrue(row.findViewById(R.id.draft_del).performClick());
		// Reverting drops the offline rename: the old name comes back with syncState 0, and the
		// new name never reaches the server.
		clickInDialog("撤销");
		waitFor(() -> local("原名M3").size() == 1 && local("原名M3").get(0).syncState == 0);
		waitFor(() -> l.getAdapter().getCount() == 0);
		assertFalse(onServer("改名M3"));
	}

	@Test
	public void clientErrorIsFinalAndShownInDrafts() throws Exception {
		String me = "13900016005";
		Activity portal = loginWithCustomer(me, "将被删M1");
		network(false);
		long id = local("将被删M1").get(0).id;
		saveCustomer(id, "离线改名M1");
		// Deleting the customer on the server while offline makes the later upload fail; the test
		// expects code 404 to be stored and the draft to stay listed with a message.
		SERVER.deleteEntity(me, "Customer", id);
		network(true);
		DraftActivity drafts = drafts(portal, 1);
		ListView l = (ListView) drafts.findViewById(R.id.listView);
		click(drafts, R.id.common_edit_right_btn);
		waitFor(() -> local("离线改名M1").get(0).syncErrorCode == 404);
		waitFor(() -> l.getAdapter().getCount() == 1 && !((android.widget.TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.draft_message)).getText().toString().isEmpty());
		assertEquals(2, local("离线改名M1").get(0).syncState);
	}
}
