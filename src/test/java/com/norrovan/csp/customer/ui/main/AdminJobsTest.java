/*
 * Robolectric tests drive the admin screens of the customer app. Each test seeds users or
 * invitations on the SERVER fake, logs in, and clicks through from the portal's 我 tab to a screen.
 * It then polls with waitFor until either the UI or SERVER shows the expected result. The helpers
 * list, rows and clickInRow work on ListViews by building row views straight from the adapter.
 * They skip header and footer views, so every position counts data rows only. Each test uses its
 * own block of mobile numbers, so no two tests share an organisation.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.AppTestCase;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.ApplyListActivity;
import com.norrovan.csp.customer.ui.InviteUserActivity;
import com.norrovan.csp.customer.ui.InviteUserManager;
import com.norrovan.csp.customer.ui.InvitedUserListActivity;
import com.norrovan.csp.customer.ui.PartnersQRCodeShareActivity;
import com.norrovan.csp.customer.ui.PartnersShareInfoActivity;
import com.norrovan.csp.customer.ui.PrivilegeControlActivity;
import com.norrovan.csp.customer.ui.other.BindFacilitatorActivity;
import com.norrovan.csp.customer.ui.other.FacilitatorInfoActivity;
import com.norrovan.csp.customer.ui.other.FindFacilitatorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Jobs: enterprise configuration, invitations, stopping users, applications, service provider, partner QR code. */
public class AdminJobsTest extends AppTestCase {

	/** Logs in as the founder (admin) of a new organisation, adds members, and opens 企业配置 from the 我 tab. */
	static CompanyManager companyManager(String mobile, String... members) throws Exception {
		Activity portal = loginAs(mobile);
		// Each member joins the founder's organisation "公司" + mobile. The member's display name is
		// "同事" plus the digits after the first seven, so 13900018103 becomes 同事8103.
		for (String m : members) SERVER.addUser(m, "secret1", "同事" + m.substring(7), "公司" + mobile);
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_companys_config);
		return next(CompanyManager.class);
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static int rows(ListView l) {
		// A null adapter counts as 0 rows, so waitFor can poll before the screen has bound its
		// list. Header and footer views are subtracted from the count. For example, a count of 4
		// with one header and one footer gives 2 data rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Clicks a view inside a list row, as bound by the row's adapter. */
	static void clickInRow(ListView l, int pos, int id) {
		// A null convertView makes the adapter inflate and bind a fresh row, and the position is
		// shifted past the headers. performClick returns true only when the adapter attached a
		// click listener to that view, so the assert also proves the listener is bound.
		View row = l.getAdapter().getView(pos + l.getHeaderViewsCount(), null, l);
		assertTrue(row.findViewById(id).performClick());
	}

	@Test
	public void enterpriseConfigShowsLicences() throws Exception {
		CompanyManager cm = companyManager("13900018001");
		// The licence text is filled only after the server reply, so the test waits for 已授权 before
		// comparing the full string. A new organisation whose founder is its only user is expected
		// to show 10 licences with 1 in use.
		waitFor(() -> text(cm, R.id.count).contains("已授权"));
		assertEquals("授权许可数: 10 人已授权: 1 人", text(cm, R.id.count));
	}

	@Test
	public void memberHasNoEnterpriseConfig() throws Exception {
		// Seeding 13900018104 into 公司13900018004 before that number logs in makes the tested
		// number a plain member rather than the founder. That is why the config entry is expected
		// to answer with the no-privilege toast.
		SERVER.addUser("13900018104", "secret1", "老板", "公司13900018004");
		Activity portal = loginAs("13900018004");
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_companys_config);
		waitFor(() -> getString(R.string.no_privilege_error).equals(toast()));
	}

