/*
 * Checks the message list and push-history screens against the stub server, with other users
 * acting over plain HTTP through Client. One user signs in on the app, while records, comments and
 * shares are made as other users through the server's sync and share endpoints. The test then
 * opens the message list and checks which screen each notification row opens. Push payloads arrive
 * through PushJobsTest.getui and are checked in the team history list.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.app.common.PushJobsTest;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Payload;
import com.norrovan.csp.customer.ui.OnlineHelpActivity;
import com.norrovan.csp.customer.data.HistoryMessage.CommentMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CustomerShareMessageItem;
import com.norrovan.csp.customer.ui.main.MessageListActivity;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;

import org.junit.Test;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import static org.junit.Assert.*;

public class MessageJobsTest extends AppTestCase {

	/** Another user of the stub server: signs in over HTTP and calls its endpoints as the app would. */
	public static class Client {
		public final String token, userId, orgId;

		public Client(String mobile) throws Exception {
			// The password is sent as the lowercase hex MD5 of its UTF-8 bytes; %032x pads to 32
			// digits, so a digest starting with the byte 0x0a keeps its leading zero.
			String pwd = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("secret1".getBytes("UTF-8"))));
			// Login is a form-encoded post with no token, and the user map is read from body.user
			// in the JSON reply.
			Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) call(null, "/mobile/login", "account=" + mobile + "&pwd=" + pwd, false).get("body")).get("user");
			token = (String) user.get("access_token");
			userId = (String) user.get("userId");
			orgId = (String) user.get("orgId");
		}

		public Map<?, ?> save(String type, String op, String entity) throws Exception {
			// entity must already be JSON text, since it is spliced in as is, while type and op go
			// inside quotes unescaped. The reply's entity map holds the saved entity, including
			// its new id.
			return (Map<?, ?>) call(token, "/sync/syncSave", "{\"entityType\":\"" + type + "\",\"operationType\":\"" + op + "\",\"entity\":" + entity + "}", true).get("entity");
		}

		public static Map<?, ?> call(String token, String path, String body, boolean json) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", json ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded");
			// The Token header is sent only when a token is given, which is how login goes out
			// unauthenticated.
			if (token != null) c.setRequestProperty("Token", token);
			try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes("UTF-8")); }
			// The reply is parsed as a single JSON object; an error status makes getInputStream
			// throw IOException.
			return new ObjectMapper().readValue(c.getInputStream(), Map.class);
		}
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.message_list);
	}

	/** Taps the first row of the message list that holds an item of the given type. */
	static void tap(ListView l, Class<?> type) {
		for (int i = 0; i < l.getCount(); i++)
			if (type.isInstance(l.getItemAtPosition(i))) {
				// A null view is passed, so only the position and id reach the listener; positions
				// include header rows because getItemAtPosition counts them.
				l.performItemClick(null, i, l.getItemIdAtPosition(i));
				return;
			}
		fail("no " + type.getSimpleName());
	}

	@Test
	public void serverNotificationsOpenRecordAndCustomerList() throws Exception {
		SERVER.addUser("13900001701", "secret1", "王经理", "公司13900001702");
		Activity portal = loginAs("13900001702");
		Client boss = new Client("13900001701"), me = new Client("13900001702");
		// The signed-in user writes a record, and the other user comments on it and shares a new
		// customer with the signed-in user's id, which should give two notifications.
		Map<?, ?> record = me.save("WorkRecord", "NEW", "{\"content\":\"拜访J1\",\"status\":\"1\"}");
		boss.save("Comment", "NEW", "{\"content\":\"做得好\",\"relateToID\":" + record.get("id") + ",\"relateToType\":\"WorkRecord\"}");
		Map<?, ?> customer = boss.save("Customer", "NEW", "{\"name\":\"共享客户J1\"}");
		Client.call(boss.token, "/customer/share", "{\"customerIds\":[" + customer.get("id") + "],\"sharedUserIds\":[" + me.userId + "]}", true);

		click(portal, R.id.messageLayout);
		MessageListActivity messages = next(MessageListActivity.class);
		waitFor(() -> list(messages).getAdapter() != null && list(messages).getVisibility() == android.view.View.VISIBLE);
		tap(list(messages), CommentMessageItem.class);
		RecordDetailActivity detail = next(RecordDetailActivity.class);
		long id = ((Number) record.get("id")).longValue();
		// The record detail's id is waited for instead of read at once, and must equal the
		// commented record's id.
		waitFor(() -> detail.getWorkRecordId() == id);
		tap(list(messages), CustomerShareMessageItem.class);
		NewPortalActivity customers = next(NewPortalActivity.class);
		// A share notification opens the portal with the flag that switches to the customer tab.
		assertTrue(customers.getIntent().getBooleanExtra("switch_to_customer_fragment", false));
	}

	@Test
	public void noNotificationsShowsEmptyView() throws Exception {
		loginAs("13900001811");
		MessageListActivity messages = open(MessageListActivity.class, null);
		waitFor(() -> toast() != null);
		// With no notifications, the screen shows the empty-data string as a toast and makes its
		// empty view visible.
		assertEquals(messages.getString(R.string.get_data_empty), toast());
		assertEquals(android.view.View.VISIBLE, messages.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void teamHistoryRunsCardCommands() throws Exception {
		Activity portal = loginAs("13900001791");
		PushJobsTest.getui("{\"command\":\"openAddRecord\",\"title\":\"写一条记录\"}");
		click(portal, R.id.customerTeamLayout);
		ListView list = (ListView) next(PushMessageHistoryActivity.class).findViewById(R.id.listView);
		// The test waits until a row exists beyond the headers.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		// Adapter position 0 is built and clicked directly, and that click opens
		// OnlineHelpActivity.
		assertTrue(list.getAdapter().getView(0, null, list).performClick());
		next(OnlineHelpActivity.class);
		int row = list.getHeaderViewsCount();
		// The first pushed row, right after the headers, carries the openAddRecord command and
		// starts WorkRecordAddActivity.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		next(WorkRecordAddActivity.class);
	}

	@Test
	public void teamHistoryRefusesWhatMemberMayNotDo() throws Exception {
		SERVER.addUser("13900001801", "secret1", "王经理", "公司13900001802");
		loginAs("13900001802");
		PushJobsTest.getui("{\"command\":\"openCheckInSetting\",\"title\":\"设置签到\"}");
		PushMessageHistoryActivity history = open(PushMessageHistoryActivity.class, null);
		ListView list = (ListView) history.findViewById(R.id.listView);
		waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		// This user is refused the check-in settings command, with a toast instead of a new
		// screen.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("只有管理员才可以设置哦！", toast());
		// A payload with no command is pushed; every row whose Payload command is null is clicked,
		// and the last toast is checked.
		PushJobsTest.getui("{\"title\":\"无命令\"}");
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			if (((Payload) list.getItemAtPosition(i)).command == null) list.performItemClick(null, i, 0);
		assertEquals("数据格式错误", toast());
	}
}
