package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.flexform.FlexForm;
import com.norrovan.csp.widgets.flexform.controllers.EditTextController;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Customer jobs (D1–D11): add/edit, quick add, list, search, view, delete, share, pick, scan, call. */
public class CustomerJobsTest extends AppTestCase {

	/** Types into a field of a metadata-driven form. */
	static void field(Activity a, int form, String key, String value) {
		FlexForm f = (FlexForm) a.findViewById(form);
		((EditTextController) f.findElement(key)).getFieldView().getEditText().setText(value);
	}

	static String value(Activity a, int form, String key) {
		return ((EditTextController) ((FlexForm) a.findViewById(form)).findElement(key)).getFieldView().getEditText().getText().toString();
	}

	/** Clicks the row at this position of a list. */
	static void clickRow(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
	}

	/** Hands the result of a finished screen back to the screen that asked for it. */
	static void result(Activity caller, Activity child) {
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The stored server copy of the entity of this type and name, or null. */
	static Map<String, Object> onServer(String type, String name) {
		for (Map<String, Object> e : SERVER.entities(type)) if (name.equals(e.get("name"))) return e;
		return null;
	}

	/** Adds a customer with a first contact through the add screen and waits until both reach the server. */
	static CustomerDetailActivity addCustomer(String name, String contact) throws Exception {
		CustomerAddActivity add = open(CustomerAddActivity.class, null);
		field(add, R.id.customer_add_layout, "name", name);
		field(add, R.id.contact_add_layout, "name", contact);
		click(add, R.id.common_edit_right_btn);
		CustomerDetailActivity detail = next(CustomerDetailActivity.class);
		waitFor(() -> onServer("Customer", name) != null && onServer("Contact", contact) != null);
		return detail;
	}

	static CustomerV3 local(String name) throws Exception {
		return Utils.getDataHelper().getCustomerDao().queryForEq("name", name).get(0);
	}

	@Test
	public void addCustomerWithFirstContactAndEnum() throws Exception {
		loginAs("13900001001");
		CustomerAddActivity add = open(CustomerAddActivity.class, null);
		field(add, R.id.customer_add_layout, "name", "甲客户");
		FlexForm form = (FlexForm) add.findViewById(R.id.customer_add_layout);
		assertTrue(((EditTextController) form.findElement("status")).getFieldView().getEditText().performClick());
		SelectEnumActivity pick = next(SelectEnumActivity.class);
		assertEquals("customerStatus", pick.getIntent().getStringExtra("type"));
		clickRow((ListView) pick.findViewById(R.id.content_listview), 1);
		result(add, pick);
		assertEquals("潜在客户", value(add, R.id.customer_add_layout, "status"));
		field(add, R.id.contact_add_layout, "name", "王一");
		field(add, R.id.contact_add_layout, "mobile", "13911112222");
		click(add, R.id.common_edit_right_btn);
		CustomerDetailActivity detail = next(CustomerDetailActivity.class);
		waitFor(() -> onServer("Contact", "王一") != null);
		Map<String, Object> c = onServer("Customer", "甲客户");
		assertEquals("1", String.valueOf(c.get("status")));
		assertEquals(c.get("id").toString(), String.valueOf(onServer("Contact", "王一").get("customer")));
		assertEquals("13911112222", onServer("Contact", "王一").get("mobile"));
		assertEquals(((Number) c.get("id")).longValue(), detail.getIntent().getExtras().getLong("customer") == 0 ? 0 : local("甲客户").id);
	}

	@Test
	public void addCustomerChecksNameAndDuplicates() throws Exception {
		loginAs("13900001002");
		addCustomer("乙客户", "李二");
		CustomerAddActivity add = open(CustomerAddActivity.class, null);
		field(add, R.id.customer_add_layout, "phone", "010-1234");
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
		i.putExtra("customer", local("丙客户").id);
		CustomerAddActivity edit = open(CustomerAddActivity.class, i);
		assertEquals("丙客户", value(edit, R.id.customer_add_layout, "name"));
		field(edit, R.id.customer_add_layout, "address", "长安街1号");
		click(edit, R.id.common_edit_right_btn);
		assertTrue(edit.isFinishing());
		waitFor(() -> "长安街1号".equals(onServer("Customer", "丙客户").get("address")));
	}
}
