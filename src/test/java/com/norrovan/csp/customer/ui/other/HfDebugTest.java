package com.norrovan.csp.customer.ui.other;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

public class HfDebugTest extends AppTestCase {
	@Test
	public void debug() throws Exception {
		android.app.Activity p = loginAs("13900001599");
		System.out.println("HFDBG portal " + p);
		click(p, R.id.checkinButton);
		for (int i = 0; i < 6; i++) {
			android.content.Intent[] s = new android.content.Intent[1];
			try { waitFor(() -> (s[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null); } catch (Throwable t) { System.out.println("HFDBG none"); break; }
			System.out.println("HFDBG started " + s[0]);
		}
	}
}
