package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.InviteUserActivity;
import com.norrovan.csp.customer.ui.InviteUserManager;
import com.norrovan.csp.customer.ui.PrivilegeControlActivity;

import org.junit.Test;

import static org.junit.Assert.*;

public class AdminJobsTest extends AppTestCase {

	/** Logs in as the founder (admin) of a new organisation and opens 企业配置 from the 我 tab. */
	static CompanyManager companyManager(String mobile) throws Exception {
		Activity portal = loginAs(mobile);
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_companys_config);
		return next(CompanyManager.class);
	}

	static View row(Activity a, int listId, int pos) {
		ListView l = (ListView) a.findViewById(listId);
		return l.getAdapter().getView(pos + l.getHeaderViewsCount(), null, l);
	}

	@Test
	public void enterpriseConfigShowsLicences() throws Exception {
		CompanyManager cm = companyManager("13900018001");
		waitFor(() -> text(cm, R.id.count).contains("已授权"));
		assertTrue(text(cm, R.id.count), text(cm, R.id.count).contains("授权许可数: 10 人已授权: 1 人"));
	}

	@Test
	public void inviteByTypedNumber() throws Exception {
		CompanyManager cm = companyManager("13900018002");
		click(cm, R.id.invite_view);
		InviteUserManager manager = next(InviteUserManager.class);
		click(manager, R.id.invite_from_input_view);
		InviteUserActivity invite = next(InviteUserActivity.class);
		type(invite, R.id.mobile_et, "13900018102");
		click(invite, R.id.next_btn);
		waitFor(() -> SERVER.lastCode("13900018102") != null);
	}

	@Test
	public void stopUserPrivilege() throws Exception {
		SERVER.addUser("13900018103", "secret1", "李四", "公司13900018003");
		CompanyManager cm = companyManager("13900018003");
		click(cm, R.id.stop_privilege_view);
		PrivilegeControlActivity pc = next(PrivilegeControlActivity.class);
		ListView list = (ListView) pc.findViewById(R.id.user_list);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
	}
}
