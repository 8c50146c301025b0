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
		waitFor(() -> t.findViewById(R.id.todo_in_progress) != null && t.viewPager != null && t.viewPager.getAdapter() != null);
		return t;
	}

	private static Map<String, Object> todoOf(String content) throws Exception {
		final Map<String, Object>[] found = new Map[1];
		waitFor(() -> {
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
		click(form, R.id.tomorrow_btn);
		click(form, R.id.common_edit_right_btn);
		waitFor(form::isFinishing);
		return todoOf(content);
	}

	/** Lets the screens' background loads end before the app is torn down. */
	@After
	public void settle() throws Exception {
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
		assertEquals(((Number) todo.get("planTime")).longValue() - 30 * 60000L, alarm.getTriggerAtMs());
	}

	@Test
	public void emptyTodoIsNotSaved() throws Exception {
		TodoActivity list = todoList(loginAs("13900001602"));
		click(list, R.id.right_btn);
		TodoNewActivity form = next(TodoNewActivity.class);
		type(form, R.id.newTodoContent, "   ");
		click(form, R.id.common_edit_right_btn);
		assertEquals("待办内容不能为空", toast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void markTodoDoneInTheList() throws Exception {
		SERVER.addUser("13900001603", "secret1", "赵六", "待办公司1603");
		Map<String, Object> seed = new LinkedHashMap<>();
		seed.put("workContent", "下午回访老客户");
		seed.put("status", "TODO");
		seed.put("planTime", System.currentTimeMillis() + 3 * 3600000L);
		seed.put("remindType", 30);
		SERVER.addEntity("13900001603", "TodoWork", seed);
		TodoActivity list = todoList(loginAs("13900001603"));
		waitFor(() -> findText(list.getWindow().getDecorView(), "下午回访老客户") != null);
		View row = (View) findText(list.getWindow().getDecorView(), "下午回访老客户").getParent().getParent();
		assertTrue(((ViewGroup) row).getChildAt(0).performClick());
		waitFor(() -> "DONE".equals(todoOf("下午回访老客户").get("status")));
		click(list, R.id.todo_done);
		waitFor(() -> findText(list.getWindow().getDecorView(), "下午回访老客户") != null);
	}

	@Test
	public void reminderFiresAndSnoozes() throws Exception {
		Map<String, Object> todo = newTodo("13900001604", "提醒我打电话");
		ShadowAlarmManager am = alarms();
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		alarm.operation.send();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("提醒我打电话", n.extras.getString(Notification.EXTRA_TITLE));
		n.contentIntent.send();
		NotificationReceiverActivity r = next(NotificationReceiverActivity.class);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("提醒我打电话", ((android.widget.TextView) dialog.findViewById(R.id.remind_content)).getText().toString());
		assertTrue(dialog.findViewById(R.id.remind_later).performClick());
		assertTrue(r.isFinishing());
		assertEquals(1, am.getScheduledAlarms().size());
		assertEquals(alarm.getTriggerAtMs() + 5 * 60000L, am.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void reminderOpensTheTodo() throws Exception {
		newTodo("13900001605", "提醒后查看");
		alarms().peekNextScheduledAlarm().operation.send();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		next(NotificationReceiverActivity.class);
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
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(findText(pop, form.getString(R.string.edit_caption)).performClick());
		TodoTipsListActivity tips = next(TodoTipsListActivity.class);
		type(tips, R.id.newTodoTipEditText, "上门演示产品");
		click(tips, R.id.saveButton);
		// Saved on the server, then listed from its answer.
		waitFor(() -> findText(tips.getWindow().getDecorView(), "上门演示产品") != null);
	}

	@Test
	public void setContactReminderFrequency() throws Exception {
		Activity portal = loginAs("13900001607");
		click(portal, R.id.remindLayout);
		com.norrovan.csp.customer.ui.other.ContactReminderActivity reminders = next(com.norrovan.csp.customer.ui.other.ContactReminderActivity.class);
		click(reminders, R.id.common_edit_right_btn);
		com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity settings = next(com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity.class);
		click(settings, R.id.reminder_type);
		Activity pick = next(com.norrovan.csp.customer.ui.other.SelectReminderEnumActivity.class);
		clickRow(pick, "客户级别");
		shadowOf(settings).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("客户级别", text(settings, R.id.enum_label));
		click(settings, R.id.common_edit_right_btn);
		waitFor(settings::isFinishing);
		// The server now holds the setting: a fresh settings screen loads it back.
		com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity again = open(com.norrovan.csp.customer.ui.other.ContactReminderSettingActivity.class, null);
		waitFor(() -> "客户级别".equals(text(again, R.id.enum_label)));
	}
}
