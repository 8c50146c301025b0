package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.location.LocationPoiActivity;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.utils.AudioPlayTool;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;
import com.amap.api.location.LocationManagerProxy;

import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkRecordJobsTest extends AppTestCase {

	private static Map<String, Object> serverRecord(String content) {
		// Linear scan that returns the first WorkRecord whose content contains the text, or null
		// when none does, which deleteRecord waits for. Null content becomes "null" through
		// String.valueOf.
		for (Map<String, Object> e : SERVER.entities("WorkRecord")) if (String.valueOf(e.get("content")).contains(content)) return e;
		return null;
	}

	/**
	 * Reads alternating key and value arguments, e.g. ("name", "客户G2") gives {name=客户G2}, and adds
	 * the entity on the server as owned by this mobile; returns the id the stub assigns. An odd
	 * count throws ArrayIndexOutOfBoundsException, and a non-String key fails the cast.
	 */
	private static long seed(String mobile, String type, Object... kv) {
		Map<String, Object> e = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) e.put((String) kv[i], kv[i + 1]);
		return SERVER.addEntity(mobile, type, e);
	}

	/** Taps the row at this position of a list. */
	private static void clickRow(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		// Passes the adapter's own item id so that listeners reading the id see the real one;
		// idling then runs whatever the click posted to the main looper.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	private static void returnTo(Activity caller, Activity child) {
		// The child must have finished, or its result code and intent would not be final.
		assertTrue(child.isFinishing());
		// Takes the intent the caller started for a result, so the result is delivered against
		// that request.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a photo through the screen's camera button; the test plays the camera, writing the picture where asked. */
	private static void takePhoto(Activity add) throws Exception {
		click(add, R.id.workrecord_add_pic);
		clickInDialog("拍照");
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The camera intent's EXTRA_OUTPUT uri is where the screen expects the picture, so the
		// test writes a 40×30 JPEG at quality 90 to that path.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent is empty, because a camera given EXTRA_OUTPUT delivers the picture
		// through the file.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WorkRecordAddActivity addFromPortal(Activity portal) throws Exception {
		// After the add button, the work-record entry is clicked in the same portal, which then
		// opens the editor.
		click(portal, R.id.addButton);
		click(portal, R.id.addWorkRecordView);
		return next(WorkRecordAddActivity.class);
	}

	@Test
	public void createWorkRecordWithCustomerStatusPhotoTodoAndAt() throws Exception {
		String me = "13900001002";
		SERVER.addUser(me, "secret1", "用户1002", "公司" + me);
		long colleague = SERVER.addUser("13900001003", "secret1", "同事王五", "公司" + me);
		long g2 = seed(me, "Customer", "name", "客户G2");
		Activity portal = loginAs(me);
		WorkRecordAddActivity add = addFromPortal(portal);

		click(add, R.id.workrecord_add_customer);
		Activity pick = next(SelectCustomerActivity.class);
		// Waits for more than three rows so that row 2 exists; the text check after returning
		// confirms that row 2 is the seeded customer.
		waitFor(() -> ((ListView) pick.findViewById(R.id.list)).getAdapter().getCount() > 3);
		clickRow(pick, R.id.list, 2);
		returnTo(add, pick);
		assertEquals("客户G2", text(add, R.id.workrecord_add_customer));

		click(add, R.id.workrecord_add_status);
		Activity status = next(SelectEnumActivity.class);
		clickRow(status, R.id.content_listview, 0);
		returnTo(add, status);

		click(add, R.id.workrecord_add_at);
		Activity at = next(SelectMemberActivity.class);
		// Row 1 must be the colleague, whose mention is checked in the saved content below.
		waitFor(() -> ((ListView) at.findViewById(R.id.listView)).getAdapter().getCount() > 2);
		clickRow(at, R.id.listView, 1);
		returnTo(add, at);

		click(add, R.id.workrecord_add_todo);
		Activity todo = next(com.norrovan.csp.customer.ui.TodoNewActivity.class);
		type(todo, R.id.newTodoContent, "下周回访G2");
		click(todo, R.id.common_edit_right_btn);
		returnTo(add, todo);
		assertEquals("下周回访G2", text(add, R.id.todo_title));

		takePhoto(add);

		// The geocoder that LocationManagerProxy gives this screen is shadowed to return one fixed
		// address. A GPS fix at the same coordinates is then simulated after granting fine
		// location, so the place screen has a result to list.
		Address place = new Address(Locale.CHINA);
		place.setFeatureName("环球金融中心");
		place.setAddressLine(0, "上海市浦东新区世纪大道100号");
		place.setLatitude(31.2345);
		place.setLongitude(121.5055);
		shadowOf(LocationManagerProxy.geocoder(add)).setFromLocation(Arrays.asList(place));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2345);
		fix.setLongitude(121.5055);
		shadowOf(add.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) add.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		click(add, R.id.workrecord_add_location);
		Activity poi = next(LocationPoiActivity.class);
		waitFor(() -> ((ListView) poi.findViewById(R.id.lv_location_poi)).getCount() > 0);
		clickRow(poi, R.id.lv_location_poi, 0);
		returnTo(add, poi);
		click(add, R.id.durationTimeView);
		clickInDialog("2小时");
		assertEquals("2小时", text(add, R.id.durationTimeEdit));

		((android.widget.EditText) add.findViewById(R.id.workrecord_add_content)).append("拜访了客户G2");
		click(add, R.id.common_edit_right_btn);
		waitFor(() -> serverRecord("拜访了客户G2") != null && SERVER.entities("Attachment").size() > 0 && SERVER.entities("TodoWork").size() > 0);
		Map<String, Object> rec = serverRecord("拜访了客户G2");
		// The mention is stored in the content as {@name,id} followed by a space and the typed
		// text; with colleague id 7 the content would begin "{@同事王五,7} ".
		assertEquals("{@同事王五," + colleague + "} 拜访了客户G2", rec.get("content"));
		// Status "1" is what choosing row 0 of the status list must store.
		assertEquals("1", rec.get("status"));
		assertTrue(String.valueOf(rec.get("address")).startsWith("上海市浦东新区世纪大道100号"));
		// Exactly one attachment, the photo taken above, points at the record's id.
		assertEquals(1, SERVER.entities("Attachment").stream().filter(a -> rec.get("id").equals(a.get("relateToID"))).count());
		assertTrue(SERVER.entities("TodoWork").stream().anyMatch(t -> "下周回访G2".equals(t.get("workContent")) && String.valueOf(rec.get("id")).equals(String.valueOf(t.get("workRecord")))));
		// Uploaded, the todo keeps its customer.
		waitFor(() -> SERVER.entities("TodoWork").stream().map(t -> com.norrovan.csp.customer.utils.Utils.getDataManager().findTodoById(((Number) t.get("id")).longValue())).allMatch(l -> l != null && l.customer == g2));
	}

	/** Whether a shown text view under the screen's root contains this text. */
	private static boolean shows(Activity a, String part) {
		return find(a.getWindow().getDecorView(), part, true);
	}

	/**
	 * Searches depth-first for a TextView containing the text. With shown set to true, views not
	 * currently shown are skipped; with false, a row built off-screen can still be searched.
	 */
	private static boolean find(android.view.View v, String part, boolean shown) {
		if (v instanceof android.widget.TextView && (!shown || v.isShown()) && ((android.widget.TextView) v).getText().toString().contains(part)) return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (find(((android.view.ViewGroup) v).getChildAt(i), part, shown)) return true;
		return false;
	}

	/** A colleague's record on the server, with a comment of its own, before this user logs in; returns its id. */
	private static long recordWithComment(String me, String colleague, String content) {
		// Names come from the part of the mobile after index 7. For example, 13900001132 gives
		// 同事1132, which replyToComment expects in the reply hint. Both users get the same
		// organisation string.
		SERVER.addUser(me, "secret1", "用户" + me.substring(7), "公司" + me);
		SERVER.addUser(colleague, "secret1", "同事" + colleague.substring(7), "公司" + me);
		long customer = seed(me, "Customer", "name", "客户" + content);
		// The record belongs to the colleague but names a customer seeded for me, with the current
		// time as its contact time.
		long id = seed(colleague, "WorkRecord", "content", content, "customer", customer, "contactTime", System.currentTimeMillis());
		// The comment is tied to the record by relateToType and relateToID. Its content is the
		// record content prefixed with 同事的评论, which the tests search for.
		seed(colleague, "Comment", "content", "同事的评论" + content, "relateToType", "WorkRecord", "relateToID", id, "commentTime", System.currentTimeMillis());
		return id;
	}

	private static RecordDetailActivity detail(long id) {
		Intent intent = new Intent();
		// The detail screen is opened directly through the WorkRecordId extra, skipping the list.
		intent.putExtra("WorkRecordId", id);
		return open(RecordDetailActivity.class, intent);
	}

	/** The user's record with this content, opened for editing from its detail screen. */
	private static WorkRecordAddActivity editSeeded(String me, String content) throws Exception {
		SERVER.addUser(me, "secret1", "用户" + me.substring(7), "公司" + me);
		long id = seed(me, "WorkRecord", "content", content, "contactTime", System.currentTimeMillis());
		loginAs(me);
		// The first editView opens an action dialog, and the entry with the same id inside that
		// dialog starts the editor.
		click(detail(id), R.id.editView);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editView).performClick());
		WorkRecordAddActivity edit = next(WorkRecordAddActivity.class);
		// The editor must come prefilled with the seeded content.
		assertEquals(content, text(edit, R.id.workrecord_add_content));
		return edit;
	}

	@Test
	public void listWorkRecords() throws Exception {
		recordWithComment("13900001011", "13900001012", "列表记录G1");
		Activity portal = loginAs("13900001011");
		click(portal, R.id.recordRadioButton);
		ListView list = (ListView) portal.findViewById(R.id.workrecord_listview);
		// Waits for at least three rows before building row 1. That row is built fresh with a null
		// convertView and is not attached, so find runs with shown set to false.
		waitFor(() -> list.getAdapter().getCount() > 2);
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertTrue(find(row, "列表记录G1", false));
		assertTrue(find(row, "同事的评论列表记录G1", false));
		// From the list: comment through the row's icon; the list lays out again with the comment.
		assertTrue(row.findViewById(R.id.comment_image).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog bar = ShadowDialog.getLatestDialog();
		((android.widget.EditText) bar.findViewById(R.id.toolbar_center)).setText("列表评论G4");
		assertTrue(bar.findViewById(R.id.toolbar_right).performClick());
		// Row 1 is built again on each poll, because the row built earlier does not change when
		// the list lays out again.
		waitFor(() -> find(list.getAdapter().getView(1, null, list), "列表评论G4", false));
	}

	@Test
	public void viewRecordWithComments() throws Exception {
		long id = recordWithComment("13900001021", "13900001022", "详情记录G3");
		loginAs("13900001021");
		RecordDetailActivity d = detail(id);
		assertTrue(shows(d, "详情记录G3"));
		assertEquals("客户详情记录G3", text(d, R.id.customer_name));
		// The seeded comment only has to appear eventually, so it is polled instead of being
		// asserted at once.
		waitFor(() -> shows(d, "同事的评论详情记录G3"));
	}

	@Test
	public void commentOnRecord() throws Exception {
		long id = recordWithComment("13900001031", "13900001032", "评论记录G4");
		loginAs("13900001031");
		RecordDetailActivity d = detail(id);
		click(d, R.id.comment_image);
		// The comment bar is a dialog: toolbar_center is its text field and toolbar_right sends.
		android.app.Dialog bar = ShadowDialog.getLatestDialog();
		((android.widget.EditText) bar.findViewById(R.id.toolbar_center)).setText("我的评论G4");
		assertTrue(bar.findViewById(R.id.toolbar_right).performClick());
		// The comment must be stored on the server against this record's id and must then show on
		// the screen.
		waitFor(() -> SERVER.entities("Comment").stream().anyMatch(c -> "我的评论G4".equals(c.get("content")) && ((Number) c.get("relateToID")).longValue() == id));
		waitFor(() -> shows(d, "我的评论G4"));
	}

	/** My comments on this record on the server. */
	private static java.util.List<Map<String, Object>> myComments(long record, String colleagueSays) {
		// Leaves out the seeded comment by its exact content. relateToID is read as a Number, so
		// Integer and Long ids compare alike.
		java.util.List<Map<String, Object>> l = new java.util.ArrayList<>();
		for (Map<String, Object> c : SERVER.entities("Comment"))
			if (((Number) c.get("relateToID")).longValue() == record && !colleagueSays.equals(c.get("content"))) l.add(c);
		return l;
	}

	@Test
	public void voiceCommentOnRecord() throws Exception {
		long id = recordWithComment("13900001111", "13900001112", "语音记录G4");
		loginAs("13900001111");
		RecordDetailActivity d = detail(id);
		click(d, R.id.comment_image);
		android.app.Dialog bar = ShadowDialog.getLatestDialog();
		// voice_toolbar_left switches the bar to voice input, which exposes the press-to-talk
		// button.
		assertTrue(bar.findViewById(R.id.voice_toolbar_left).performClick());
		android.view.View talk = bar.findViewById(R.id.record_audio_btn);
		// The test plays the microphone: 8 kHz samples, delivered at their real pace.
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				// Sleeping n/8 ms makes n samples take as long as they would at 8 samples per
				// millisecond; for example, 1600 samples take 200 ms.
				try { Thread.sleep(n / 8); } catch (InterruptedException e) { }
				for (int i = 0; i < n; i++) a[off + i] = (short) (i * 997);
				return n;
			}
		});
		try {
			long t = android.os.SystemClock.uptimeMillis();
			// Press and release are sent 2500 ms apart with the same down time t, and runFor lets
			// the recording run in between.
			talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
			runFor(2500);
			talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
			// Passes once exactly one comment of mine exists and an attachment, the voice file,
			// points at it.
			waitFor(() -> myComments(id, "同事的评论语音记录G4").size() == 1 && SERVER.entities("Attachment").stream()
					.anyMatch(a -> myComments(id, "同事的评论语音记录G4").get(0).get("id").equals(a.get("relateToID"))));
		} finally {
			// Cleared even on failure so that other tests do not read from this microphone source.
			org.robolectric.shadows.ShadowAudioRecord.clearSource();
		}
	}

	/** A voice download broken off mid-body leaves no file in the cache, so the next play fetches it again. */
	@Test
	public void brokenVoiceDownloadIsNotCached() throws Exception {
		// Port 0 picks a free loopback port, and a backlog of 0 uses the default.
		java.net.ServerSocket server = new java.net.ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (java.net.Socket s = server.accept()) {
				s.getInputStream().read(new byte[4096]);
				// Sends a chunked 200 with one 10-byte chunk ("a" is hex for 10) and then closes
				// without the final zero-length chunk, so the body ends early.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
			} catch (java.io.IOException e) {
			}
		}).start();
		String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/voice.spx";
		AudioPlayTool tool = AudioPlayTool.getInstance(loginAs("13900001121"));
		tool.play(url, "voice.spx");
		awaitDownload(tool);
		server.close();
		// The cache file name is the URL's hashCode plus .spx under Constants.audioDir, and that
		// file must not exist after the broken download.
		assertFalse(new File(Constants.audioDir + url.hashCode() + ".spx").exists());
	}

	/** Waits until the voice download that the tool started last has ended and handed on its file. */
	private static void awaitDownload(AudioPlayTool tool) throws Exception {
		// The private loadTask field holds the AsyncTask that the last play started. It is read
		// once before waiting, so a later play cannot change which task is awaited.
		java.lang.reflect.Field f = AudioPlayTool.class.getDeclaredField("loadTask");
		f.setAccessible(true);
		android.os.AsyncTask<?, ?, ?> task = (android.os.AsyncTask<?, ?, ?>) f.get(tool);
		waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}

	/** A voice that the server no longer has plays nothing, not the voice downloaded before it. */
	@Test
	public void missingVoicePlaysNothing() throws Exception {
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", x -> {
			// Only /heard.spx exists and gets a 200 with a 5-byte body. Any other path gets a 404
			// with length -1, which for HttpServer means no body.
			boolean found = x.getRequestURI().getPath().equals("/heard.spx");
			x.sendResponseHeaders(found ? 200 : 404, found ? 5 : -1);
			if (found) x.getResponseBody().write("voice".getBytes());
			x.close();
		});
		http.start();
		try {
			String base = "http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
			AudioPlayTool tool = AudioPlayTool.getInstance(loginAs("13900001141"));
			// Registers the path that the first download is cached under with the shadow
			// MediaPlayer as a 60000 ms medium with no preparation delay, so the player can start.
			org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(Constants.audioDir + (base + "/heard.spx").hashCode() + ".spx"),
					new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
			tool.play(base + "/heard.spx", "heard.spx");
			waitFor(() -> CMSpeexPlayer.getInstance().isPlaying());
			tool.stop();
			tool.play(base + "/gone.spx", "gone.spx");
			awaitDownload(tool);
			// Idles so that anything the finished download posted runs before checking that the
			// player stayed stopped.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(CMSpeexPlayer.getInstance().isPlaying());
		} finally {
			http.stop(0);
		}
	}

	/** Leaving a record sets the volume keys of that screen back to music, not those of the first screen that ever played a voice. */
	@Test
	public void leavingARecordResetsItsVolumeKeys() throws Exception {
		String me = "13900001151";
		SERVER.addUser(me, "secret1", "用户1151", "公司" + me);
		long id = seed(me, "WorkRecord", "content", "音量记录G8", "contactTime", System.currentTimeMillis());
		// The tool gets the portal as its first screen, so the detail screen opened next is a
		// different one.
		AudioPlayTool.getInstance(loginAs(me)).stop();
		RecordDetailActivity d = detail(id);
		// Back is sent straight to onKeyDown, and the stream is then checked on the detail screen
		// itself.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AudioManager.STREAM_MUSIC, d.getVolumeControlStream());
	}

	/** A record with an address shows one map, however often it is bound again (a comment count refresh binds it). */
	@Test
	public void recordAddressShowsOneMap() throws Exception {
		String me = "13900001161";
		SERVER.addUser(me, "secret1", "用户1161", "公司" + me);
		// The coordinate is seeded as a nested map of latitude and longitude.
		Map<String, Object> at = new HashMap<>();
		at.put("latitude", 31.23);
		at.put("longitude", 121.47);
		long id = seed(me, "WorkRecord", "content", "地址记录G9", "contactTime", System.currentTimeMillis(), "address", "人民广场", "coordinate", at);
		loginAs(me);
		RecordDetailActivity d = detail(id);
		waitFor(() -> shows(d, "人民广场"));
		// Posts a MODIFY change for this record on the default EventBus, then idles so the
		// rebinding runs before the map container's children are counted.
		EventBus.getDefault().post(new BaseSaveModel.DataChangedEvent(id, BaseSaveModel.OperationType.RECORD.getTypeName(), BaseSaveModel.DataChangedType.MODIFY));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((android.view.ViewGroup) d.findViewById(R.id.record_detail_map_view)).getChildCount());
	}

	@Test
	public void deleteRecord() throws Exception {
		String me = "13900001041";
		SERVER.addUser(me, "secret1", "用户1041", "公司" + me);
		long id = seed(me, "WorkRecord", "content", "删除记录G5", "contactTime", System.currentTimeMillis());
		loginAs(me);
		RecordDetailActivity d = detail(id);
		click(d, R.id.editView);
		// Delete sits in the same dialog as edit. After confirming, the screen is already
		// finishing while the server's deletion is polled.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.delView).performClick());
		clickInDialog("确定");
		assertTrue(d.isFinishing());
		waitFor(() -> serverRecord("删除记录G5") == null);
	}

	@Test
	public void openRecordById() throws Exception {
		String me = "13900001051";
		Activity portal = loginAs(me);
		// Seeded after login, so the task must fetch the record and open its detail screen.
		long id = seed(me, "WorkRecord", "content", "推送记录G7", "contactTime", System.currentTimeMillis());
		new com.norrovan.csp.customer.task.GoWorkRecordDetailTask(portal, id, true).execute();
		RecordDetailActivity d = next(RecordDetailActivity.class);
		waitFor(() -> shows(d, "推送记录G7"));
	}

	@Test
	public void editRecordWithExtras() throws Exception {
		WorkRecordAddActivity edit = editSeeded("13900001061", "修改前G2");
		click(edit, R.id.workRecord_add_extend);
		WorkRecordExtendActivity extend = next(WorkRecordExtendActivity.class);
		// Prices are typed as text but checked as numbers on the server; "1200" must be stored as
		// 1200.0.
		type(extend, R.id.dealPrice, "1200");
		type(extend, R.id.offerPrice, "1500");
		click(extend, R.id.common_edit_right_btn);
		returnTo(edit, extend);
		type(edit, R.id.workrecord_add_content, "修改后G2");
		click(edit, R.id.common_edit_right_btn);
		waitFor(() -> serverRecord("修改后G2") != null);
		assertEquals(1200.0, ((Number) serverRecord("修改后G2").get("dealPrice")).doubleValue(), 0);
		assertEquals(1500.0, ((Number) serverRecord("修改后G2").get("offerPrice")).doubleValue(), 0);
	}

	@Test
	public void leaveUnchangedEditWithoutAsking() throws Exception {
		WorkRecordAddActivity edit = editSeeded("13900001161", "未改动G2");
		// Down and then up, as a real back press, through dispatchKeyEvent so the screen's own key
		// handling runs; runFor gives any prompt time to show.
		edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		runFor(300);
		// A save prompt would have become the latest dialog, so its message must not be found
		// there.
		assertNull("是否保存修改？", findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否保存修改？"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void browseAndDeletePhotos() throws Exception {
		WorkRecordAddActivity add = addFromPortal(loginAs("13900001071"));
		takePhoto(add);
		takePhoto(add);
		android.widget.GridView grid = (android.widget.GridView) add.findViewById(R.id.gv_photo);
		assertEquals(2, grid.getAdapter().getCount());
		// Opens the second photo in the pager, deletes it and confirms; the test then finishes the
		// pager itself and passes its result back.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Activity pager = next(com.norrovan.csp.customer.ui.ViewPagerActivity.class);
		click(pager, R.id.PhotoDeleteButton);
		clickInDialog("确定");
		pager.finish();
		returnTo(add, pager);
		assertEquals(1, grid.getAdapter().getCount());
		type(add, R.id.workrecord_add_content, "一张照片G6");
		click(add, R.id.common_edit_right_btn);
		waitFor(() -> serverRecord("一张照片G6") != null);
		Object id = serverRecord("一张照片G6").get("id");
		// Only the photo that was kept is uploaded.
		assertEquals(1, SERVER.entities("Attachment").stream().filter(a -> id.equals(a.get("relateToID"))).count());
	}

	@Test
	public void recordWithoutContentIsRefused() throws Exception {
		String me = "13900001081";
		SERVER.addUser(me, "secret1", "用户1081", "公司" + me);
		seed(me, "Customer", "name", "客户空记录", "status", "1");
		WorkRecordAddActivity add = addFromPortal(loginAs(me));
		// Save starts disabled. Even after a customer is picked, saving with no content gives the
		// toast and keeps the screen open.
		assertTrue(!add.findViewById(R.id.common_edit_right_btn).isEnabled());
		click(add, R.id.workrecord_add_customer);
		Activity pick = next(SelectCustomerActivity.class);
		waitFor(() -> ((ListView) pick.findViewById(R.id.list)).getAdapter().getCount() > 3);
		clickRow(pick, R.id.list, 2);
		returnTo(add, pick);
		click(add, R.id.common_edit_right_btn);
		assertEquals("工作记录内容不能为空", toast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void openMissingRecordShowsServerError() throws Exception {
		Activity portal = loginAs("13900001091");
		// The stub has no record with this id, so the task's failure toast must carry the 404
		// status.
		new com.norrovan.csp.customer.task.GoWorkRecordDetailTask(portal, 987654321L, true).execute();
		waitFor(() -> toast() != null);
		assertTrue(toast().contains("404"));
		// Drains every started activity and checks that none of them is the detail screen.
		for (Intent i; (i = shadowOf(portal.getApplication()).getNextStartedActivity()) != null; )
			assertTrue(!i.getComponent().getClassName().endsWith("RecordDetailActivity"));
	}

	@Test
	public void replyToComment() throws Exception {
		long id = recordWithComment("13900001131", "13900001132", "回复记录G4");
		loginAs("13900001131");
		RecordDetailActivity d = detail(id);
		android.view.View list = d.findViewById(R.id.comment_listview);
		waitFor(() -> find(list, "同事的评论回复记录G4", true));
		android.widget.TextView row = null;
		// The loop keeps the last touchable view with id content in the comment list, which is the
		// seeded comment's text.
		for (android.view.View v : list.getTouchables()) if (v.getId() == R.id.content) row = (android.widget.TextView) v;
		assertTrue(row.performClick());
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog bar = ShadowDialog.getLatestDialog();
		android.widget.EditText editor = (android.widget.EditText) bar.findViewById(R.id.toolbar_center);
		// The hint is 回复, a space, the colleague's name and a colon; for 13900001132 that is 回复
		// 同事1132:.
		waitFor(() -> "回复 同事1132:".equals(String.valueOf(editor.getHint())));
		editor.append("我的回复G4");
		assertTrue(bar.findViewById(R.id.toolbar_right).performClick());
		// The parent comment's id is looked up on the server. The reply must carry it as replyId,
		// and the two are compared as strings so that their number types cannot differ.
		Object parent = SERVER.entities("Comment").stream().filter(c -> "同事的评论回复记录G4".equals(c.get("content"))).findFirst().get().get("id");
		waitFor(() -> SERVER.entities("Comment").stream().anyMatch(c -> "我的回复G4".equals(c.get("content")) && String.valueOf(parent).equals(String.valueOf(c.get("replyId")))));
		waitFor(() -> shows(d, "回复同事1132"));
	}

	private static com.norrovan.csp.customer.data.WorkRecordV3 local(long id) throws Exception {
		// Returns the local database copy of the record, or null when none is stored yet.
		return com.norrovan.csp.customer.utils.Utils.getDataHelper().getWorkRecordDao().queryForId(id);
	}

	@Test
	public void revertOfflineEditInDrafts() throws Exception {
		String me = "13900001141";
		SERVER.addUser(me, "secret1", "用户1141", "公司" + me);
		long id = seed(me, "WorkRecord", "content", "原文G5", "contactTime", System.currentTimeMillis());
		Activity portal = loginAs(me);
		// Waits for the local copy, then cuts the network by setting the active network info to
		// null.
		waitFor(() -> local(id) != null);
		shadowOf((android.net.ConnectivityManager) portal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RecordDetailActivity d = detail(id);
		click(d, R.id.editView);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editView).performClick());
		WorkRecordAddActivity edit = next(WorkRecordAddActivity.class);
		type(edit, R.id.workrecord_add_content, "离线改写G5");
		click(edit, R.id.common_edit_right_btn);
		// Offline, the save stays local with syncState 2, the value this test reads as an unsent
		// edit.
		waitFor(() -> "离线改写G5".equals(local(id).content) && local(id).syncState == 2);
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_draft_box_layout);
		Activity drafts = next(DraftActivity.class);
		ListView l = (ListView) drafts.findViewById(R.id.listView);
		// Exactly one draft, the offline edit, must be listed.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		assertTrue(l.getAdapter().getView(0, null, l).findViewById(R.id.draft_del).performClick());
		clickInDialog("撤销");
		// Undoing the draft must restore the original content with syncState 0, after which the
		// drafts list empties.
		waitFor(() -> local(id) != null && "原文G5".equals(local(id).content) && local(id).syncState == 0);
		waitFor(() -> l.getAdapter().getCount() == 0);
	}
}
