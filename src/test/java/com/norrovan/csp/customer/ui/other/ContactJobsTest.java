/*
 * Robolectric tests cover contacts under a customer: adding one with a cropped photo, editing and
 * deleting, name and duplicate checks, importing from the phone, and discarding a refused draft.
 * They reuse CustomerJobsTest's static helpers to create customers and fill dynamic form fields. A
 * @Before step registers PhoneAddressBook as the contacts provider. Each test checks the server
 * copy through onServer and the local ORM copy through contact.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.norrovan.csp.customer.ui.other.CustomerJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Contact jobs: add/edit with photo, view/delete, import from the phone. */
public class ContactJobsTest extends AppTestCase {

	static ContactV3 contact(String name) throws Exception {
		// This looks up the local DAO by exact name and returns the first match, or null when
		// there is none.
		java.util.List<ContactV3> l = Utils.getDataHelper().getContactDao().queryForEq("name", name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** How many rows of the customer detail's contact list show this name. */
	static long rows(CustomerDetailActivity d, String name) {
		android.widget.ListAdapter a = ((android.widget.ListView) d.findViewById(R.id.content_listview)).getAdapter();
		// Only ContactListItem entries are counted, so headers and other item types in the
		// customer detail list are ignored.
		return java.util.stream.IntStream.range(0, a.getCount()).filter(i -> a.getItem(i) instanceof com.norrovan.csp.customer.data.ContactListItem && name.equals(((com.norrovan.csp.customer.data.ContactListItem) a.getItem(i)).name)).count();
	}

	/** Answers the latest started screen (camera, crop) of this activity with OK. */
	static Intent answer(Activity a, Intent data) {
		// getNextStartedActivity removes the head of the started-activity queue. Calling answer
		// twice therefore replies first to the camera, then to the crop screen it starts.
		Intent asked = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
		return asked;
	}

	/** The phone's address book (the app reads it to show sync states). */
	@org.junit.Before
	public void phone() {
		org.robolectric.Robolectric.setupContentProvider(com.norrovan.csp.customer.ui.sync.PhoneAddressBook.class, android.provider.ContactsContract.AUTHORITY);
	}

	@Test
	public void addContactWithPhoto() throws Exception {
		loginAs("13900002001");
		CustomerDetailActivity shown = addCustomer("甲联系客户", "首联");
		ContactAddActivity add = open(ContactAddActivity.class, extra("customer", local("甲联系客户").id));
		assertTrue(reachable(add.getWindow().getDecorView(), R.id.icon_layout));
		click(add, R.id.icon_layout);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera_btn).performClick());
		// peek leaves the camera intent queued, so the first answer call below still finds it.
		Intent camera = shadowOf(add).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File pic = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(pic));
		answer(add, null);
		// Answering the camera starts the crop screen, whose intent is the one answered and
		// checked here.
		assertEquals("com.android.camera.action.CROP", answer(add, null).getAction());
		field(add, R.id.contact_add_DynamicLayout, "name", "新联系人");
		field(add, R.id.contact_add_DynamicLayout, "mobile", "13922223333");
		click(add, R.id.common_edit_right_btn);
		waitFor(add::isFinishing);
		waitFor(() -> onServer("Contact", "新联系人") != null);
		Map<String, Object> c = onServer("Contact", "新联系人");
		assertEquals("13922223333", c.get("mobile"));
		assertEquals(onServer("Customer", "甲联系客户").get("id").toString(), String.valueOf(c.get("customer")));
		// The cropped photo is expected to be uploaded, so the server's logo becomes an http URL.
		assertTrue(String.valueOf(c.get("logo")).startsWith("http"));
		// The customer detail opened by addCustomer refreshes its list after the save, and it
		// should now show the new contact exactly once.
		assertEquals(1, rows(shown, "新联系人"));
	}

	@Test
	public void viewEditAndDeleteContact() throws Exception {
		loginAs("13900002002");
		addCustomer("乙联系客户", "吴八");
		// The test waits for a positive local id before using it as the detail screen's "contact"
		// extra.
		waitFor(() -> contact("吴八").id > 0);
		ContactDetailActivity detail = open(ContactDetailActivity.class, extra("contact", contact("吴八").id));
		assertEquals("吴八", text(detail, R.id.contact_user_name));
		assertFalse(detail.findViewById(R.id.discard_btn).isShown()); // no draft to discard
		click(detail, R.id.common_edit_right_btn);
		ContactAddActivity edit = next(ContactAddActivity.class);
		assertEquals("吴八", value(edit, R.id.contact_add_DynamicLayout, "name"));
		field(edit, R.id.contact_add_DynamicLayout, "mobile", "13933334444");
		click(edit, R.id.common_edit_right_btn);
		// The server copy is checked first, then the local copy, to show the edit went through
		// sync in both places.
		waitFor(() -> "13933334444".equals(onServer("Contact", "吴八").get("mobile")));
		assertEquals("13933334444", contact("吴八").mobile);
		detail = open(ContactDetailActivity.class, extra("contact", contact("吴八").id));
		assertTrue(reachable(detail.getWindow().getDecorView(), R.id.delect_contact_btn));
		assertTrue(detail.findViewById(R.id.delect_contact_btn).performClick());
		clickInDialog("确定");
		assertTrue(detail.isFinishing());
		waitFor(() -> onServer("Contact", "吴八") == null);
		waitFor(() -> contact("吴八") == null);
	}

	@Test
	public void addContactChecksNameAndDuplicates() throws Exception {
		loginAs("13900002003");
		addCustomer("丙联系客户", "郑九");
		ContactAddActivity add = open(ContactAddActivity.class, extra("customer", local("丙联系客户").id));
		field(add, R.id.contact_add_DynamicLayout, "mobile", "13944445555");
		click(add, R.id.common_edit_right_btn);
		// An empty name is refused before anything else is checked, and the screen stays open.
		assertEquals("请输入联系人姓名", text(add, R.id.contact_add_message_txt));
		field(add, R.id.contact_add_DynamicLayout, "name", "郑九");
		// A name already used under this customer is refused even when the mobile is blank.
		field(add, R.id.contact_add_DynamicLayout, "mobile", "");
		click(add, R.id.common_edit_right_btn);
		assertEquals("已有同名联系人", text(add, R.id.contact_add_message_txt));
		assertFalse(add.isFinishing());
	}

	@Test
	public void importPhoneContactIntoCustomer() throws Exception {
		loginAs("13900002004");
		addCustomer("丁联系客户", "冯十");
		com.norrovan.csp.customer.ui.sync.PhoneAddressBook.add(RuntimeEnvironment.getApplication(), "手机甲", null, "13977778888");
		ImportContactFromLocalActivity imp = open(ImportContactFromLocalActivity.class, extra("customerId", local("丁联系客户").id));
		android.widget.ListView l = (android.widget.ListView) imp.findViewById(R.id.contact_listview);
		// The test polls until at least one data row exists beyond headers and footers.
		waitFor(() -> l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		// layOut measures the window, and the list must get a real height.
		assertTrue(layOut(imp.getWindow().getDecorView()).findViewById(R.id.contact_listview).getHeight() > 0);
		android.view.View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("手机甲", ((com.norrovan.csp.customer.synccontact.RawContactItem) l.getAdapter().getItem(l.getHeaderViewsCount())).name);
		assertTrue(clickIn(row));
		waitFor(() -> onServer("Contact", "手机甲") != null);
		assertEquals(onServer("Customer", "丁联系客户").get("id").toString(), String.valueOf(onServer("Contact", "手机甲").get("customer")));
		assertEquals("13977778888", onServer("Contact", "手机甲").get("mobile"));
	}

	/** An edit the server refuses shows as a draft on the contact; discarding it brings back the synced values. */
	@Test
	public void discardContactDraft() throws Exception {
		loginAs("13900002005");
		addCustomer("戊联系客户", "蒋二");
		waitFor(() -> contact("蒋二").id > 0);
		long id = contact("蒋二").id;
		// Deleting the contact on the server makes the following edit fail to sync. This gives the
		// contact a nonzero syncErrorCode and a visible draft.
		SERVER.deleteEntity("13900002005", "Contact", id);
		ContactAddActivity edit = open(ContactAddActivity.class, extra("contact", id));
		field(edit, R.id.contact_add_DynamicLayout, "mobile", "13900000000");
		click(edit, R.id.common_edit_right_btn);
		waitFor(() -> contact("蒋二").syncErrorCode != 0);
		ContactDetailActivity detail = open(ContactDetailActivity.class, extra("contact", id));
		assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.discard_view).getVisibility());
		click(detail, R.id.discard_btn);
		assertTrue(detail.isFinishing());
		// After discarding, syncState returns to 0 and the refused mobile is no longer on the
		// local contact.
		waitFor(() -> contact("蒋二").syncState == 0);
		assertFalse("13900000000".equals(contact("蒋二").mobile));
	}
}
