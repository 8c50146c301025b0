/*
 * Drives the customer screens end to end under Robolectric against the stub server SERVER. Each
 * test signs in with a mobile number no other test uses, acts on views through the static helpers,
 * and then checks that three places agree: the widgets, the server copy found by onServer and the
 * local row found by local. The helpers are static so that CustomerListJobsTest can import and
 * reuse them. When one screen starts another, the test follows it with next. Results are handed
 * back by hand with result, because Robolectric does not deliver activity results on its own.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.flexform.FlexForm;
import com.norrovan.csp.widgets.flexform.controllers.EditTextController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Customer jobs: add/edit, quick add, list, search, view, delete, share, pick, scan, call. */
public class CustomerJobsTest extends AppTestCase {

	/** Types into a field of a metadata-driven form. */
	static void field(Activity a, int form, String key, String value) {
		// Assumes the element under this key is an EditTextController; any other controller type
		// makes the cast throw ClassCastException.
		FlexForm f = (FlexForm) a.findViewById(form);
		((EditTextController) f.findElement(key)).getFieldView().getEditText().setText(value);
	}

	/**
	 * Reads back the text the form shows for this key, the counterpart of field. For a picked enum
	 * this is the label shown, not the value the server stores, as
	 * addCustomerWithFirstContactAndEnum checks.
	 */
	static String value(Activity a, int form, String key) {
		return ((EditTextController) ((FlexForm) a.findViewById(form)).findElement(key)).getFieldView().getEditText().getText().toString();
	}

	/** Clicks the row at this position of a list. */
	static void clickRow(ListView l, int position) {
		// A fresh row view is built with a null convertView and passed as the clicked view, so the
		// list's item-click listener runs without the row being on screen. When the list has
		// headers, getAdapter returns the header-wrapping adapter, so position counts header rows
		// too.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
	}

	/** Hands the result of a finished screen back to the screen that asked for it. */
	static void result(Activity caller, Activity child) {
		// The child's own starting intent is passed as the request so the caller's shadow can
		// match it to the startActivityForResult call that launched it. The result code and data
		// are whatever the child set before finishing.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The stored server copy of the entity of this type and name, or null. */
	static Map<String, Object> onServer(String type, String name) {
		// Linear scan over every stored entity of the type; the first whose name matches wins.
		// Entities without a name never match, and a null name argument throws.
		for (Map<String, Object> e : SERVER.entities(type)) if (name.equals(e.get("name"))) return e;
		return null;
	}

	/** Adds a customer with a first contact through the add screen and waits until both reach the server. */
	public static CustomerDetailActivity addCustomer(String name, String contact) throws Exception {
		CustomerAddActivity add = open(CustomerAddActivity.class, null);
		field(add, R.id.customer_add_layout, "name", name);
		field(add, R.id.contact_add_layout, "name", contact);
		click(add, R.id.common_edit_right_btn);
		CustomerDetailActivity detail = next(CustomerDetailActivity.class);
		// Saving moves to the detail screen at once while the server copies arrive later, so the
		// method returns only after both the customer and its contact are stored on the server.
		waitFor(() -> onServer("Customer", name) != null && onServer("Contact", contact) != null);
		return detail;
	}

	static CustomerV3 local(String name) throws Exception {
		// Takes the first local row with this name; when there is no row, get(0) throws
		// IndexOutOfBoundsException.
		return Utils.getDataHelper().getCustomerDao().queryForEq("name", name).get(0);
	}

	static Intent extra(String key, long value) {
		// The id goes in as a long extra, which matches the getLongExtra reads of the customer
		// extra checked in these tests.
		return new Intent().putExtra(key, value);
	}

	/** Opens the pop-up menu under this button and picks the item with this label. */
	static void menu(Activity a, int button, String label) {
		click(a, button);
		// The menu is taken as the application's most recently shown popup, so it must be read
		// right after the click and before any other popup opens.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) w.getContentView().findViewById(R.id.menuList);
		// Rows are matched on EnumValue.label, so every item in this menu must be an EnumValue;
		// the first matching row is clicked and the method returns.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (label.equals(((EnumValue) l.getAdapter().getItem(i)).label)) {
				clickRow(l, i);
				return;
			}
		// Reached only when no row had the label; the label itself becomes the failure message.
		fail(label);
	}

