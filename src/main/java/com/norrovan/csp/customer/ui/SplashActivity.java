/*
 * Shows the splash layout, then initializes the app on a background thread and picks a start path
 * from the launch intent. Extras go to runFromGongzuoquan, which compares the bid and orgId they
 * carry with the stored account. A data URI is queried for a SyncAttribute, which is saved to
 * preferences and checked against the address-book keys in a dialog. A start with neither goes to
 * gotoLogin. gotoLogin runs tryAutoLogin off the main thread and opens EntranceActivity only when
 * that returns false; dialogs and posted work run on the main looper.
 */
package com.norrovan.csp.customer.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginService;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.SyncAttribute;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;

public class SplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("splash start", "" + System.currentTimeMillis());
		setContentView(R.layout.splash_main);
		Log.e("ui end", "" + System.currentTimeMillis());
		// getData runs from doInBackground, so every branch it takes starts off the main thread;
		// that is why the later UI steps are posted or run on the UI thread.
		new InitAsyncTask().execute();
	}

	class InitAsyncTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Initialization has to finish before getData, because the branches read the login
			// service, preferences and address-book keys.
			CspApplication.ensureAppInitialized();
			getData();
			return null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Extras take priority over a data URI. When the intent has neither, the activity goes
	 * straight to login.
	 */
	private void getData() {
		Bundle mBundle = getIntent().getExtras();
		if (null != mBundle) {
			this.runFromGongzuoquan(mBundle);
		} else {
			if (null != this.getIntent().getData())
				this.handleIntentData();
			else {
				this.runFromSystem();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Reads the sync attribute from the content URI the activity was started with.
	private void handleIntentData() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					getIntent().getData(),
					null,
					null,
					null,
					null);
			// A null cursor is treated like a plain start.
			if (null == cursor) {
				this.runFromSystem();
				return;
			}
			// An empty result is handled the same way as a null cursor.
			if (cursor.getCount() == 0) {
				this.runFromSystem();
				return;
			}
			// Only the first row is read, even when the query returns several.
			cursor.moveToFirst();
			final SyncAttribute syncAttribute = new SyncAttribute(cursor);

			if (null != syncAttribute) {
				// The attribute is stored before the dialog appears; the cancel path later
				// overwrites it with an empty string.
				Preferences.getInstance(Application.getContext()).putString2("syncAttribute", Utils.serialize(syncAttribute));
			}
			// The dialog is posted to the main looper because this method runs on the AsyncTask
			// thread.
			new Handler(this.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					runFromABContact(syncAttribute);
				}
			});
		} catch (Exception e) {
			// A failure in the query or in building the attribute falls back to the plain login
			// path. The finally block still closes the cursor.
			e.printStackTrace();
			this.runFromSystem();
		} finally {
			if (null != cursor)
				cursor.close();
		}

	}

	private void runFromABContact(final SyncAttribute syncAttribute) {
		if (null == syncAttribute)
			return;
		final CommAlertDialog alertDialog = new CommAlertDialog(this);
		alertDialog.setOkText("切换");
		alertDialog.setCancelText("不切换");
		// The dialog cannot be cancelled, so only its two buttons close it. Cancel clears the
		// stored attribute and continues to login.
		alertDialog.setCancelable(false);
		alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
			@Override
			public void CancelClick() {
				Preferences.getInstance(Application.getContext()).putString2("syncAttribute", "");
				alertDialog.dismiss();
				gotoLogin();
			}});
		if (syncAttribute.userId != AddressBookAccessor.getCompanyKey()) {
			alertDialog.setMessage("检查到您要查看的信息不在当前登录账号内，是否退出登录？");
			alertDialog.setOkClick(new CommAlertDialog.OkClick() {
				@Override
				public void OkClick() {
					alertDialog.dismiss();
					// The gesture is cleared and the user logged out before gotoLogin runs, so
					// auto-login starts from a logged-out state.
					CspApplication.clearGestureAndLogout((Context) SplashActivity.this);
					gotoLogin();
				}});
			alertDialog.show();
		} else if (syncAttribute.orgId != AddressBookAccessor.getUserKey()) {
			alertDialog.setMessage("检测到您要查看的信息不在当前公司内，是否切换？");
			alertDialog.setOkClick(new CommAlertDialog.OkClick() {
				@Override
				public void OkClick() {
					alertDialog.dismiss();
					// The org id is passed as a string. This path does not call gotoLogin itself.
					Utils.switchOrg(SplashActivity.this, syncAttribute.orgId + "");
				}});
			alertDialog.show();
		} else {
			// When both keys match, no dialog is shown and login proceeds with the saved attribute
			// kept.
			gotoLogin();
		}
	}

	private void runFromSystem() {
		new Handler(this.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				gotoLogin();
			}
		});

	}

	class GotoLoginAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			return CspApplication.instance.tryAutoLogin(SplashActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A true result leaves this activity open and does nothing more here. A false result
			// fades to EntranceActivity and closes the splash.
			if (!result) {
				startActivity(EntranceActivity.class);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			}
		}
	}

	private void gotoLogin() {
		new GotoLoginAsyncTask().execute();
	}

	private void runFromGongzuoquan(Bundle mBundle) {
		Utils.setLaunchSource("");
		// getLong returns 0 when the key is missing, so such a launch fails the bid > 0 check
		// below.
		Long bid = mBundle.getLong("bid");
		final String orgId = mBundle.getString("orgId");
		final String code = mBundle.getString("code");
		final String orgName = mBundle.getString("orgName");
		final String account = mBundle.getString("account");
		final LoginService loginService = Application.getLoginService();

		// All three values are needed: a positive bid, a non-empty orgId and a non-empty code. For
		// example, bid 5 and orgId "12" against stored "5" and "12" while logged out logs in with
		// the code and then finishes.
		if (bid > 0 && !TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(code)) {
			AccountPreferences accountPreferences = Application.getAccountPreferences();
			if (accountPreferences.getBid().equalsIgnoreCase(String.valueOf(bid)) && accountPreferences.getOrgId().equalsIgnoreCase(orgId)) {
				if (!loginService.isLoggedIn()) {
					Utils.loginWithCode(this, "", code, account);
					this.finish();
				} else {
					// If the user is already logged in and a portal is in the activity list,
					// finishing the splash uncovers it.
					if (ActivityManger.getInstance().containNewPortalActivity()) {
						this.finish();
					} else {
						gotoLogin();
					}
				}
			} else {
				// The stored account differs, so a switch-account dialog opens on the UI thread.
				// Cancelling it, or any exception while showing it, closes the splash.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Utils.showSwitchAccountDialog(SplashActivity.this, orgName, account, orgId, code, new CommAlertDialog.CancelClick() {

								@Override
								public void CancelClick() {
									finish();
								}

							});
						} catch (Exception e) {
							finish();
						}
					}
				});

			}
		} else if (!loginService.isLoggedIn()) {
			// When the extras are incomplete, a logged-out user goes to login and a logged-in user
			// follows the same portal check as above.
			gotoLogin();
		} else {
			if (ActivityManger.getInstance().containNewPortalActivity()) {
				this.finish();
			} else {
				gotoLogin();
			}
		}
	}
}
