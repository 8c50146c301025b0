/*
 * Launches the app, opens the vCard test screen with no extras and checks that its text view shows
 * the parsed name, given name first.
 */
package com.android.test;

import com.norrovan.csp.customer.AppTestCase;

import org.junit.Test;

import lijie.android.com.R;

import static org.junit.Assert.assertEquals;

/** The vCard test screen shows the name parsed from its raw vCard (N:Ando;Roid). */
public class TestVCardActivityTest extends AppTestCase {

	@Test
	public void showsParsedName() throws Exception {
		launch();
		TestVCardActivity a = open(TestVCardActivity.class, null);
		assertEquals("Roid Ando", ((android.widget.TextView) a.findViewById(R.id.text)).getText().toString());
	}
}