	@Test
	public void inviteByTypedNumberAndReinvite() throws Exception {
		CompanyManager cm = companyManager("13900018002");
		click(cm, R.id.invite_view);
		InviteUserManager manager = next(InviteUserManager.class);
		click(manager, R.id.invite_from_input_view);
		InviteUserActivity invite = next(InviteUserActivity.class);
		// Validation runs in this order: empty input, then a 7-digit number with a bad format,
		// then a valid 11-digit number that reaches the success dialog.
		click(invite, R.id.next_btn);
		assertEquals(getString(R.string.phone_num_empty), text(invite, R.id.error_message));
		type(invite, R.id.mobile_et, "1390001");
		click(invite, R.id.next_btn);
		assertEquals(getString(R.string.phone_format_error), text(invite, R.id.error_message));
		type(invite, R.id.mobile_et, "13900018102");
		click(invite, R.id.next_btn);
		waitFor(() -> findText(dialogView(), getString(R.string.invite_success_title)) != null);
		String first = SERVER.lastCode("13900018102");
		assertNotNull(first);

		// The first invite is expired on the server so that re-invite is allowed. Success is
		// detected by lastCode changing away from the first code.
		SERVER.expireInvites("13900018102");
		click(manager, R.id.invite_list_view);
		InvitedUserListActivity invited = next(InvitedUserListActivity.class);
		ListView l = list(invited, R.id.list);
		waitFor(() -> rows(l) == 1);
		clickInRow(l, 0, R.id.re_invite);
		waitFor(() -> !first.equals(SERVER.lastCode("13900018102")));
	}

	@Test
	public void stopUserPrivilege() throws Exception {
		CompanyManager cm = companyManager("13900018003", "13900018103");
		click(cm, R.id.stop_privilege_view);
		PrivilegeControlActivity pc = next(PrivilegeControlActivity.class);
		ListView l = list(pc, R.id.user_list);
		// The two rows are the founder and the one seeded member. Row 1 is stopped after the 确定
		// confirmation, and the list drops to one row.
		waitFor(() -> rows(l) == 2);
		clickInRow(l, 1, R.id.stop_button);
		clickInDialog("确定");
		waitFor(() -> rows(l) == 1);
	}

	@Test
	public void approveJoinApplication() throws Exception {
		SERVER.addUser("13900018105", "secret1", "申请人", "别家公司K4");
		loginAs("13900018005");
		SERVER.invite("13900018005", "13900018105");
		ApplyListActivity apply = open(ApplyListActivity.class, null);
		ListView l = list(apply, R.id.user_list);
		// Both conditions are polled together, because the list and the 现已授权 count are filled
		// separately.
		waitFor(() -> rows(l) == 1 && text(apply, R.id.count).contains("现已授权1人"));
		// This clicks adapter position 1, which includes any header views, before the agree button
		// in data row 0 is pressed.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 0);
		clickInRow(l, 0, R.id.agree);
		waitFor(() -> getString(R.string.subscribe_success).equals(toast()));
		// This is checked right after the success toast: the approved application must already be
		// gone from the list.
		assertEquals(0, rows(l));
	}

	@Test
	public void bindServiceProvider() throws Exception {
		SERVER.addUser("13900018207", "secret1", "服务商", "服务商K5");
		// The service provider code typed below is the provider organisation's id, turned into a
		// String by concatenation.
		String code = "" + SERVER.orgId("服务商K5");
		CompanyManager cm = companyManager("13900018007");
		click(cm, R.id.facilitator_view);
		FindFacilitatorActivity find = next(FindFacilitatorActivity.class);
		type(find, R.id.recommender_et, code);
		click(find, R.id.find_btn);
		BindFacilitatorActivity bind = next(BindFacilitatorActivity.class);
		assertEquals("服务商K5", text(bind, R.id.name));
		click(bind, R.id.bind_btn);
		FacilitatorInfoActivity info = next(FacilitatorInfoActivity.class);
		assertEquals("服务商K5", text(info, R.id.name));
		// once bound, 服务商 opens the details directly
		click(cm, R.id.facilitator_view);
		// Once a provider is bound, 服务商 opens FacilitatorInfoActivity directly, and its code field
		// shows the same organisation id.
		assertEquals(code, text(next(FacilitatorInfoActivity.class), R.id.code));
	}

