package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norrovan.csp.customer.ui.other.CustomerJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Customer list jobs (D1, D2, D6 draft, D8 near, D10 scan, D11 call/SMS/e-mail). */
public class CustomerListJobsTest extends AppTestCase {

	/** Seeds customers on the stub server for this user (as added from another device). */
	static void seed(String mobile, Object... nameStatus) {
		if (SERVER.user(mobile) == null) SERVER.addUser(mobile, "secret1", "用户" + mobile.substring(7), "公司" + mobile);
		for (int i = 0; i < nameStatus.length; i += 2) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("name", nameStatus[i]);
			if (nameStatus[i + 1] != null) c.put("status", nameStatus[i + 1]);
			SERVER.addEntity(mobile, "Customer", c);
		}
	}

	/** The customer names a list shows. */
	static List<String> names(ListView l) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof CustomerListItem) n.add(((CustomerListItem) l.getAdapter().getItem(i)).name);
		return n;
	}

	/** D1: the customer tab lists 10 a page, filters by status and opens a customer. */
	@Test
	public void listFilterAndOpenCustomers() throws Exception {
		seed("13900003001", "列甲", "1", "列乙", null, "列丙", null, "列丁", null, "列戊", null, "列己", null,
				"列庚", null, "列辛", null, "列壬", null, "列癸", null, "列子", null);
		Activity portal = loginAs("13900003001");
		click(portal, R.id.customerRadioButton);
		View tab = ((FragmentActivity) portal).getSupportFragmentManager().findFragmentByTag("customerFragment").getView();
		ListView list = (ListView) tab.findViewById(R.id.customer_listview);
		try { waitFor(() -> names(list).size() == 10); } catch (AssertionError e) { System.out.println("DBG " + names(list) + " " + list.getAdapter().getCount() + " " + Utils.getDataHelper().getCustomerDao().countOf() + " " + list.isShown()+ " " + SERVER.entities("Customer").size()); throw e; }
		assertEquals("搜索(11个客户)", ((android.widget.TextView) tab.findViewById(R.id.search_text)).getHint().toString());
		assertTrue(tab.findViewById(R.id.common_home_header_left_btn).performClick());
		ExpandableListView groups = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.expandable_listview);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View child = a.getChildView(g, c, false, null, groups);
				if (findText(child, "潜在客户") != null) assertTrue(clickIn(child));
			}
		try { waitFor(() -> names(list).size() == 1); } catch (AssertionError e) { System.out.println("DBG2 " + names(list) + " " + local("列甲").status + " " + a.getGroupCount()); for (int g = 0; g < a.getGroupCount(); g++) for (int c = 0; c < a.getChildrenCount(g); c++) System.out.println("DBG3 " + g + " " + a.getChild(g, c)+" "+ ((android.widget.TextView)a.getChildView(g, c, false, null, groups).findViewById(R.id.child_radio_btn)).getText()); throw e; }
		assertEquals("[列甲]", names(list).toString());
		clickRow(portal, "列甲");
		assertEquals(local("列甲").id, next(CustomerDetailActivity.class).getIntent().getLongExtra("customer", 0));
	}
}
