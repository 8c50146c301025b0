/*
 * Drives the registration, password-reset, invitation and organisation screens end to end through
 * the inherited helpers. SERVER acts as the back end: each test seeds it first and checks it at
 * the end. Each test uses its own phone numbers, so accounts made by one test can't clash with
 * another's. The two row helpers build list rows through the adapter, so a row can be clicked
 * whether or not the list has laid it out. Registration is split at the second screen by
 * registerStep1 and fillStep2, so a test can submit bad input there several times before the valid
 * run.
 */
package com.norrovan.csp.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.main.NewPortalActivity;
import com.norrovan.csp.customer.ui.other.InvitedMeActivity;
import com.norrovan.csp.customer.ui.other.ModifyOrgNameActivity;
import com.norrovan.csp.customer.ui.other.MyOrgListActivity;
import com.norrovan.csp.customer.ui.other.OrgListActivity;
import com.norrovan.csp.customer.ui.other.PerfectOrgInfoActivity;
import com.norrovan.csp.customer.ui.other.RegInvitedMeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountJobsTest extends AppTestCase {

	/** The i-th data row of a list, as the list draws it. */
	private static View row(Activity a, int listId, int i) {
		ListView lv = (ListView) a.findViewById(listId);
		// Adapter positions count header views, so the header count is added to turn a data index
		// into an adapter position; for example, with one header, data row 0 is adapter position
		// 1. A null convertView asks the adapter for a fresh view rather than a recycled one.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** The data row of a list whose text view shows this text. */
	private static View row(Activity a, int listId, int textId, String text) {
		ListView lv = (ListView) a.findViewById(listId);
		// The bound subtracts the headers, so i stays a data-relative index, the same kind that
		// row(a, listId, i) takes.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
			View v = row(a, listId, i);
			// contentEquals compares against any CharSequence, so styled text matches its plain
			// string too.
			if (text.contentEquals(((android.widget.TextView) v.findViewById(textId)).getText())) return v;
		}
		// No row matched, and the searched text becomes the failure message.
		throw new AssertionError(text);
	}

	/**
	 * Starts from the launch screen, gets a code for a phone with no account yet, types it in,
	 * accepts the agreement and returns the second registration screen.
	 */
	private static RegistStep2Activity registerStep1(String phone) throws Exception {
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.regist_btn);
		RegistStep1Activity s1 = next(RegistStep1Activity.class);
		type(s1, R.id.phone, phone);
		// String.valueOf turns a missing code into a string, so the wait has something to compare
		// against even before any code was sent.
		String before = String.valueOf(SERVER.lastCode(phone));
		click(s1, R.id.send_btn);
		// The wait ends only when a code differs from the one held before the click, so a stale
		// code from an earlier send is never typed.
		waitFor(() -> SERVER.lastCode(phone) != null && !SERVER.lastCode(phone).equals(before));
		type(s1, R.id.code, SERVER.lastCode(phone));
		// The agreement box is clicked only when it is unchecked, since clicking a checked box
		// would uncheck it.
		if (!((CheckBox) s1.findViewById(R.id.agrement_cb)).isChecked()) s1.findViewById(R.id.agrement_cb).performClick();
		click(s1, R.id.next_btn);
		return next(RegistStep2Activity.class);
	}

	/**
	 * Types all three fields as given, including empty strings, then submits; the field-check test
	 * relies on this to hit one rule at a time.
	 */
	private static void fillStep2(RegistStep2Activity s2, String org, String name, String pwd) {
		type(s2, R.id.orgFullEdiText, org);
		type(s2, R.id.userNameEdiText, name);
		type(s2, R.id.passwordEdiText, pwd);
		click(s2, R.id.registButton);
	}

	@Test
	public void register() throws Exception {
		RegistStep2Activity s2 = registerStep1("13900000001");
		fillStep2(s2, "新注册公司", "赵六", "secret6");
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("新注册公司", SERVER.orgOf("13900000001"));
		assertEquals("赵六", SERVER.user("13900000001").get("name"));
	}

	@Test
	public void registerChecksItsFieldsAndKnownPhones() throws Exception {
		SERVER.addUser("13900000002", "secret1", "老用户", "老公司");
		RegistStep2Activity s2 = registerStep1("13900000003");
		// The organisation is left empty while the password is valid, so the first error can only
		// be the organisation rule; the next call fills the organisation and uses a five-character
		// password, so the length error is the only one left.
		fillStep2(s2, "", "名", "secret1");
		assertEquals(s2.getString(R.string.reg_org_full_name_info), text(s2, R.id.error_message));
		fillStep2(s2, "公司", "名", "12345");
		assertEquals(s2.getString(R.string.pwd_length_error), text(s2, R.id.error_message));

		// 13900000002 already has an account, so asking for a code shows a dialog instead, and its
		// button leads to login with the phone filled in.
		RegistStep1Activity s1 = open(RegistStep1Activity.class, null);
		type(s1, R.id.phone, "13900000002");
		click(s1, R.id.send_btn);
		// The dialog only appears once the server has answered, so the wait checks that it exists,
		// that it is showing and that it holds the button text before clicking.
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即登录") != null);
		clickInDialog("立即登录");
		LoginActivity login = next(LoginActivity.class);
		assertEquals("13900000002", text(login, R.id.loginNew_uid));
	}

	@Test
	public void registerAcceptingAPendingInvitation() throws Exception {
		SERVER.addUser("13900000004", "secret1", "邀请人", "邀请公司");
		// Because an invitation is pending for the new phone, submitting the second screen leads
		// to the invitations list rather than to the portal.
		SERVER.invite("13900000004", "13900000005");
		RegistStep2Activity s2 = registerStep1("13900000005");
		fillStep2(s2, "自己的公司", "受邀人", "secret5");
		RegInvitedMeActivity inv = next(RegInvitedMeActivity.class);
		assertTrue(row(inv, R.id.invited_me_list, 0).findViewById(R.id.apply_invited).performClick());
		assertNotNull(next(NewPortalActivity.class));
		// After accepting, the user belongs to the inviter's organisation, not to the one typed on
		// the second screen.
		assertEquals("邀请公司", SERVER.orgOf("13900000005"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		SERVER.addUser("13900000006", "secret1", "忘记", "忘记公司");
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.go_login);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.loginNew_uid, "");
		click(login, R.id.button_forget_pwd);
		ForgetPwdStep1Activity s1 = next(ForgetPwdStep1Activity.class);
		type(s1, R.id.mobile_et, "13900000006");
		click(s1, R.id.next_btn);
		ForgetPwdStep2Activity s2 = next(ForgetPwdStep2Activity.class);
		// The code is requested when step 2 opens, so the test waits for the server to hold it
		// before typing.
		waitFor(() -> SERVER.lastCode("13900000006") != null);
		type(s2, R.id.code_et, SERVER.lastCode("13900000006"));
		click(s2, R.id.next_btn);
		ForgetPwdStep3Activity s3 = next(ForgetPwdStep3Activity.class);
		type(s3, R.id.loginNew_pwd, "newpass1");
		// The repeat field differs here, so the screen must show an alert and stay open; matching
		// the repeat afterwards lets it finish.
		type(s3, R.id.loginNew_pwd_repeat, "newpass2");
		click(s3, R.id.modify_pwd_btn);
		assertTrue(text(s3, R.id.alert_msg_text).length() > 0);
		type(s3, R.id.loginNew_pwd_repeat, "newpass1");
		click(s3, R.id.modify_pwd_btn);
		waitFor(s3::isFinishing);
		// The login screen is still alive under the reset screens, so the same instance is used to
		// log in with the new password.
		type(login, R.id.loginNew_uid, "13900000006");
		type(login, R.id.loginNew_pwd, "newpass1");
		click(login, R.id.loginNew_login);
		assertNotNull(next(NewPortalActivity.class));
	}

	@Test
	public void chooseTheOrganisationAfterLogin() throws Exception {
		SERVER.addUser("13900000007", "secret1", "多企业", "授权企业");
		SERVER.addUser("13900000008", "secret1", "管理员", "未授权企业");
		SERVER.join("13900000007", "未授权企业", false);
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.go_login);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.loginNew_uid, "13900000007");
		type(login, R.id.loginNew_pwd, "secret1");
		click(login, R.id.loginNew_login);
		MyOrgListActivity orgs = next(MyOrgListActivity.class);
		// The account has two organisations, so login stops at the organisation list; row 0 is
		// expected to be the user's own organisation.
		assertTrue(row(orgs, R.id.my_org_list, 0).findViewById(R.id.acvite_app).performClick());
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("授权企业", Application.getAccountPreferences().getOrgName());
	}

	@Test
	public void acceptAnInvitationAtLogin() throws Exception {
		SERVER.addUser("13900000009", "secret1", "被邀请", "原公司");
		SERVER.addUser("13900000010", "secret1", "邀请者", "新东家");
		SERVER.invite("13900000010", "13900000009");
		EntranceActivity entrance = (EntranceActivity) launch();
		click(entrance, R.id.go_login);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.loginNew_uid, "13900000009");
		type(login, R.id.loginNew_pwd, "secret1");
		click(login, R.id.loginNew_login);
		InvitedMeActivity inv = next(InvitedMeActivity.class);
		assertTrue(row(inv, R.id.invited_me_list, 0).findViewById(R.id.apply_invited).performClick());
		// row() builds a fresh view on every poll, so the wait sees the button's new text once the
		// acceptance has reached the server. The same button is then clicked again to go in.
		waitFor(() -> "进入客户管家".contentEquals(((android.widget.TextView) row(inv, R.id.invited_me_list, 0).findViewById(R.id.apply_invited)).getText()));
		assertEquals("新东家", SERVER.orgOf("13900000009"));
		assertTrue(row(inv, R.id.invited_me_list, 0).findViewById(R.id.apply_invited).performClick());
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("新东家", Application.getAccountPreferences().getOrgName());
	}

	@Test
	public void completeAnInvitedUsersInfo() throws Exception {
		SERVER.addUser("13900000011", "secret1", "管理员", "邀请新人公司");
		SERVER.invite("13900000011", "13900000012");
		launch();
		Intent i = new Intent();
		// The activation details arrive as a JSON string in the "info" extra, built from the code
		// the server issued to the invited phone.
		i.putExtra("info", "{\"userId\":\"13900000012\",\"activeCode\":\"" + SERVER.lastCode("13900000012") + "\"}");
		PerfectUserInfoActivity p = open(PerfectUserInfoActivity.class, i);
		click(p, R.id.ok);
		// Submitting with no name shows the empty-name error before anything is sent.
		assertEquals(p.getString(R.string.error_name_empty), text(p, R.id.error_message));
		type(p, R.id.name, "新人");
		type(p, R.id.password, "secret12");
		click(p, R.id.ok);
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("邀请新人公司", SERVER.orgOf("13900000012"));
	}

	@Test
	public void completeTheOrganisationName() throws Exception {
		SERVER.addUser("13900000015", "secret1", "无名企业主", "");
		signIn("13900000015", "secret1");
		Intent i = new Intent();
		// With this extra set, saving is expected to go on to the portal, as the assertions below
		// check.
		i.putExtra("startPortalActivity", true);
		PerfectOrgInfoActivity p = open(PerfectOrgInfoActivity.class, i);
		type(p, R.id.org_name_edit, "补全的公司");
		click(p, R.id.common_edit_right_btn);
		waitFor(p::isFinishing);
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("补全的公司", Application.getAccountPreferences().getOrgName());
		assertEquals("补全的公司", SERVER.orgOf("13900000015"));
	}

	@Test
	public void switchAndRenameTheOrganisation() throws Exception {
		SERVER.addUser("13900000013", "secret1", "切换者", "第二家");
		SERVER.addUser("13900000014", "secret1", "切换者", "第一家");
		SERVER.join("13900000014", "第二家", true);
		Activity portal = signIn("13900000014", "secret1");
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_my_companys);
		OrgListActivity list = next(OrgListActivity.class);
		// Renaming 第二家 changes the stored organisation name, which shows that it is the current
		// organisation after sign-in. The server side is checked through 13900000013, whose own
		// organisation it is.
		assertTrue(row(list, R.id.org_list, R.id.orgNameTextView, "第二家").findViewById(R.id.modifyOrgNameButton).performClick());
		ModifyOrgNameActivity modify = next(ModifyOrgNameActivity.class);
		type(modify, R.id.org_name_edit, "改名后的公司");
		click(modify, R.id.common_edit_right_btn);
		waitFor(modify::isFinishing);
		assertEquals("改名后的公司", Application.getAccountPreferences().getOrgName());
		// The list screen is still open underneath, and 第一家 is found again by its text, so the
		// rename of the other row doesn't affect the lookup.
		assertTrue(row(list, R.id.org_list, R.id.orgNameTextView, "第一家").findViewById(R.id.orgListItemLayout).performClick());
		// Switching asks for confirmation in a dialog, which must be accepted before the portal is
		// rebuilt.
		clickInDialog("切换");
		assertNotNull(next(NewPortalActivity.class));
		assertEquals("第一家", Application.getAccountPreferences().getOrgName());
		assertEquals("改名后的公司", SERVER.orgOf("13900000013"));
	}
}
