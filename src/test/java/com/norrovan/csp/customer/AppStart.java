/*
 * Boots the real app under Robolectric with native graphics, against a stub server started when
 * the class loads. It follows whatever screens the launcher chains to until no new one starts,
 * then renders the last screen to a PNG and prints its visible texts.
 */
package com.norrovan.csp.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of launching the app. Starts the stub server, points the app at it (csp.server),
 * opens the launcher activity that the manifest names, lets the main looper run until the screen settles,
 * then writes that screen to target/first-screen.png and prints its texts.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	static final StubServer SERVER = StubServer.start(0);
	static {
		System.setProperty("csp.server", SERVER.url());
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume, so the launcher screen is live before settle
		// follows any screens it starts.
		Activity screen = settle(Robolectric.buildActivity(cls, launch).setup().get());
		View root = screen.getWindow().getDecorView().getRootView();
		// Measured and laid out at exactly 1080 by 1920 px, so the view tree fills the bitmap it
		// is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getName() + " -> target/first-screen.png");
		printTexts(root);
		SERVER.stop();
	}

	/** Runs the main looper (and waits for background work) until the foreground activity stays the same. */
	static Activity settle(Activity last) throws Exception {
		// stable counts passes in a row that start no new activity. Ten quiet passes end the loop,
		// and 200 passes cap it. Each pass sleeps 50 ms, so settling takes at least half a second
		// and sleeps at most ten seconds.
		int stable = 0;
		for (int i = 0; i < 200 && stable < 10; i++) {
			// The looper is idled both before and after the sleep, so work that background threads
			// post during the pause also runs in this pass.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// Each newly started screen is built and set up in turn and replaces the last one;
				// the quiet count starts over.
				last = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				stable = 0;
			} else {
				stable++;
			}
		}
		return last;
	}

	static void printTexts(View view) {
		// A hidden view skips its whole subtree; only visible text views with non-zero length
		// print, indented by two spaces.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
