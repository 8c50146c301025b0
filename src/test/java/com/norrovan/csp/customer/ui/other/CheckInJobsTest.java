/*
 * Robolectric tests exercise the check-in flow against a simulated device. Before each test, the
 * device method grants location permissions, fills the geocoder with two nearby addresses, and
 * posts a GPS fix at the first one. startCheckIn opens the screen and waits until that fix's
 * address appears. Tests then choose a place, customer, tag or photo and submit. checkInOf polls
 * SERVER for the saved record by its remark, so the fields can be checked. Every test logs in with
 * its own number, so records never mix.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.location.LocationManagerProxy;
import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.location.LocationPoiActivity;
import com.norrovan.csp.customer.ui.SetWorkTimeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckInJobsTest extends AppTestCase {

	/**
	 * HERE is the address line of the first geocoded place, which sits exactly at the GPS fix. It
	 * is therefore what the screen shows and what coordinateNote stores for a plain check-in.
	 */
	private static final String HERE = "上海市浦东新区世纪大道100号";

	/** The device: a GPS fix in Shanghai and what its geocoder knows around it. */
	@Before
	public void device() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// The shadow geocoder returns this same list for any location lookup. Its first entry is
		// the place at the fix, and its second is the nearby POI that pickAPlaceNearby chooses.
		shadowOf(LocationManagerProxy.geocoder(app)).setFromLocation(Arrays.asList(
				place(HERE, "世纪大道100号", 31.2345, 121.5055), place("上海市浦东新区陆家嘴环路1000号", "恒生银行大厦", 31.2360, 121.5060)));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2345);
		fix.setLongitude(121.5055);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current time and the same coordinates as the first geocoded place.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private static Address place(String line, String feature, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setFeatureName(feature);
		a.setLocality("上海市");
		a.setPostalCode("200120");
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** Opens the check-in screen from the home page's check-in button, once the fix is shown. */
	private static CheckInActivity startCheckIn(String mobile) throws Exception {
		click(loginAs(mobile), R.id.checkinButton);
		CheckInActivity c = next(CheckInActivity.class);
		waitFor(() -> text(c, R.id.position).equals(HERE));
		return c;
	}

	private static Map<String, Object> checkInOf(String remark) throws Exception {
		// A one-element array lets the lambda store its result, because captured locals must be
		// effectively final. If several records share a remark, the last one in the server's list
		// wins.
		final Map<String, Object>[] found = new Map[1];
		waitFor(() -> {
			for (Map<String, Object> e : SERVER.entities("Checkin")) if (remark.equals(e.get("remark"))) found[0] = e;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void checkInAtTheFixedPlace() throws Exception {
		CheckInActivity c = startCheckIn("13900001501");
		click(c, R.id.check_in);
		type(c, R.id.remark, "早上到客户处");
		click(c, R.id.common_edit_right_btn);
		// The screen finishes as soon as it is submitted, before the server has the record, so
		// checkInOf has to poll.
		assertTrue(c.isFinishing());
		Map<String, Object> e = checkInOf("早上到客户处");
		assertEquals("ONDUTY", e.get("checkinTag"));
		assertEquals(HERE, e.get("coordinateNote"));
	}

	@Test
	public void pickAPlaceNearby() throws Exception {
		CheckInActivity c = startCheckIn("13900001502");
		click(c, R.id.position);
		LocationPoiActivity poi = next(LocationPoiActivity.class);
		clickRow(poi, "恒生银行大厦");
		assertTrue(poi.isFinishing());
		// Robolectric does not pass a finished activity's result back by itself, so the test hands
		// the POI screen's result code and intent to the check-in screen.
		shadowOf(c).receiveResult(poi.getIntent(), shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		assertEquals("恒生银行大厦", text(c, R.id.position));
		type(c, R.id.remark, "拜访");
		click(c, R.id.common_edit_right_btn);
		// A picked POI is stored as its feature name and address line joined by "^^". A check-in
		// at the fix stores only the address line.
		assertEquals("恒生银行大厦^^上海市浦东新区陆家嘴环路1000号", checkInOf("拜访").get("coordinateNote"));
	}

	@Test
	public void listCheckInsAndOpenOne() throws Exception {
		SERVER.addUser("13900001503", "secret1", "王五", "外勤公司1503");
		Map<String, Object> seed = new LinkedHashMap<>();
		seed.put("checkinTime", System.currentTimeMillis() - 3600000L);
		seed.put("checkinTag", "EGRESS");
		seed.put("remark", "下午外出见客户");
		seed.put("coordinateNote", HERE);
		long id = SERVER.addEntity("13900001503", "Checkin", seed);
		Activity portal = loginAs("13900001503");
		click(portal, R.id.recordRadioButton);
		click(portal, R.id.checkin_label);
		clickRow(portal, "下午外出见客户");
		CheckInDetailActivity d = next(CheckInDetailActivity.class);
		// The detail screen receives the record's server id under the "Checkin" extra.
		assertEquals(id, d.getIntent().getLongExtra("Checkin", 0));
		assertNotNull(findText(d.getWindow().getDecorView(), "下午外出见客户"));
	}

	@Test
	public void deleteMyCheckIn() throws Exception {
		CheckInActivity c = startCheckIn("13900001504");
		type(c, R.id.remark, "要删除的签到");
		click(c, R.id.common_edit_right_btn);
		long id = ((Number) checkInOf("要删除的签到").get("id")).longValue();
		// The test waits for the local database to hold the record, because the detail screen
		// opened by id reads it from there.
		waitFor(() -> com.norrovan.csp.customer.utils.Utils.getDataManager().getCheckInById(id) != null);
		android.content.Intent i = new android.content.Intent().putExtra("Checkin", id);
		CheckInDetailActivity d = open(CheckInDetailActivity.class, i);
		click(d, R.id.common_edit_right_btn);
		clickInDialog(d.getString(R.string.ok));
		assertTrue(d.isFinishing());
		waitFor(() -> SERVER.entities("Checkin").stream().noneMatch(e -> "要删除的签到".equals(e.get("remark"))));
	}

	@Test
	public void setFieldWorkHoursThenCheckInEarly() throws Exception {
		Activity portal = loginAs("13900001505");
		click(portal, R.id.recordRadioButton);
		click(portal, R.id.checkin_label);
		// With no work hours set, the check-in list offers a dialog; 去设置 leads to
		// SetWorkTimeActivity.
		clickInDialog("去设置");
		SetWorkTimeActivity s = next(SetWorkTimeActivity.class);
		click(s, R.id.work_start_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker set to 8:30 must be saved as the zero-padded "08:30".
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((android.widget.CheckBox) s.findViewById(R.id.work_time_enabled)).setChecked(true);
		click(s, R.id.common_edit_right_btn);
		waitFor(s::isFinishing);
		assertEquals("08:30", Application.getAccountPreferences().getWorkStartTime());
		assertTrue(Application.getAccountPreferences().isWorkTimeEnabled());

		// A check-in before the start time is preselected as 上班签到.
		java.util.Calendar early = java.util.Calendar.getInstance();
		// Only the hour is moved to 7, which is before the 08:30 start. The app is expected to
		// choose ONDUTY for this time without the check_in button being pressed.
		early.set(java.util.Calendar.HOUR_OF_DAY, 7);
		CheckInActivity c = open(CheckInActivity.class, new android.content.Intent().putExtra("checkin_time", early.getTimeInMillis()));
		type(c, R.id.remark, "七点签到");
		click(c, R.id.common_edit_right_btn);
		assertEquals("ONDUTY", checkInOf("七点签到").get("checkinTag"));
	}

	private static long customerAt(String mobile, String name, double lat, double lng) {
		Map<String, Object> seed = new LinkedHashMap<>();
		seed.put("name", name);
		Map<String, Object> at = new LinkedHashMap<>();
		at.put("latitude", lat);
		at.put("longitude", lng);
		seed.put("coordinate", at);
		// The coordinate is nested as its own map of latitude and longitude, just as the customer
		// is stored on SERVER.
		return SERVER.addEntity(mobile, "Customer", seed);
	}

	@Test
	public void pickANearCustomerAndTakeAPhoto() throws Exception {
		SERVER.addUser("13900001506", "secret1", "钱七", "外勤公司1506");
		customerAt("13900001506", "世纪大道客户", 31.2345, 121.5055);
		// The first customer sits exactly at the fix, and the second sits at the POI about 170 m
		// away. Only the second customer's id is kept for the final check.
		long other = customerAt("13900001506", "陆家嘴客户", 31.2360, 121.5060);
		CheckInActivity c = startCheckIn("13900001506");
		// The nearest customer is linked by itself; the user picks the other one nearby.
		waitFor(() -> text(c, R.id.customer).equals("世纪大道客户"));
		click(c, R.id.customer_view);
		SelectNearCustomerActivity pick = next(SelectNearCustomerActivity.class);
		clickRow(pick, "陆家嘴客户");
		shadowOf(c).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("陆家嘴客户", text(c, R.id.customer));

		click(c, R.id.take_phone);
		// The camera intent names an output file, and no camera app runs in the test. So the test
		// writes a 64×48 JPEG there itself before returning RESULT_OK.
		android.content.Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		java.io.File shot = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
			android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo preview becomes visible once the camera result arrives, even though its data
		// intent is null.
		assertEquals(View.VISIBLE, c.findViewById(R.id.check_in_image).getVisibility());
		type(c, R.id.remark, "带照片的签到");
		click(c, R.id.common_edit_right_btn);
		Map<String, Object> e = checkInOf("带照片的签到");
		assertEquals(other, ((Number) e.get("customerId")).longValue());
		// The photo must be uploaded as an Attachment linked to this check-in by type and id.
		// equals compares the id objects, so their types must match too.
		waitFor(() -> SERVER.entities("Attachment").stream().anyMatch(a -> "Checkin".equals(a.get("relateToType")) && e.get("id").equals(a.get("relateToID"))));
	}
}
