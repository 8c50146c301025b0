package com.norrovan.csp.customer.ui.myworking;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/** The staff work summary and its customer, team, todo and todo-search screens (local database only). */
public class MyWorkingJobsTest extends AppTestCase {

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		// Arguments are read as key/value pairs, so map("name", "x") gives {name=x}. Keys must be
		// Strings, and an odd number of arguments throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos + l.getHeaderViewsCount(), null, l);
	}

	static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Whether a list row (not attached, so not shown) holds this text. */
	static boolean has(View v, String text) {
		// The search is depth-first and matches a substring, not the whole text, so "合同" finds
		// 寄送合同.
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (has(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void workSummaryTeamTodosAndSearch() throws Exception {
		String me = "13900017001";
		SERVER.addUser(me, "secret1", "用户7001", "公司" + me);
		long now = System.currentTimeMillis();
		long customer = SERVER.addEntity(me, "Customer", map("name", "本月新客户L1"));
		SERVER.addEntity(me, "TodoWork", map("workContent", "回访本月新客户", "planTime", now, "customer", map("id", customer), "status", 0));
		SERVER.addEntity(me, "TodoWork", map("workContent", "寄送合同", "planTime", now, "status", 0));
		Activity portal = loginAs(me);
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_employee_work);
		MyWorkingActivity work = next(MyWorkingActivity.class);
		ListView summary = (ListView) work.findViewById(R.id.tableView);
		waitFor(() -> rows(summary) == 3);
		View month = row(summary, 0);
		// Row 0 is the month row. It should count exactly the one customer seeded above.
		assertEquals("1", ((android.widget.TextView) month.findViewById(R.id.customerCountLabel)).getText().toString());
		assertTrue(month.findViewById(R.id.timeLabel).performClick());
		// The time label opens a dialog, and cancelling it must leave the summary usable for the
		// clicks that follow.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick());

		assertTrue(month.findViewById(R.id.new_customer_layout).performClick());
		MyWorkingCustomerActivity customers = next(MyWorkingCustomerActivity.class);
		ListView cl = (ListView) customers.findViewById(R.id.listView);
		waitFor(() -> rows(cl) == 1);
		assertTrue(has(row(cl, 0), "本月新客户L1"));

		assertTrue(month.findViewById(R.id.arrow).performClick());
		MyWorkingWithTeamActivity team = next(MyWorkingWithTeamActivity.class);
		ListView tl = (ListView) team.findViewById(R.id.tableView);
		waitFor(() -> rows(tl) > 0);
		View user = null;
		for (int i = 0; i < rows(tl) && user == null; i++) if (row(tl, i).findViewById(R.id.todo_layout) != null) user = row(tl, i);
		assertTrue(user.findViewById(R.id.todo_layout).performClick());
		MyWorkingTodoActivity todos = next(MyWorkingTodoActivity.class);
		ListView dl = (ListView) todos.findViewById(R.id.listView);
		waitFor(() -> rows(dl) == 2);

		click(todos, R.id.common_view_right_btn);
		MyWorkingTodoSearchActivity search = next(MyWorkingTodoSearchActivity.class);
		type(search, R.id.searchEditText, "合同");
		ListView sl = (ListView) search.findViewById(R.id.listView);
		waitFor(() -> rows(sl) == 1);
		assertTrue(has(row(sl, 0), "寄送合同"));
		type(search, R.id.searchEditText, "没有这个");
		// A query that matches nothing must show the no-data view instead of an empty list.
		waitFor(() -> search.findViewById(R.id.search_nodate_view).getVisibility() == View.VISIBLE);
	}
}
