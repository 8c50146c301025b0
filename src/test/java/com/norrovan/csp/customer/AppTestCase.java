/*
 * Drives the app in Robolectric as a user would: launch() and next() follow the app's own screen
 * starts, and type, click, clickRow and clickInDialog act on what those screens show. waitFor is
 * the hub. It takes turns idling the main looper and sleeping for real, so background threads can
 * finish, and next(), runFor and clickRow all build on it. Static state outlives each test, so
 * FreshApplication resets the app-wide singletons whenever an app is created, and forgetApp tears
 * down jobs, subscribers and queued messages after each test; both are needed for tests to stay
 * independent.
 */
package com.norrovan.csp.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the job tests: one stub server for the run, the app pointed at it, and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static, so every test in every subclass shares one server and its users; loginAs checks for
	 * an existing user before adding one for this reason.
	 */
	protected static final StubServer SERVER = StubServer.start(0);
	static {
		// Set in the static initializer, so the property is in place once the class loads, before
		// any test starts the app.
		System.setProperty("csp.server", SERVER.url());
	}

	/** Starts the app from its launcher, as the manifest says, and returns the first screen it opens after the splash. */
	protected static Activity launch() throws Exception {
		// The launcher intent names the entry activity, and its class is loaded by name, so this
		// code never hard-codes which screen that is.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the entry screen through create, start and resume; it is not returned,
		// because the tests want the screen it starts next.
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return next();
	}

	/** Adds a user on the stub server (unless seeded, password "secret1") and logs it in through the entrance and login screens; returns the main screen. */
	protected static Activity loginAs(String mobile) throws Exception {
		// Name and company derive from the mobile, e.g. "13800001234" gives "用户1234" and
		// "公司13800001234"; a mobile shorter than four characters throws. Login below always types
		// "secret1", whether or not the user was already there.
		if (SERVER.user(mobile) == null) SERVER.addUser(mobile, "secret1", "用户" + mobile.substring(mobile.length() - 4), "公司" + mobile);
		Activity entrance = launch();
		click(entrance, com.norrovan.csp.customer.R.id.go_login);
		// next(Class) brings up and passes over any other screens started first.
		Activity login = next(com.norrovan.csp.customer.ui.LoginActivity.class);
		type(login, com.norrovan.csp.customer.R.id.loginNew_uid, mobile);
		type(login, com.norrovan.csp.customer.R.id.loginNew_pwd, "secret1");
		click(login, com.norrovan.csp.customer.R.id.loginNew_login);
		return next(com.norrovan.csp.customer.ui.main.NewPortalActivity.class);
	}

	/** Logs an existing stub-server user in through the entrance and login screens; returns the main screen. */
	protected static Activity signIn(String mobile, String password) throws Exception {
		// The variable holds the entrance screen first, then the login screen.
		Activity login = launch();
		click(login, com.norrovan.csp.customer.R.id.go_login);
		login = next(com.norrovan.csp.customer.ui.LoginActivity.class);
		type(login, com.norrovan.csp.customer.R.id.loginNew_uid, mobile);
		type(login, com.norrovan.csp.customer.R.id.loginNew_pwd, password);
		click(login, com.norrovan.csp.customer.R.id.loginNew_login);
		return next(com.norrovan.csp.customer.ui.main.NewPortalActivity.class);
	}

	/** The app as the tests start it (robolectric.properties). Robolectric makes a new app per test, but static state lives on: instead of none, the new app's service registry takes the place of the last test's, the message queue drops the last session's hooks (they belong to the last registry's login service), and the app's SDK start runs on it as at a cold start, so work the last test left behind always finds one. */
	public static class FreshApplication extends CspApplication {
		@Override
		public void onCreate() {
			// The parent start-up runs first; the registry and queue are reset after it.
			super.onCreate();
			try {
				// Builds a new registry through its non-public Context constructor and writes it
				// into the static "instance" field, so it belongs to this test's app.
				java.lang.reflect.Constructor<com.norrovan.app.Application> c = com.norrovan.app.Application.class.getDeclaredConstructor(android.content.Context.class);
				c.setAccessible(true);
				java.lang.reflect.Field f = com.norrovan.app.Application.class.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, c.newInstance(this));
				com.norrovan.core.MessageQueue queue = com.norrovan.core.MessageQueue.sharedInstance();
				queue.setWhenCreate(null);
				queue.setBeforeUpdate(null);
				queue.setAfterUpdate(null);
			} catch (ReflectiveOperationException e) {
				// A renamed constructor or field makes app creation fail at once rather than
				// letting a stale registry live on.
				throw new RuntimeException(e);
			}
			// Runs after the reset, so the SDK start works on the new registry and the cleared
			// queue.
			initSdks();
		}
	}

	/** Stop the old app's job manager as a logout does (so no job the test left queued starts in the next test's app), drop its subscribers, cancel its messages and let a pull that was saving end (once the message queue's thread has ended the pass it was sending in). */
	@org.junit.After
	public void forgetApp() throws Exception {
		com.norrovan.csp.customer.service.SyncDataService.getInstance().stopJobManager();
		de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
		// The subscribers are read from the bus's private typesBySubscriber map.
		java.lang.reflect.Field f = bus.getClass().getDeclaredField("typesBySubscriber");
		f.setAccessible(true);
		// The keys are copied first because unregister changes that map while it would be
		// iterated.
		for (Object o : new java.util.ArrayList<Object>(((java.util.Map<Object, ?>) f.get(bus)).keySet())) bus.unregister(o);
		com.norrovan.core.MessageQueue.sharedInstance().cancelMessages();
		// syncing is a static flag of SyncPullData; waiting for it to go false lets a pull that
		// was saving finish before the next test.
		f = com.norrovan.csp.customer.service.SyncPullData.class.getDeclaredField("syncing");
		f.setAccessible(true);
		final java.util.concurrent.atomic.AtomicBoolean syncing = (java.util.concurrent.atomic.AtomicBoolean) f.get(null);
		waitFor(() -> !syncing.get());
		final java.util.concurrent.atomic.AtomicBoolean passed = new java.util.concurrent.atomic.AtomicBoolean();
		// The marker relies on the queue running messages after the pass in progress, so passed
		// turning true shows that pass has ended.
		com.norrovan.core.Message marker = new com.norrovan.core.Message() { @Override public void runloop() { passed.set(true); } };
		com.norrovan.core.MessageQueue.sharedInstance().sendMessage(marker);
		waitFor(passed::get);
		// The marker is then dropped from the queue.
		com.norrovan.core.MessageQueue.sharedInstance().removeMessage(marker);
		com.norrovan.csp.customer.utils.Utils.clearCache();
		// ButterKnife's static debounce flag is set back to true, so a click debounced at the end
		// of one test cannot swallow the first click of the next.
		f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
		f.setAccessible(true);
		f.set(null, true);
	}

	/** Opens a screen as its caller does, with the extras of the given intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (intent == null) intent = new Intent();
		// setClass fills in only the component and keeps the extras the caller put in; this screen
		// is not recorded in current.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper, its clock moving with real time, while background work (HTTP, database) finishes, until the condition holds (up to about a minute). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 2400 passes, each sleeping 25 ms, give about 60 s of real time, and each advances the
		// looper clock 25 ms, so that clock keeps pace with real time.
		for (int i = 0; i < 2400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
			if (condition.call()) return;
			Thread.sleep(25);
		}
		// One last check after the loop, so a condition that came true during the final sleep
		// still passes.
		assertTrue("timed out", condition.call());
	}

	/** Runs the main looper for this much real time while background work goes on. */
	protected static void runFor(long millis) throws Exception {
		// The deadline is fixed before waiting; at least one pass always runs, and the wait can
		// run up to one pass past the deadline.
		long until = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** The lifecycle of the screen next() brought up last (to pause, stop or resume it). */
	protected static org.robolectric.android.controller.ActivityController<? extends Activity> current;

	/** Waits for the app to start another screen, then brings that screen up. */
	protected static Activity next() throws Exception {
		// A one-element array, because the lambda can capture only effectively final locals.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so each call sees a later start.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return (current = Robolectric.buildActivity(cls, started[0]).setup()).get();
	}

	/** Waits for the next started screen and checks its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		// Screens of other classes are brought up and skipped; if the wanted one never starts, the
		// inner waitFor times out.
		Activity a;
		do {
			a = next();
		} while (!cls.isInstance(a));
		return (T) a;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when no listener is set, so a control with no handler fails
		// the test.
		assertTrue(v.performClick());
		// Runs what the click posted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lays a screen's (or dialog's) root view out at 1080x1920, as AppStart draws the first screen; returns it. */
	protected static View layOut(View root) {
		return layOut(root, 1080, 1920);
	}

	protected static View layOut(View root, int width, int height) {
		// EXACTLY specs force the root to this size, whatever the layout would ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	/** Lays the screen out on a phone's 360×640dp, scrolls the view into sight as a user would, and tells whether it then has height and lies whole inside the screen. */
	protected static boolean reachable(View root, int id) {
		// Converts dp to pixels; at xhdpi, density 2, 360×640 dp becomes 720×1280 px.
		float d = root.getResources().getDisplayMetrics().density;
		View v = layOut(root, (int) (360 * d), (int) (640 * d)).findViewById(id);
		// immediate=true scrolls without animation, so the position read next is final.
		v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int[] at = new int[2], top = new int[2];
		v.getLocationInWindow(at);
		root.getLocationInWindow(top);
		// A view only partly inside the root, at the top or the bottom, counts as unreachable.
		return v.getHeight() > 0 && at[1] >= top[1] && at[1] + v.getHeight() <= top[1] + root.getHeight();
	}

	/** Waits for a shown list under root to hold a row with this text, then clicks that row. */
	protected static void clickRow(Activity a, String label) throws Exception {
		// The overload is the condition and clicks as soon as it finds a match, so the wait ends
		// right after the click.
		waitFor(() -> clickRow(a.getWindow().getDecorView(), label));
	}

	private static boolean clickRow(View root, String label) {
		if (root instanceof android.widget.AdapterView && root.isShown()) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root;
			for (int p = 0; p < list.getCount(); p++) {
				// getView with no convertView builds a fresh row for every position, so a row off
				// the screen still matches.
				View row = list.getAdapter().getView(p, null, list);
				// The first matching position wins; a false result, with no item listener, lets
				// the search go on and waitFor try again.
				if (shows(row, label)) return list.performItemClick(row, p, list.getItemIdAtPosition(p));
			}
		}
		// Also recurses into a list's own children, depth-first.
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) if (clickRow(((android.view.ViewGroup) root).getChildAt(i), label)) return true;
		return false;
	}

	private static boolean shows(View v, String label) {
		// contentEquals matches styled text too; unlike findText, visibility is not checked here.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return true;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (shows(((android.view.ViewGroup) v).getChildAt(i), label)) return true;
		return false;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view showing this text in the latest dialog (e.g. its OK button). */
	protected static void clickInDialog(String label) {
		// A null dialog throws here.
		View v = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		assertTrue(label, v != null && v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view under root whose text is this label, or null. */
	protected static View findText(View root, String label) {
		// Only shown views match; the first in depth-first order wins.
		if (root instanceof TextView && label.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = findText(((android.view.ViewGroup) root).getChildAt(i), label);
				if (v != null) return v;
			}
		return null;
	}
}
