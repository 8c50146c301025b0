package com.norrovan.csp.customer.ui;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LoginJobsTest extends AppTestCase {

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		SERVER.addUser("13800000001", "secret1", "张三", "测试公司");
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.go_login);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.loginNew_uid, "13800000001");
		type(login, R.id.loginNew_pwd, "secret1");
		click(login, R.id.loginNew_login);
		assertNotNull(next(NewPortalActivity.class));
	}
}
