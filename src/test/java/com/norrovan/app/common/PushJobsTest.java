/*
 * Drives push-message flows end to end against the stub server. A test logs a user in and, when it
 * needs the IM channel, calls startIm. A second Client then acts on the server, and the test waits
 * for the resulting notification, fires its content intent and checks which screen next() opens
 * and with what data. The im field links startIm to stopIm, which runs after every test. Payload
 * pushes skip the IM channel and are broadcast straight into the app through getui.
 */
package com.norrovan.app.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.WebViewActivity;
import com.norrovan.csp.customer.ui.other.PushMessageHistoryActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.service.MonitorService;
import com.norrovan.csp.customer.ui.NotificationReceiverActivity;
import com.norrovan.csp.customer.ui.SplashActivity;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.other.MessageJobsTest.Client;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends AppTestCase {
	/**
	 * Null until startIm runs in this test instance, which tells stopIm there is nothing to log
	 * out.
	 */
	ServiceController<XmppService> im;

	/** Brings up the IM channel as the app does: the portal starts MonitorService, which has XmppService log in. */
	void startIm() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent monitor;
		// Takes started-service intents off the queue until the one for MonitorService; any
		// intents before it are discarded.
		do monitor = shadowOf(app).getNextStartedService();
		while (!MonitorService.class.getName().equals(monitor.getComponent().getClassName()));
		// Robolectric does not run started services by itself, so the test creates MonitorService
		// by hand and passes the intent to onStartCommand.
		Robolectric.buildService(MonitorService.class, monitor).create().startCommand(0, 1);
		Intent login = shadowOf(app).getNextStartedService();
		// The intent is resolved through the package manager rather than read from getComponent,
		// so the check also holds when it names no class.
		assertEquals(XmppService.class.getName(), app.getPackageManager().resolveService(login, 0).serviceInfo.name);
		im = Robolectric.buildService(XmppService.class, login).create().startCommand(0, 1);
		// Returns only once the static login state reports success; waitFor fails the test after
		// about a minute.
		waitFor(() -> XmppService.mloginState == XmppService.STATE.LOGIN_OK);
	}

	/** Logs the IM channel out (ending its foreground watch) as the app does on logout. */
	@After
	public void stopIm() {
		if (im == null) return;
		im.get().logout();
		im.destroy();
	}

	/** Delivers a Getui payload message as the push SDK broadcasts it to the app. */
	public static void getui(String payload) throws Exception {
		Intent i = new Intent("com.igexin.sdk.action.norrovan");
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes("UTF-8"));
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// The broadcast is delivered on the main looper, so idling it runs the receiver before
		// this returns and callers can check the database at once.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void getuiPushIsKeptAndOpensHistory() throws Exception {
		loginAs("13900001771");
		getui("{\"command\":\"openUrl\",\"title\":\"新功能上线\",\"content\":\"看看吧\",\"url\":\"http://crm.example/new\"}");
		// This test sends only one push, so the first stored row is that push, and its raw data
		// must still carry the URL.
		assertTrue(Utils.getDbHelper().getPushHistoryDao().queryForAll().get(0).data.contains("http://crm.example/new"));
		// Firing the notification's pending intent must open the history screen, not the page
		// itself.
		notification("新功能上线").contentIntent.send();
		PushMessageHistoryActivity history = next(PushMessageHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listView);
		// The list fills in the background; a count above the header count means at least one real
		// row.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		// The first data row comes right after the headers, so its position equals the header
		// count; for example, with one header, position 1 is clicked.
		int row = list.getHeaderViewsCount();
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		WebViewActivity web = next(WebViewActivity.class);
		assertEquals("http://crm.example/new", web.getIntent().getStringExtra("page_url"));
	}

	@Test
	public void getuiPushForNewerVersionIsDropped() throws Exception {
		loginAs("13900001781");
		// The test expects a minVersion of 9.0 to be above the app's own version, and such a push
		// is neither stored nor notified.
		getui("{\"command\":\"openUrl\",\"title\":\"新版本功能\",\"minVersion\":\"9.0\"}");
		assertTrue(Utils.getDbHelper().getPushHistoryDao().queryForAll().isEmpty());
		assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	/** Waits for the notification with this title or text and returns it. */
	static Notification notification(String text) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the lambda hand its match out, because captured locals must be
		// effectively final.
		Notification[] found = new Notification[1];
		waitFor(() -> {
			// Matches on either the text or the title extra. String.valueOf turns a missing extra
			// into the string "null", so it never equals a real label. When several notifications
			// match, the last one in the list is kept.
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
						|| text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) found[0] = n;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void commentPushOpensRecord() throws Exception {
		// The commenter's organization string equals the one loginAs gives the user it creates, so
		// both carry the same organization name.
		SERVER.addUser("13900001711", "secret1", "王经理", "公司13900001712");
		loginAs("13900001712");
		startIm();
		Client boss = new Client("13900001711"), me = new Client("13900001712");
		// The user's own Client creates the work record; the returned map carries the server id
		// that the comment then points at.
		Map<?, ?> record = me.save("WorkRecord", "NEW", "{\"content\":\"拜访J4\",\"status\":\"1\"}");
		boss.save("Comment", "NEW", "{\"content\":\"好\",\"relateToID\":" + record.get("id") + ",\"relateToType\":\"WorkRecord\"}");
		notification("王经理评论了你的工作记录：好").contentIntent.send();
		RecordDetailActivity detail = next(RecordDetailActivity.class);
		long id = ((Number) record.get("id")).longValue();
		waitFor(() -> detail.getWorkRecordId() == id);
	}

	@Test
	public void recordMentionPushOpensRecord() throws Exception {
		SERVER.addUser("13900001731", "secret1", "王经理", "公司13900001731");
		SERVER.addUser("13900001732", "secret1", "小李", "公司13900001731");
		loginAs("13900001731");
		startIm();
		// The mention token in the content pairs a display name with the mentioned user's server
		// id.
		Map<?, ?> record = new Client("13900001732").save("WorkRecord", "NEW", "{\"content\":\"请 {@王经理," + userId("13900001731") + "} 跟进\"}");
		notification("小李在工作记录中@了你").contentIntent.send();
		RecordDetailActivity detail = next(RecordDetailActivity.class);
		waitFor(() -> detail.getWorkRecordId() == ((Number) record.get("id")).longValue());
	}

	@Test
	public void customerTransferBringsAppToFront() throws Exception {
		SERVER.addUser("13900001741", "secret1", "王经理", "公司13900001742");
		loginAs("13900001742");
		startIm();
		Client boss = new Client("13900001741");
		Map<?, ?> customer = boss.save("Customer", "NEW", "{\"name\":\"转移客户\"}");
		// Creating the customer and then setting its owner to the logged-in user's id is what
		// yields the transfer notification.
		boss.save("Customer", "UPDATE", "{\"id\":" + customer.get("id") + ",\"owner\":" + userId("13900001742") + "}");
		notification("王经理把客户转移客户转给了你").contentIntent.send();
		// This flow ends on the splash screen, so only the class of the next started intent is
		// checked, and no activity is built for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountStopInForegroundLogsOut() throws Exception {
		SERVER.addUser("13900001751", "secret1", "王经理", "公司13900001752");
		loginAs("13900001752");
		startIm();
		// Disables the logged-in user's account using the colleague's token; the app in the
		// foreground is expected to answer with a dialog.
		Client.call(new Client("13900001751").token, "/sysreluser/disable?userId=" + userId("13900001752"), "", false);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		press("确定");
		assertFalse(com.norrovan.app.Application.getInstance().isLoggedIn());
		assertNotNull(next());
	}

	@Test
	public void otherOrganizationShareSwitchesOrganization() throws Exception {
		SERVER.addUser("13900001761", "secret1", "王经理", "外企13900001762");
		loginAs("13900001762");
		// Registered again after login under the sharer's organization string, so the share comes
		// from an organization other than the session's.
		SERVER.addUser("13900001762", "secret1", "", "外企13900001762");
		startIm();
		Client boss = new Client("13900001761");
		Map<?, ?> customer = boss.save("Customer", "NEW", "{\"name\":\"外企客户\"}");
		Client.call(boss.token, "/customer/share", "{\"customerIds\":[" + customer.get("id") + "],\"sharedUserIds\":[" + userId("13900001762") + "]}", true);
		notification("王经理共享了客户外企客户给你").contentIntent.send();
		// The notification opens an intermediate screen; pressing its switch button leads on to
		// the portal.
		next(NotificationReceiverActivity.class);
		press("切换");
		NewPortalActivity portal = next(NewPortalActivity.class);
		assertEquals(boss.orgId, com.norrovan.app.Application.getAccountPreferences().getOrgId());
	}

	/**
	 * Looks up the server user id of a mobile number through a Client built for it.
	 */
	static String userId(String mobile) throws Exception {
		return new Client(mobile).userId;
	}

	/** Presses the button with this text in the dialog on screen. */
	static void press(String text) {
		// Searches the latest dialog's whole view tree. A text that is not found leaves b null,
		// and performClick then throws.
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue(b.performClick());
		// Idles the main looper so that the click's effects run before the caller goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search by exact text that returns the first match in child order, or null.
	 * Unlike findText, it ignores visibility.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
