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
	protected static final StubServer SERVER = StubServer.start(0);
	static {
		System.setProperty("csp.server", SERVER.url());
	}

	/** Starts the app from its launcher, as the manifest says, and returns the first screen it opens after the splash. */
	protected static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return next();
	}

	/** Opens a screen as its caller does, with the extras of the given intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (intent == null) intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper, letting background work (HTTP, database) finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.call());
	}

	/** Waits for the app to start another screen, then brings that screen up. */
	protected static Activity next() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Waits for the next started screen and checks its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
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
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
