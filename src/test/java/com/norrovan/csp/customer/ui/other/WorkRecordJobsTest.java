package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkRecordJobsTest extends AppTestCase {

	private static Map<String, Object> serverRecord(String content) {
		for (Map<String, Object> e : SERVER.entities("WorkRecord")) if (String.valueOf(e.get("content")).contains(content)) return e;
		return null;
	}

	private static long seed(String mobile, String type, Object... kv) {
		Map<String, Object> e = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) e.put((String) kv[i], kv[i + 1]);
		return SERVER.addEntity(mobile, type, e);
	}

	/** Taps the row at this position of a list. */
	private static void clickRow(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	private static void returnTo(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createWorkRecordWithCustomerStatusPhotoTodoAndAt() throws Exception {
		String me = "13900001002";
		SERVER.addUser(me, "secret1", "用户1002", "公司" + me);
		SERVER.addUser("13900001003", "secret1", "同事王五", "公司" + me);
		seed(me, "Customer", "name", "客户G2");
		Activity portal = loginAs(me);
		org.robolectric.shadows.ShadowLog.stream = System.out; com.norrovan.core.utils.Log.setLoggable(true);
		click(portal, R.id.addButton);
		click(portal, R.id.addWorkRecordView);
		WorkRecordAddActivity add = next(WorkRecordAddActivity.class);

		click(add, R.id.workrecord_add_customer);
		Activity pick = next(SelectCustomerActivity.class);
		waitFor(() -> ((ListView) pick.findViewById(R.id.list)).getAdapter().getCount() > 2);
		clickRow(pick, R.id.list, 2);
		returnTo(add, pick);
		assertEquals("客户G2", text(add, R.id.workrecord_add_customer));

		click(add, R.id.workrecord_add_status);
		Activity status = next(SelectEnumActivity.class);
		clickRow(status, R.id.content_listview, 0);
		returnTo(add, status);

		click(add, R.id.workrecord_add_at);
		Activity at = next(SelectMemberActivity.class);
		waitFor(() -> ((ListView) at.findViewById(R.id.listView)).getAdapter().getCount() > 2);
		clickRow(at, R.id.listView, 1);
		returnTo(add, at);

		click(add, R.id.workrecord_add_todo);
		Activity todo = next(com.norrovan.csp.customer.ui.TodoNewActivity.class);
		type(todo, R.id.newTodoContent, "下周回访G2");
		click(todo, R.id.common_edit_right_btn);
		returnTo(add, todo);
		assertEquals("下周回访G2", text(add, R.id.todo_title));

		click(add, R.id.workrecord_add_pic);
		clickInDialog("拍照");
		Intent camera = shadowOf(add).peekNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();

		((android.widget.EditText) add.findViewById(R.id.workrecord_add_content)).append("拜访了客户G2");
		click(add, R.id.common_edit_right_btn);
		waitFor(() -> serverRecord("拜访了客户G2") != null && SERVER.entities("Attachment").size() > 0 && SERVER.entities("TodoWork").size() > 0);
		Map<String, Object> rec = serverRecord("拜访了客户G2");
		System.out.println(rec + "\n" + SERVER.entities("TodoWork") + "\n" + SERVER.entities("Attachment"));
	}
}
