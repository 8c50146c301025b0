/*
 * Logs in by real touch events and walks the main tabs, the add-customer screen and a seeded
 * customer's detail screen. tap() checks the current screen, confirms that a touch at the view's
 * centre would land on it, then sends a down and an up through the decor view. check() lays the
 * screen out at 360×740 dp, walks every shown clickable view and gathers all faults into one
 * assertion per screen. hit, reaches, shows and scrolls search the view tree using window
 * coordinates from at().
 */
package com.norrovan.csp.customer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrovan.csp.customer.ui.LoginActivity;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.other.CustomerAddActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Walks from the first screen by touch on a phone of 360×740 dp: each control a screen shows has size, lies on the screen, shows a word or a picture and takes the touch at its centre. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest extends AppTestCase {

	@Test
	public void walkFromTheStartByTouch() throws Exception {
		String mobile = "13900360740";
		// The user is added here and login goes by taps, not through loginAs, whose click() skips
		// the touch checks.
		SERVER.addUser(mobile, "secret1", "用户0740", "公司0740");
		Map<String, Object> customer = new LinkedHashMap<String, Object>();
		customer.put("name", "客户甲");
		// One customer, so the customer tab has a row to tap later.
		SERVER.addEntity(mobile, "Customer", customer);
		Activity entrance = launch();
		tap(entrance, entrance.findViewById(R.id.go_login));
		Activity login = next(LoginActivity.class);
		type(login, R.id.loginNew_uid, mobile);
		type(login, R.id.loginNew_pwd, "secret1");
		tap(login, login.findViewById(R.id.loginNew_login));
		Activity portal = next(NewPortalActivity.class);
		// Lets the portal's first loading settle before the tabs are touched.
		runFor(1000);
		for (int tab : new int[] {R.id.customerRadioButton, R.id.recordRadioButton, R.id.myRadioButton, R.id.mainRadioButton}) {
			tap(portal, portal.findViewById(tab));
			runFor(300);
		}
		// addCustomerView is tapped after addButton, so it must be reachable only once that tap
		// has run.
		tap(portal, portal.findViewById(R.id.addButton));
		tap(portal, portal.findViewById(R.id.addCustomerView));
		// The new screen is checked without touching it; the portal underneath is tapped next.
		check(next(CustomerAddActivity.class));
		tap(portal, portal.findViewById(R.id.customerRadioButton));
		waitFor(() -> findText(portal.getWindow().getDecorView(), "客户甲") != null);
		// The row's text view is tapped; reaches accepts a hit that lands on the list holding it.
		tap(portal, findText(portal.getWindow().getDecorView(), "客户甲"));
		check(next(CustomerDetailActivity.class));
	}

	/** Lays the screen out, checks its controls, then touches the view at its centre as a finger does. */
	private static void tap(Activity a, View v) {
		// Checking first also redoes the layout, so positions read below are current.
		check(a);
		View root = a.getWindow().getDecorView();
		int[] at = at(v);
		// The centre point; e.g. a view at (100, 200) sized 80×40 is touched at (140, 220).
		int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		assertTrue(name(v) + " not reached by a touch", reaches(hit(root, x, y), v));
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up follows the down by 50 ms at the same point, so it reads as a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks each shown control of the screen, or of its topmost panel where one covers the rest; one in a list, pager, scroll view or swipe menu is first brought into sight. */
	private static void check(Activity a) {
		float d = a.getResources().getDisplayMetrics().density;
		View root = layOut(a.getWindow().getDecorView(), (int) (360 * d), (int) (740 * d));
		// The view a touch at the screen centre would reach.
		View top = hit(root, root.getWidth() / 2, root.getHeight() / 2);
		// A clickable view as large as the root at the centre is taken as a panel covering the
		// screen, and only its controls are checked.
		View panel = top != null && top.hasOnClickListeners() && top.getWidth() == root.getWidth() && top.getHeight() == root.getHeight() ? top : root;
		List<String> faults = new ArrayList<String>();
		check(root, panel, faults);
		// Comparing with "[]" puts every fault in the failure message.
		assertEquals(a.getClass().getSimpleName(), "[]", faults.toString());
	}

	private static void check(View root, View v, List<String> faults) {
		// Hidden or gone views are skipped along with their subtrees.
		if (v.getVisibility() != View.VISIBLE) return;
		// A list's rows are skipped; they are reached through the list.
		if (v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			boolean scrolled = v.getParent() instanceof View && scrolls((View) v.getParent());
			if (scrolled) v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
			int[] at = at(v);
			int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
			boolean on = x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight();
			// Only the first fault of each view is reported; a view in a scrolling container is
			// never called off the screen, and touch reach is tested only when its centre is on
			// the screen.
			if (v.getWidth() == 0 || v.getHeight() == 0) faults.add(name(v) + " is 0 px");
			else if (!on && !scrolled) faults.add(name(v) + " is off the screen");
			else if (!shows(v)) faults.add(name(v) + " shows nothing");
			else if (on && !reaches(hit(root, x, y), v)) faults.add(name(v) + " not reached by a touch");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(root, ((ViewGroup) v).getChildAt(i), faults);
	}

	private static boolean scrolls(View v) {
		// True when the view or any of its ancestors can scroll or page.
		return v instanceof ScrollView || v instanceof AdapterView || v instanceof android.support.v4.view.ViewPager || v instanceof com.norrovan.csp.customer.view.swipemenu.SwipeMenuLayout
				|| v.getParent() instanceof View && scrolls((View) v.getParent());
	}

	/** Whether the view shows a word or a picture of its own or within it (a field shows what is typed into it, under its title). */
	private static boolean shows(View v) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof android.widget.EditText) return true;
		// The hint counts too, so an empty field with a hint shows something.
		if (v instanceof TextView && ((TextView) v).length() + (((TextView) v).getHint() == null ? 0 : ((TextView) v).getHint().length()) > 0) return true;
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
		Drawable b = v.getBackground();
		// A fully transparent colour background does not count as showing anything.
		if (b != null && !(b instanceof ColorDrawable && ((ColorDrawable) b).getAlpha() == 0)) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	/** The view that a touch at this point goes to: the topmost shown one there that takes touches. */
	private static View hit(View v, int x, int y) {
		int[] at = at(v);
		// Out of bounds or not visible gives null, so the caller tries the next view.
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View h = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (h != null) return h;
			}
		// A view that takes no touches gives null, even when a touch in its bounds hits no child;
		// a list counts whether or not it is clickable.
		return v.isClickable() || v.isLongClickable() || v instanceof AdapterView ? v : null;
	}

	/** Whether a touch that goes to h reaches v: h is v, lies within it, or is the list that holds v's row. */
	private static boolean reaches(View h, View v) {
		// Walks up from h: a hit on v or on anything inside it reaches v.
		for (View p = h; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == v) return true;
		// Walks up from v: a hit on an ancestor of v counts only when that ancestor is a list.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == h) return h instanceof AdapterView;
		return false;
	}

	private static int[] at(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at;
	}

	private static String name(View v) {
		// The id's resource entry name where the view has an id, otherwise its class name.
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
	}
}
