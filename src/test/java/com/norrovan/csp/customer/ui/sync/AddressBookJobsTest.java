package com.norrovan.csp.customer.ui.sync;

import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.ui.main.ImportContactActivity;
import com.norrovan.csp.customer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs F1–F8: the phone's address book (PhoneAddressBook) and the app's customers and contacts. */
public class AddressBookJobsTest extends AppTestCase {
	private static final AtomicInteger N = new AtomicInteger();
	private String mobile;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(PhoneAddressBook.class, ContactsContract.AUTHORITY);
		mobile = "1370000" + String.format("%04d", N.incrementAndGet());
		loginAs(mobile);
	}

	/** The data adapter of a list screen (without the list's own header and footer rows). */
	private static ListAdapter rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row of a list screen, as its adapter draws it. */
	private static View row(Activity a, int listId, int position) {
		return rows(a, listId).getView(position, null, (ListView) a.findViewById(listId));
	}

	private Map<String, Object> serverCustomer(String name) {
		for (Map<String, Object> c : SERVER.entities("Customer")) if (name.equals(c.get("name"))) return c;
		return null;
	}

	@Test
	public void importPhoneContactAsCustomer() throws Exception {
		long rawId = PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "王五", "五金公司" + mobile, "13912340000");
		System.out.println("DBG items " + SyncABContactManager.getInstance(RuntimeEnvironment.getApplication()).getRawContactItems().size());
		android.database.Cursor cu = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		System.out.println("DBG " + android.database.DatabaseUtils.dumpCursorToString(cu));
		ImportContactActivity a = open(ImportContactActivity.class, null);
		waitFor(() -> rows(a, R.id.contact_listview).getCount() > 0);
		View row = row(a, R.id.contact_listview, 0);
		assertEquals("王五", ((android.widget.TextView) row.findViewById(R.id.contactName)).getText().toString());
		assertTrue(row.findViewById(R.id.addButton).performClick());
		CheckContactInfoActivity check = next(CheckContactInfoActivity.class);
		click(check, R.id.common_edit_right_btn);
		waitFor(() -> serverCustomer("五金公司" + mobile) != null);
		waitFor(check::isFinishing);
		Thread.sleep(500);
		System.out.println("DBG2 " + android.database.DatabaseUtils.dumpCursorToString(RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, null)));
		System.out.println("DBG3 " + com.norrovan.app.Application.getAccountPreferences().getAccountId()+" "+com.norrovan.app.Application.getAccountPreferences().getTenantId());
		// the phone contact now carries the app's sync row for the new contact
		waitFor(() -> SyncABContactManager.getInstance(a).getSyncedRawContactIds().contains(rawId));
		assertEquals(1, Utils.getDataHelper().getCustomerDao().queryForEq("name", "五金公司" + mobile).size());
	}
}
