/*
 * Exercises the gesture-lock screens: setting, changing and turning off a pattern from the
 * settings screen, and the lock shown when the app comes back from the background. Patterns are
 * drawn by sending touch events to the lock view. Started screens are taken from the recorded
 * start queue and built by hand into the inherited current controller. Tests read and write state
 * in account preferences directly, under keys such as the stored pattern and the time the app went
 * away.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.other.CheckGestureActivity;
import com.norrovan.csp.customer.ui.other.CreateGestureActivity;
import com.norrovan.csp.customer.ui.other.GestureManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers the unchecked cast to T when screen() returns the built activity.
 */
@SuppressWarnings("unchecked")
public class GestureJobsTest extends AppTestCase {

	/** Draws the pattern (cells 1–9, row by row) on the screen's lock view with one finger. */
	private static void draw(Activity a, String pattern) {
		// Idling first lets layout run, so the view has a real width and height; with a zero size
		// every point would land at 0,0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = a.findViewById(R.id.lock_view);
		// The grid is a square of three cells on the shorter side, centred in the view. For a
		// 900×1200 view, cell is 300, the x offset is 0 and the y offset is 150, so cell 5 (id 4,
		// column 1, row 1) is touched at x=450, y=600.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < pattern.length(); i++) {
			// Digits '1' to '9' become 0 to 8; id % 3 gives the column and id / 3 the row.
			int id = pattern.charAt(i) - '1';
			x = (v.getWidth() - 3 * cell) / 2 + cell * (id % 3 + 0.5f);
			y = (v.getHeight() - 3 * cell) / 2 + cell * (id / 3 + 0.5f);
			// The first point presses down and the rest move, all with the same timestamp. Only
			// the listed cells are touched, nothing in between.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting at the last point ends the stroke; for an empty pattern x and y stay 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// A second of idling lets delayed reactions, such as caption changes or finishing, run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Brings up the next started screen of this class, passing over other starts. */
	private static <T extends Activity> T screen(Class<T> cls) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] s = new Intent[1];
		waitFor(() -> {
			// Drains the start queue: starts of other classes are thrown away, and the first match
			// is recorded, which ends the wait.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(cls.getName())) return (s[0] = i) != null;
			return false;
		});
		// setup() runs the whole creation lifecycle. The controller is stored in current, so later
		// helpers and awayThreeMinutes act on this screen.
		return (T) (current = Robolectric.buildActivity(cls, s[0]).setup()).get();
	}

	private static AccountPreferences ap() {
		return Application.getAccountPreferences();
	}

	/**
	 * Logs in, then goes from the portal's My tab through the personal info screen to the gesture
	 * manager.
	 */
	private static GestureManagerActivity manager(String mobile) throws Exception {
		Activity portal = loginAs(mobile);
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_my_layout);
		click(screen(MyInfoActivity.class), R.id.my_gesture);
		return screen(GestureManagerActivity.class);
	}

	/** Set a gesture (drawn twice), change it (old, then new twice), then turn it off (old). */
	@Test
	public void setChangeAndDisableGesture() throws Exception {
		GestureManagerActivity m = manager("13900120001");
		// Kept because every later call to screen() replaces current with the newly built screen.
		ActivityController<? extends Activity> mc = current;
		assertEquals(View.GONE, m.findViewById(R.id.modify_view).getVisibility());
		click(m, R.id.open_status);
		CreateGestureActivity create = screen(CreateGestureActivity.class);
		draw(create, "1235");
		draw(create, "1235");
		assertTrue(create.isFinishing());
		assertEquals("1235", ap().getString("getsturPassword"));
		// Pausing and resuming makes the manager refresh, so the change entry now shows.
		mc.pause().resume();
		assertEquals(View.VISIBLE, m.findViewById(R.id.modify_view).getVisibility());

		click(m, R.id.modify_view);
		CreateGestureActivity change = screen(CreateGestureActivity.class);
		// Changing needs the old pattern once, then the new one twice.
		draw(change, "1235");
		draw(change, "7895");
		draw(change, "7895");
		assertTrue(change.isFinishing());
		assertEquals("7895", ap().getString("getsturPassword"));

		// Turning the lock off needs only the old pattern, and leaves an empty stored pattern.
		click(m, R.id.open_status);
		CreateGestureActivity off = screen(CreateGestureActivity.class);
		draw(off, "7895");
		assertTrue(off.isFinishing());
		assertEquals("", ap().getString("getsturPassword"));
	}

	/** Rules: a second drawing that differs is refused; a wrong old pattern counts down. */
	@Test
	public void gestureMismatches() throws Exception {
		GestureManagerActivity m = manager("13900120002");
		click(m, R.id.open_status);
		CreateGestureActivity create = screen(CreateGestureActivity.class);
		draw(create, "1235");
		// A differing second drawing stores nothing. The next drawing matching the first still
		// completes, so the first drawing is kept after the refusal.
		draw(create, "1236");
		assertEquals("与上次绘制不一致，请重新绘制", text(create, R.id.caption));
		assertEquals("", ap().getString("getsturPassword"));
		draw(create, "1235");
		assertEquals("1235", ap().getString("getsturPassword"));

		click(m, R.id.modify_view);
		CreateGestureActivity change = screen(CreateGestureActivity.class);
		draw(change, "9875");
		// One wrong old pattern leaves four tries, according to the caption.
		assertEquals("密码不正确，还可以再输入4次", text(change, R.id.caption));
	}

	/** Puts the app in the background for three minutes and brings the main screen back. */
	private static ActivityController<? extends Activity> awayThreeMinutes() {
		ActivityController<? extends Activity> portal = current;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list makes the activity manager report no running app processes while
		// the portal is stopped.
		shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		portal.pause().stop();
		// The wall clock can't be moved here: the time the app noted on going away is set three minutes back.
		ap().putString("getsturPasswordTime", "" + (System.currentTimeMillis() - 180000));
		// Restarting and resuming the portal is the point at which the lock is expected to start.
		portal.restart().resume();
		return portal;
	}

	/** Back from the background with a gesture set, the lock opens; the right pattern unlocks. */
	@Test
	public void unlockWithGesture() throws Exception {
		loginAs("13900120003");
		ap().putString("getsturPassword", "1478");
		awayThreeMinutes();
		CheckGestureActivity check = screen(CheckGestureActivity.class);
		draw(check, "1478");
		assertTrue(check.isFinishing());
		assertFalse(ap().getBoolean("needShowGesturePassword"));
	}

	/** Failure: wrong patterns count down and close the lock (it opens again); "forgot" logs out. */
	@Test
	public void gestureUnlockFailure() throws Exception {
		loginAs("13900120004");
		ap().putString("getsturPassword", "1478");
		ActivityController<? extends Activity> portal = awayThreeMinutes();
		CheckGestureActivity check = screen(CheckGestureActivity.class);
		// Each wrong drawing lowers the count shown: 3, then 2, then 1; the fourth wrong drawing
		// closes the lock.
		for (int i = 3; i > 0; i--) {
			draw(check, "123");
			assertEquals("密码不正确，还可以再输入" + i + "次", text(check, R.id.caption));
		}
		draw(check, "123");
		assertTrue(check.isFinishing());
		// The flag stays set after the failed lock closes, so the next resume opens the lock
		// again.
		assertTrue(ap().getBoolean("needShowGesturePassword"));
		portal.pause().resume();
		CheckGestureActivity again = screen(CheckGestureActivity.class);
		// This button leads to login and clears both the stored pattern and the token.
		click(again, R.id.goto_manager_gesture);
		screen(LoginActivity.class);
		assertEquals("", ap().getString("getsturPassword"));
		assertEquals("", ap().getToken());
	}
}
