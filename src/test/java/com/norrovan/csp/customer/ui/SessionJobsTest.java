package com.norrovan.csp.customer.ui;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class SessionJobsTest extends AppTestCase {

	@Test
	public void logOut() throws Exception {
		loginAs("13700000001");
		MyInfoActivity info = open(MyInfoActivity.class, null);
		click(info, R.id.logout_btn);
		clickInDialog(info.getString(R.string.ok));
		assertNotNull(next(LoginActivity.class));
		assertEquals("", Application.getAccountPreferences().getToken());
		assertFalse(Application.getLoginService().isLoggedIn());
	}

	@Test
	public void stoppedUserIsLoggedOutOnNextStart() throws Exception {
		loginAs("13700000002");
		SERVER.disable("13700000002");
		launch();
		assertNotNull(next(LoginActivity.class));
		assertEquals("", Application.getAccountPreferences().getToken());
	}
}