	@Test
	public void partnerQrCode() throws Exception {
		SERVER.addUser("13900018208", "secret1", "代账", "代账K6");
		Activity portal = loginAs("13900018008");
		click(portal, R.id.myRadioButton);
		click(portal, R.id.navigation_my_partners);
		PartnersShareInfoActivity info = next(PartnersShareInfoActivity.class);
		// The mobile field starts out filled with the logged-in number.
		assertEquals("13900018008", text(info, R.id.mobileEditText));
		type(info, R.id.serviceProviderCodeEditText, "" + SERVER.orgId("代账K6"));
		// The 3-digit number "139" is refused with a dialog that is closed by 知道了. Only the full
		// number leads on to the QR screen.
		type(info, R.id.mobileEditText, "139");
		click(info, R.id.generateQRCodeButton);
		clickInDialog("知道了");
		type(info, R.id.mobileEditText, "13900018308");
		click(info, R.id.generateQRCodeButton);
		PartnersQRCodeShareActivity qr = next(PartnersQRCodeShareActivity.class);
		assertTrue(text(qr, R.id.partner_name).contains("代账K6"));
		// The partner's mobile is kept in the account preferences. That is why opening 我的合作伙伴
		// again goes straight to the QR share screen.
		assertEquals("13900018308", Application.getAccountPreferences().getFacilitatorMobile());
		click(portal, R.id.navigation_my_partners);
		assertNotNull(next(PartnersQRCodeShareActivity.class));
	}

	static View dialogView() {
		// This is the decor view of the most recent dialog Robolectric has seen, so findText can
		// search the whole dialog.
		return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static String getString(int id) {
		// Resources are resolved against the Robolectric application, so expected messages follow
		// the app's own strings.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void inviteFromPhoneContacts() throws Exception {
		// This registers PhoneAddressBook as the provider for the contacts authority, so the app's
		// contact queries read the entries the test adds.
		org.robolectric.Robolectric.setupContentProvider(com.norrovan.csp.customer.ui.sync.PhoneAddressBook.class, android.provider.ContactsContract.AUTHORITY);
		CompanyManager cm = companyManager("13900018009");
		// The first contact is stored as "+86 139-0001-8109", yet the invite is expected under
		// 13900018109. This shows the app strips the country code and separators.
		com.norrovan.csp.customer.ui.sync.PhoneAddressBook.add(cm, "通讯录同事", null, "+86 139-0001-8109");
		com.norrovan.csp.customer.ui.sync.PhoneAddressBook.add(cm, "新同事", null, "13900018209");
		click(cm, R.id.invite_view);
		InviteUserManager manager = next(InviteUserManager.class);
		click(manager, R.id.invite_from_contact_view);
		com.norrovan.csp.customer.ui.InviteFromContactActivity invite = next(com.norrovan.csp.customer.ui.InviteFromContactActivity.class);
		ListView l = list(invite, R.id.listView);
		waitFor(() -> rows(l) == 2);
		// Only the first of the two contacts is selected. The invited list must then hold exactly
		// that one person.
		clickInRow(l, 0, R.id.import_contact_body);
		click(invite, R.id.send_button);
		waitFor(() -> SERVER.lastCode("13900018109") != null);
		click(manager, R.id.invite_list_view);
		ListView sent = list(next(InvitedUserListActivity.class), R.id.list);
		// contentEquals compares the TextView's CharSequence without turning it into a String
		// first.
		waitFor(() -> rows(sent) == 1 && "通讯录同事".contentEquals(((android.widget.TextView) sent.getAdapter().getView(sent.getHeaderViewsCount(), null, sent).findViewById(R.id.name)).getText()));
	}
}
