package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TodoJobsTest extends AppTestCase {

	private static TodoActivity todoList(Activity portal) throws Exception {
		click(portal, R.id.todoLayout);
		TodoActivity t = next(TodoActivity.class);
		// The list is ready once the in-progress view exists and its ViewPager has an adapter,
		// both of which appear after the screen's load.
		waitFor(() -> t.findViewById(R.id.todo_in_progress) != null && t.viewPager != null && t.viewPager.getAdapter() != null);
		return t;
	}

	private static Map<String, Object> todoOf(String content) throws Exception {
		// A one-element array lets the polling lambda hand back what it found.
		final Map<String, Object>[] found = new Map[1];
		waitFor(() -> {
			// Every entity is scanned on each poll; if several share the content, the last one
			// listed wins.
			for (Map<String, Object> e : SERVER.entities("TodoWork")) if (content.equals(e.get("workContent"))) found[0] = e;
			return found[0] != null;
		});
		return found[0];
	}

	/** Creates a todo for tomorrow through the list's "+" and the new-todo form. */
	private static Map<String, Object> newTodo(String mobile, String content) throws Exception {
		TodoActivity list = todoList(loginAs(mobile));
		click(list, R.id.right_btn);
		TodoNewActivity form = next(TodoNewActivity.class);
		type(form, R.id.newTodoContent, content);
		// Picks tomorrow as the plan date before saving.
		click(form, R.id.tomorrow_btn);
		click(form, R.id.common_edit_right_btn);
		// The form closes only after a save; the server entity is then polled by its content.
		waitFor(form::isFinishing);
		return todoOf(content);
	}

	/** Lets the screens' background loads end before the app is torn down. */
	@After
	public void settle() throws Exception {
		// Twenty rounds of idling the main looper with 25 ms sleeps give background threads about
		// half a second to post their results and have them run.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private static ShadowAlarmManager alarms() throws Exception {
		ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		waitFor(() -> am.peekNextScheduledAlarm() != null);
		return am;
	}

	@Test
	public void createTodoWithReminder() throws Exception {
		Map<String, Object> todo = newTodo("13900001601", "明天给客户发报价");
		assertEquals(30, ((Number) todo.get("remindType")).intValue());
		assertEquals("TODO", todo.get("status"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The alarm fires remindType minutes before planTime: a 10:00 plan triggers at 9:30, which
		// is 30 × 60000 ms earlier.
		assertEquals(((Number) todo.get("planTime")).longValue() - 30 * 60000L, alarm.getTriggerAtMs());
	}

	@Test
	public void emptyTodoIsNotSaved() throws Exception {
		TodoActivity list = todoList(loginAs("13900001602"));
		click(list, R.id.right_btn);
		TodoNewActivity form = next(TodoNewActivity.class);
		// Content of only spaces counts as empty.
		type(form, R.id.newTodoContent, "   ");
		click(form, R.id.common_edit_right_btn);
		assertEquals("待办内容不能为空", toast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void markTodoDoneInTheList() throws Exception {
		TodoActivity list = seededList("13900001603", "下午回访老客户");
		// The row is two levels above the text view, and its first child is the done toggle.
		View row = (View) findText(list.getWindow().getDecorView(), "下午回访老客户").getParent().getParent();
		assertTrue(((ViewGroup) row).getChildAt(0).performClick());
		waitFor(() -> "DONE".equals(todoOf("下午回访老客户").get("status")));
		click(list, R.id.todo_done);
		waitFor(() -> findText(list.getWindow().getDecorView(), "下午回访老客户") != null);
	}

	@Test
	public void reminderFiresAndSnoozes() throws Exception {
		newTodo("13900001604", "提醒我打电话");
		ShadowAlarmManager am = alarms();
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		NotificationReceiverActivity r = reminderFires("提醒我打电话");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A height above zero shows the snooze button takes up space in the laid-out dialog.
		assertTrue(layOut(dialog).findViewById(R.id.remind_later).getHeight() > 0);
		assertEquals("提醒我打电话", ((android.widget.TextView) dialog.findViewById(R.id.remind_content)).getText().toString());
		assertTrue(dialog.findViewById(R.id.remind_later).performClick());
		assertTrue(r.isFinishing());
		// Snoozing replaces the alarm rather than adding one: there is still one alarm, now 5
		// minutes (5 × 60000 ms) after the first trigger.
		assertEquals(1, am.getScheduledAlarms().size());
		assertEquals(alarm.getTriggerAtMs() + 5 * 60000L, am.peekNextScheduledAlarm().getTriggerAtMs());
	}

	/** The todo's alarm goes off; a tap on its notification opens the reminder screen. */
	private static NotificationReceiverActivity reminderFires(String content) throws Exception {
		// Fires the alarm by sending its PendingIntent directly instead of waiting for the trigger
		// time.
		alarms().peekNextScheduledAlarm().operation.send();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted for the fired reminder.
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(content, n.extras.getString(Notification.EXTRA_TITLE));
		// Sends the notification's content intent, as a tap on it would.
		n.contentIntent.send();
		return next(NotificationReceiverActivity.class);
	}

	@Test
	public void reminderIsCancelled() throws Exception {
		newTodo("13900001611", "不用再提醒");
		NotificationReceiverActivity r = reminderFires("不用再提醒");
		assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.cancel_remind).performClick());
		assertTrue(r.isFinishing());
		// Cancelling leaves no alarm at all.
		assertTrue(shadowOf((AlarmManager) r.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void reminderOpensTheTodo() throws Exception {
		newTodo("13900001605", "提醒后查看");
		reminderFires("提醒后查看");
		assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.remind_view).performClick());
		TodoEditActivity edit = next(TodoEditActivity.class);
		assertEquals("提醒后查看", text(edit, R.id.newTodoContent));
	}
	@Test
	public void addQuickPhraseFromTheForm() throws Exception {
		TodoActivity list = todoList(loginAs("13900001606"));
		click(list, R.id.right_btn);
		TodoNewActivity form = next(TodoNewActivity.class);
		click(form, R.id.add_content);
		// Gives the popup 200 ms of main-looper time to appear.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(findText(pop, form.getString(R.string.edit_caption)).performClick());
		TodoTipsListActivity tips = next(TodoTipsListActivity.class);
		type(tips, R.id.newTodoTipEditText, "上门演示产品");
		click(tips, R.id.saveButton);
		// Saved on the server, then listed from its answer; a tap on it puts it into the todo.
		View rows = tips.findViewById(R.id.todoTipsListView);
		waitFor(() -> findText(rows, "上门演示产品") != null);
		tap(findText(rows, "上门演示产品"));
		assertTrue(tips.isFinishing());
		// The finished phrase screen's result code and intent are handed to the form by hand,
		// which then fills in the content.
		shadowOf(form).receiveResult(tips.getIntent(), shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
		assertEquals("上门演示产品", text(form, R.id.newTodoContent));
		click(form, R.id.common_edit_right_btn);
		assertEquals("TODO", todoOf("上门演示产品").get("status"));
	}

	/** A finger's tap (down, then up) on this view, through its window. */
	private static void tap(View v) {
		int[] at = new int[2];
		// Window coordinates match the root view that receives the events.
		v.getLocationInWindow(at);
		// Aims at the centre of the view: at (0, 100) with size 200 × 60, the tap lands on (100,
		// 130).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down at the same point with no move in between, so it reads as a
		// tap rather than a drag.
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the tap posted to the main looper, such as the click handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static java.util.List<String> phrases(String mobile) {
		java.util.List<Map<String, Object>> l = SERVER.tips(mobile);
		// The server's order is given by sortBy ascending, so the names come back in the list's
		// order.
		l.sort(java.util.Comparator.comparingLong(t -> ((Number) t.get("sortBy")).longValue()));
		java.util.List<String> names = new java.util.ArrayList<>();
		for (Map<String, Object> t : l) names.add((String) t.get("todoTips"));
		return names;
	}

	@Test
	public void editDeleteAndReorderQuickPhrases() throws Exception {
		loginAs("13900001610");
		TodoTipsListActivity tips = open(TodoTipsListActivity.class, null);
		View root = tips.findViewById(R.id.todoTipsListView);
		for (String p : new String[]{"电话回访", "寄样品", "发合同"}) {
			type(tips, R.id.newTodoTipEditText, p);
			click(tips, R.id.saveButton);
			// Each save round-trips to the server before the next phrase is typed.
			waitFor(() -> findText(root, p) != null);
		}
		// The edit button sits in the row three levels above the phrase's text view.
		assertTrue(((View) findText(root, "寄样品").getParent().getParent().getParent()).findViewById(R.id.editButton).performClick());
		TodoTipEditActivity edit = next(TodoTipEditActivity.class);
		type(edit, R.id.todoTipEditText, "寄样品和目录");
		click(edit, R.id.common_edit_right_btn);
		waitFor(edit::isFinishing);
		// The editor's result is passed back by hand so the list reloads the changed phrase.
		shadowOf(tips).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> findText(root, "寄样品和目录") != null);
		// The edited phrase keeps its place.
		assertEquals(java.util.Arrays.asList("电话回访", "寄样品和目录", "发合同"), phrases("13900001610"));

		assertTrue(((View) findText(root, "电话回访").getParent().getParent().getParent()).findViewById(R.id.deleteButton).performClick());
		waitFor(() -> findText(root, "电话回访") == null);
		assertEquals(java.util.Arrays.asList("寄样品和目录", "发合同"), phrases("13900001610"));

		// Dragging the first phrase below the second.
		((com.mobeta.android.dslv.DragSortListView) tips.findViewById(R.id.todoTipsListView)).moveItem(0, 1);
		// The move reaches the server asynchronously and reorders sortBy.
		waitFor(() -> phrases("13900001610").equals(java.util.Arrays.asList("发合同", "寄样品和目录")));
	}

	/** A level-A customer whose one work record was made this many days ago. */
	private static void contactedDaysAgo(String mobile, String name, int days) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("name", name);
		c.put("level", "1");
		Map<String, Object> w = new LinkedHashMap<>();
		// The value addEntity returns links the work record to the new customer.
		w.put("customer", SERVER.addEntity(mobile, "Customer", c));
		w.put("content", "拜访" + name);
		// Uses days × 86400000 ms per day in long arithmetic: 40 days puts contactTime
		// 3,456,000,000 ms back, beyond int range.
		w.put("contactTime", System.currentTimeMillis() - days * 86400000L);
		SERVER.addEntity(mobile, "WorkRecord", w);
	}

	@Test
	public void setContactReminderFrequencyThenListOverdueCustomers() throws Exception {
		SERVER.addUser("13900001607", "secret1", "孙八", "提醒公司1607");
		contactedDaysAgo("13900001607", "久未联系客户", 40);
		contactedDaysAgo("13900001607", "刚联系客户", 2);
		Activity portal = loginAs("13900001607");
		click(portal, R.id.remindLayout);
		com.norrovan.csp.customer.ui.other.ContactReminderActivity reminders = next(com.norrovan.csp.customer.ui.other.ContactReminderActivity.class);
		click(reminders, R.id.common_edit_right_btn);
		com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity settings = next(com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity.class);
		click(settings, R.id.reminder_type);
		Activity pick = next(com.norrovan.csp.customer.ui.other.SelectReminderEnumActivity.class);
		clickRow(pick, "客户级别");
		// The picker's result is handed back by hand, which fills in the label.
		shadowOf(settings).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("客户级别", text(settings, R.id.enum_label));
		click(settings, R.id.common_edit_right_btn);
		waitFor(settings::isFinishing);
		// Every level is due after the default 30 days: only the customer last met 40 days ago is listed.
		shadowOf(reminders).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		waitFor(() -> findText(reminders.getWindow().getDecorView(), "久未联系客户") != null);
		assertEquals(null, findText(reminders.getWindow().getDecorView(), "刚联系客户"));
		type(reminders, R.id.search_contact, "没有这个客户");
		// A search that matches no customer shows the filter error text in the empty view.
		waitFor(() -> reminders.getString(R.string.filter_error_message).equals(text(reminders, R.id.list_empty_text_view)));
		// The server now holds the setting: a fresh settings screen loads it back.
		com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity again = open(com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity.class, null);
		waitFor(() -> "客户级别".equals(text(again, R.id.enum_label)));
	}

	@Test
	public void savingTheContactReminderAgainKeepsItActive() throws Exception {
		click(loginAs("13900001612"), R.id.remindLayout);
		Activity reminders = next(com.norrovan.csp.customer.ui.other.ContactReminderActivity.class);
		click(reminders, R.id.common_edit_right_btn);
		Activity settings = next(com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity.class);
		click(settings, R.id.reminder_type);
		Activity pick = next(com.norrovan.csp.customer.ui.other.SelectReminderEnumActivity.class);
		clickRow(pick, "客户级别");
		shadowOf(settings).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		click(settings, R.id.common_edit_right_btn);
		waitFor(settings::isFinishing);
		// Opened again, the saved setting is shown and saved once more as it is.
		click(reminders, R.id.common_edit_right_btn);
		Activity again = next(com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity.class);
		assertEquals("客户级别", text(again, R.id.enum_label));
		click(again, R.id.common_edit_right_btn);
		waitFor(again::isFinishing);
		// The server still holds every level as active.
		java.net.URLConnection c = new java.net.URL(SERVER.url() + "/norrovan/customer/services/1.0/appext/VContactRemindSet/query?modifyTime=0").openConnection();
		c.setRequestProperty("Token", com.norrovan.app.Application.getAccountPreferences().getAccessToken());
		Map<?, ?> set = (Map<?, ?>) new com.fasterxml.jackson.databind.ObjectMapper().readValue(c.getInputStream(), Map.class).get("resultObj");
		// Four levels are expected and each must have isActive true; the message names the level
		// that fails.
		assertEquals(4, ((java.util.List<?>) set.get("values")).size());
		for (Object level : (java.util.List<?>) set.get("values")) assertEquals(level.toString(), true, ((Map<?, ?>) level).get("isActive"));
	}

	/** A todo for later today on the server, then the user's todo list showing it. */
	private static TodoActivity seededList(String mobile, String content) throws Exception {
		// For an 11-digit mobile, substring(7) keeps the last four digits for the display name.
		SERVER.addUser(mobile, "secret1", "用户" + mobile.substring(7), "待办公司" + mobile);
		Map<String, Object> seed = new LinkedHashMap<>();
		seed.put("workContent", content);
		seed.put("status", "TODO");
		// The plan time is three hours ahead (3 × 3600000 ms), with a 30-minute reminder.
		seed.put("planTime", System.currentTimeMillis() + 3 * 3600000L);
		seed.put("remindType", 30);
		SERVER.addEntity(mobile, "TodoWork", seed);
		TodoActivity list = todoList(loginAs(mobile));
		waitFor(() -> findText(list.getWindow().getDecorView(), content) != null);
		return list;
	}

	/** Swipes the row showing this text to the left, as a finger does, then taps the menu button with this label. */
	private static void swipeMenu(Activity a, String row, String button) {
		View v = findText(a.getWindow().getDecorView(), row);
		while (!(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
		// Climbs to the row view that is a direct child of the ListView.
		android.widget.ListView list = (android.widget.ListView) v.getParent();
		// The swipe starts 5 pixels inside the right edge, at the row's vertical middle.
		float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 5;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves left in 40-pixel steps starting at 20 while still inside the start x: with x at
		// 475, the points run 455, 415 and so on down to 15, then the finger lifts at x 0 after
		// 400 ms.
		for (int dx = 20; dx < x; dx += 40)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + dx, android.view.MotionEvent.ACTION_MOVE, x - dx, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, 0, y, 0));
		// Gives the menu 500 ms of main-looper time to open.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// The button is looked up by its label only inside this row.
		assertTrue(findText(v, button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changeATodosDateFromTheList() throws Exception {
		TodoActivity list = seededList("13900001608", "改期拜访");
		// Keeps the plan time from before the change, to compare year, hour and minute.
		long before = ((Number) todoOf("改期拜访").get("planTime")).longValue();
		swipeMenu(list, "改期拜访", list.getString(R.string.modify_todo_text));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		com.norrovan.csp.customer.view.WheelView year = (com.norrovan.csp.customer.view.WheelView) dialog.findViewById(R.id.year);
		// Turns the year wheel one year ahead.
		year.setCurrentItem(year.getCurrentItem() + 1);
		assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
		java.util.Calendar was = java.util.Calendar.getInstance(), now = java.util.Calendar.getInstance();
		was.setTimeInMillis(before);
		waitFor(() -> {
			now.setTimeInMillis(((Number) todoOf("改期拜访").get("planTime")).longValue());
			return now.get(java.util.Calendar.YEAR) == was.get(java.util.Calendar.YEAR) + 1;
		});
		// Only the year moves; hour and minute stay as seeded.
		assertEquals(was.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(was.get(java.util.Calendar.MINUTE), now.get(java.util.Calendar.MINUTE));
		// A date past this month is reminded a day ahead, and the alarm moves with it.
		assertEquals(1440, ((Number) todoOf("改期拜访").get("remindType")).intValue());
		ShadowAlarmManager am = alarms();
		assertEquals(1, am.getScheduledAlarms().size());
		// The trigger is the new plan time cut to whole minutes, minus 1440 minutes: a plan at
		// 14:37:25 gives 14:37:00 the day before.
		assertEquals(now.getTimeInMillis() / 60000 * 60000 - 1440 * 60000L, am.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void makeAWorkRecordFromATodo() throws Exception {
		TodoActivity list = seededList("13900001609", "上门签合同");
		swipeMenu(list, "上门签合同", list.getString(R.string.generate_record_by_todo));
		com.norrovan.csp.customer.ui.other.WorkRecordAddActivity add = next(com.norrovan.csp.customer.ui.other.WorkRecordAddActivity.class);
		assertTrue(text(add, R.id.workrecord_add_content).contains("上门签合同"));
		waitFor(() -> "DONE".equals(todoOf("上门签合同").get("status")));
		type(add, R.id.workrecord_add_content, text(add, R.id.workrecord_add_content) + "已签");
		click(add, R.id.common_edit_right_btn);
		waitFor(() -> SERVER.entities("WorkRecord").stream().anyMatch(e -> String.valueOf(e.get("content")).endsWith("上门签合同\",已签")));
	}
}