	/** Clicks the first visible clickable view inside a list row (e.g. its add button). */
	static boolean clickIn(View v) {
		// Depth-first search: an invisible view skips its whole subtree, a view with a click
		// listener is clicked and ends the search with performClick's result, and a group is
		// searched child by child until one click succeeds.
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v.hasOnClickListeners()) return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickIn(((ViewGroup) v).getChildAt(i))) return true;
		// Leaves without listeners, and groups where no child succeeded, report false so the
		// caller's assertTrue fails.
		return false;
	}

	@Test
	public void addCustomerWithFirstContactAndEnum() throws Exception {
		loginAs("13900001001");
		CustomerAddActivity add = open(CustomerAddActivity.class, null);
		field(add, R.id.customer_add_layout, "name", "甲客户");
		FlexForm form = (FlexForm) add.findViewById(R.id.customer_add_layout);
		// Tapping the status field takes no typed input here; it starts SelectEnumActivity for the
		// customerStatus enum, which is checked next.
		assertTrue(((EditTextController) form.findElement("status")).getFieldView().getEditText().performClick());
		SelectEnumActivity pick = next(SelectEnumActivity.class);
		assertEquals("customerStatus", pick.getIntent().getStringExtra("type"));
		// Row 1 of the enum list is picked; the form then shows that row's label, while the server
		// later stores the value "1".
		clickRow((ListView) pick.findViewById(R.id.content_listview), 1);
		// Without handing the picker's result back by hand, the add form would never see the
		// choice.
		result(add, pick);
		assertEquals("潜在客户", value(add, R.id.customer_add_layout, "status"));
		field(add, R.id.contact_add_layout, "name", "王一");
		field(add, R.id.contact_add_layout, "mobile", "13911112222");
		click(add, R.id.common_edit_right_btn);
		CustomerDetailActivity detail = next(CustomerDetailActivity.class);
		// The assertions below read the customer without waiting, so they rely on it reaching the
		// server no later than its contact.
		waitFor(() -> onServer("Contact", "王一") != null);
		Map<String, Object> c = onServer("Customer", "甲客户");
		// String.valueOf lets the stored status compare equal whether the server kept it as a
		// number or as a string; the customer reference on the next line is compared as text for
		// the same reason.
		assertEquals("1", String.valueOf(c.get("status")));
		assertEquals(c.get("id").toString(), String.valueOf(onServer("Contact", "王一").get("customer")));
		assertEquals("13911112222", onServer("Contact", "王一").get("mobile"));
		// The local row must carry the server's id, and 0 is the syncState these tests expect
		// after a sync.
		assertEquals(((Number) c.get("id")).longValue(), local("甲客户").id);
		assertEquals(0, local("甲客户").syncState);
	}

	@Test
	public void addCustomerChecksNameAndDuplicates() throws Exception {
		loginAs("13900001002");
		addCustomer("乙客户", "李二");
		CustomerAddActivity add = open(CustomerAddActivity.class, null);
		// The checks run in order: an empty form, then a name of only spaces, which counts as no
		// name, then a name this user already has. Each refusal leaves its message in
		// customer_add_message_txt.
		click(add, R.id.common_edit_right_btn);
		assertEquals("写点内容才能保存!", text(add, R.id.customer_add_message_txt));
		field(add, R.id.customer_add_layout, "name", "  ");
		click(add, R.id.common_edit_right_btn);
		assertEquals("请输入客户名称", text(add, R.id.customer_add_message_txt));
		field(add, R.id.customer_add_layout, "name", "乙客户");
		click(add, R.id.common_edit_right_btn);
		assertEquals("已有同名客户", text(add, R.id.customer_add_message_txt));
		assertFalse(add.isFinishing());
	}

	@Test
	public void editCustomer() throws Exception {
		loginAs("13900001003");
		addCustomer("丙客户", "张三");
		android.content.Intent i = new android.content.Intent();
		// Passing a customer id switches the add screen to editing that customer with its fields
		// filled in.
		i.putExtra("customer", local("丙客户").id);
		CustomerAddActivity edit = open(CustomerAddActivity.class, i);
		assertEquals("丙客户", value(edit, R.id.customer_add_layout, "name"));
		assertFalse(edit.findViewById(R.id.contact_add_layout).isShown()); // editing shows no first-contact form
		field(edit, R.id.customer_add_layout, "address", "长安街1号");
		click(edit, R.id.common_edit_right_btn);
		// A successful edit closes the screen at once, while the server copy changes later, hence
		// the wait on the address.
		assertTrue(edit.isFinishing());
		waitFor(() -> "长安街1号".equals(onServer("Customer", "丙客户").get("address")));
	}

	@Test
	public void quickAddCustomerByName() throws Exception {
		loginAs("13900001004");
		addCustomer("丁公司", "赵四");
		// The picker stays open underneath; the last assertion reads the new customer's id from
		// its result.
		SelectCustomerActivity pick = open(SelectCustomerActivity.class, new Intent().putExtra("title", "选择客户"));
		FastAddCustomerActivity fast = open(FastAddCustomerActivity.class, new Intent().putExtra("searchTxt", "丁公司"));
		// Three searches give three outcomes. The exact existing name shows only the tip to choose
		// a match, with saving hidden. The partial name "丁" also shows the save button. A name
		// matching nothing shows newButton.
		click(fast, R.id.searchButton);
		waitFor(() -> fast.findViewById(R.id.tipMessage).isShown());
		assertEquals("选择匹配的客户", text(fast, R.id.tipMessage));
		assertFalse(fast.findViewById(R.id.saveButton).isShown());
		type(fast, R.id.search_text, "丁");
		click(fast, R.id.searchButton);
		waitFor(() -> fast.findViewById(R.id.tipMessage).isShown());
		assertTrue(fast.findViewById(R.id.saveButton).isShown());
		type(fast, R.id.search_text, "戊公司");
		click(fast, R.id.searchButton);
		waitFor(() -> fast.findViewById(R.id.newButton).isShown());
		click(fast, R.id.newButton);
		// Creating the customer closes the quick-add screen, and right after that the customer
		// must be on the server and synced locally.
		waitFor(fast::isFinishing);
		assertNotNull(onServer("Customer", "戊公司"));
		assertEquals(0, local("戊公司").syncState);
		assertEquals(local("戊公司").id, shadowOf(pick).getResultIntent().getExtras().getSerializable("customer"));
	}

	@Test
	public void viewAndDeleteCustomer() throws Exception {
		loginAs("13900001005");
		addCustomer("己客户", "钱五");
		// The test waits for a positive local id before opening the detail screen with that id.
		waitFor(() -> local("己客户").id > 0);
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, extra("customer", local("己客户").id));
		assertEquals("己客户", text(detail, R.id.common_view_title));
		// Heights are read from the tree returned by layOut; both the pager and the page selector
		// must have taken space.
		assertTrue(layOut(detail.getWindow().getDecorView()).findViewById(R.id.pager).getHeight() > 0 && detail.findViewById(R.id.customer_detail_page_select).getHeight() > 0);
		menu(detail, R.id.common_view_right_btn, "删除");
		clickInDialog("确定");
		// Deletion has to reach both the server copy and the local table.
		waitFor(() -> onServer("Customer", "己客户") == null);
		waitFor(() -> Utils.getDataHelper().getCustomerDao().queryForEq("name", "己客户").isEmpty());
	}

	@Test
	public void shareAndUnshareCustomer() throws Exception {
		loginAs("13900001006");
		// mate holds the id addUser returns, which the server's grant list must later equal
		// exactly.
		long mate = SERVER.addUser("13900001106", "secret1", "同事甲", "公司13900001006");
		CustomerDetailActivity detail = addCustomer("庚客户", "孙六");
		waitFor(() -> local("庚客户").id > 0);
		detail = open(CustomerDetailActivity.class, extra("customer", local("庚客户").id));
		menu(detail, R.id.common_view_right_btn, "共享");
		Activity shown = next(); // the viewer when the customer has a grant list, else the add screen
		assertTrue(shown instanceof ViewShareUserActivity || shown instanceof AddShareUserActivity);
		// Whichever screen opened, the add screen is then opened directly with the customer id, so
		// the rest of the test runs the same either way.
		AddShareUserActivity add = open(AddShareUserActivity.class, extra("customer", local("庚客户").id));
		ListView users = (ListView) add.findViewById(R.id.listView);
		// More than two rows are awaited, and the first SharedUser row is then found by type,
		// because the list holds rows of other kinds as well.
		waitFor(() -> users.getAdapter().getCount() > 2);
		assertTrue(layOut(add.getWindow().getDecorView()).findViewById(R.id.listView).getHeight() > 0);
		int row = 0;
		while (!(users.getAdapter().getItem(row) instanceof com.norrovan.csp.customer.data.SharedUser)) row++;
		// clickIn on a freshly built row view reaches the row's own clickable child instead of the
		// list's item click.
		assertTrue(clickIn(users.getAdapter().getView(row, null, users)));
		waitFor(() -> "共享成功".equals(toast())); // the app has stored the grant locally too
		// Arrays.asList(mate) holds a Long, so it equals the server's list only when the grant ids
		// there are stored as Long too.
		assertEquals(java.util.Arrays.asList(mate), onServer("Customer", "庚客户").get("_grants"));
		ViewShareUserActivity view = open(ViewShareUserActivity.class, extra("customer", local("庚客户").id));
		android.widget.GridView grid2 = (android.widget.GridView) view.findViewById(R.id.grid_list);
		waitFor(() -> grid2.getAdapter().getCount() > 2);
		// The last grid cell is clicked before the colleague's cell; after both clicks the grant
		// list must end up empty, as the final wait checks.
		assertTrue(clickIn(grid2.getAdapter().getView(grid2.getAdapter().getCount() - 1, null, grid2)));
		int row2 = 0; // the colleague's row, found by name
		while (!"同事甲".equals(((com.norrovan.csp.customer.data.User) grid2.getAdapter().getItem(row2)).name)) row2++;
		assertTrue(clickIn(grid2.getAdapter().getView(row2, null, grid2)));
		waitFor(() -> ((java.util.List<?>) onServer("Customer", "庚客户").get("_grants")).isEmpty());
	}

	@Test
	public void sharedCustomerDetailShowsCreatorAndOneOwner() throws Exception {
		loginAs("13900001009");
		SERVER.addUser("13900001109", "secret1", "同事乙", "公司13900001009");
		addCustomer("壬客户", "吴八");
		waitFor(() -> local("壬客户").id > 0);
		AddShareUserActivity add = open(AddShareUserActivity.class, extra("customer", local("壬客户").id));
		ListView users = (ListView) add.findViewById(R.id.listView);
		waitFor(() -> users.getAdapter().getCount() > 2);
		int row = 0;
		while (!(users.getAdapter().getItem(row) instanceof com.norrovan.csp.customer.data.SharedUser)) row++;
		assertTrue(clickIn(users.getAdapter().getView(row, null, users)));
		waitFor(() -> "共享成功".equals(toast()));
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, extra("customer", local("壬客户").id));
		View form = detail.findViewById(R.id.customer_detail_DynamicLayout);
		java.util.ArrayList<View> owners = new java.util.ArrayList<>(), creators = new java.util.ArrayList<>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT collects every view whose text contains the
		// string, ignoring case, so a count of one means each label appears once.
		form.findViewsWithText(owners, "负责人", View.FIND_VIEWS_WITH_TEXT);
		form.findViewsWithText(creators, "创建人", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("负责人 rows", 1, owners.size());
		assertEquals("创建人 rows", 1, creators.size());
	}

	@Test
	public void pickCustomer() throws Exception {
		loginAs("13900001007");
		addCustomer("辛客户", "周七");
		SelectCustomerActivity pick = open(SelectCustomerActivity.class, new Intent().putExtra("title", "选择客户"));
		ListView l = (ListView) pick.findViewById(R.id.list);
		// The adapter may still be null while loading; more than one row is awaited because the
		// list also holds rows that are not customers.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		int row = 0;
		// Rows that are not CustomerListItem are skipped; if the name never appears, the loop runs
		// past the end and getItem throws.
		while (!(l.getAdapter().getItem(row) instanceof com.norrovan.csp.customer.data.CustomerListItem)
				|| !"辛客户".equals(((com.norrovan.csp.customer.data.CustomerListItem) l.getAdapter().getItem(row)).name)) row++;
		clickRow(l, row);
		// Picking returns at once: the screen finishes with RESULT_OK and the customer's local id
		// as a Serializable extra.
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(local("辛客户").id, shadowOf(pick).getResultIntent().getExtras().getSerializable("customer"));
	}

	@Test
	public void addCustomerMenuOpensAddScreen() throws Exception {
		loginAs("13900001008");
		CustomerAddMenuActivity m = open(CustomerAddMenuActivity.class, null);
		click(m, R.id.fromAddView);
		assertTrue(next() instanceof CustomerAddActivity);
		// The scan entry first asks for confirmation in a dialog and then starts an activity for a
		// result.
		click(m, R.id.fromScan);
		clickInDialog("继续识别");
		// The test answers that pending request itself with RESULT_OK and no data; only after that
		// is CardScanManagerActivity started.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(next() instanceof com.norrovan.csp.customer.ui.main.CardScanManagerActivity);
	}
}
