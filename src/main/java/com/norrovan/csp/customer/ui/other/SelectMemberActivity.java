/*
 * Lets the user pick another member to mention and returns that member's name and id. onCreate
 * sets the layout, injects views and wires the back, invite, search, index-bar and row-click
 * listeners. If users are not yet cached, a loading dialog is shown and UserViewModel fetches
 * them; its FINISHED or FAILED signal then calls loadData. loadData fills allList from
 * UserInfoViewModel, and search and index jumps read that list. The invite button is shown only to
 * users whose cached level is 1 or 2.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.MemberAdapter;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.model.UserInfoViewModel;
import com.norrovan.csp.customer.model.UserViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.InviteUserManager;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberActivity extends BaseActivity {

	/**
	 * Request code callers can use when starting this screen for a result.
	 */
	public static final int SELECT_MEMBER = 49;

	TextView mCommonEditTitle;

	ImageView mCommonEditLeftBtn;

	EditText mSearchTxt;

	XListView mListView;

	IndexBar mContactLetterView;

	TextView mCommonEditRightBtn;

	View mainView;

	View emptyView;

	Button inviteBtn;

	ViewStub searchEmptyView;

	private MemberAdapter mAdapter;

	/**
	 * Full member list as last loaded; the search filter and the index bar both read it, and the
	 * adapter may show a filtered subset.
	 */
	private List<User> allList = new ArrayList<>();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_member_activity);
		// Must come after setContentView and before initViews, which uses the injected fields at
		// once.
		ButterKnife.inject(this);
		initViews();

		refreshActivityTheme();
	}

	private UserViewModel userViewModel;

	private void initViews() {
		userViewModel = new UserViewModel(this);
		// Registers this activity so the annotated signal methods below receive the view model's
		// results.
		userViewModel.addObserver(this);

		mAdapter = new MemberAdapter(this);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(mAdapter);

		mCommonEditRightBtn.setVisibility(View.INVISIBLE);
		mContactLetterView = (IndexBar) findViewById(R.id.contact_letter_view);
		findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);

		mCommonEditTitle.setText("@谁");

		mCommonEditLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		inviteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteMember();
			}
		});


		mSearchTxt.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Reads the whole field rather than s, so each keystroke filters on the
						// full trimmed text.
						String key = mSearchTxt.getText().toString().trim();
						searchList(key);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				}
		);

		mContactLetterView.setOnItemTouchListener(new IndexBar.OnItemTouchListener() {
			@Override
			public void onItemTouched(String str) {
				gotoIndex(str);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Minus one skips the list's header row: a tap at position 3 opens item 2.
				User user = (User) mAdapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.putExtra("at_username", user.name);
				intent.putExtra("at_userid", user.userId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		dialog = Utils.createLoadingDialog(this, false);
		// Without the cached flag the users are fetched first and loadData runs from the signal
		// handler; otherwise the cache is read directly.
		if (!Application.getAccountPreferences().getBoolean("user_loaded")) {
			dialog.show();
			userViewModel.loadUsers();
		} else {
			loadData();
		}

		long userLev = Utils.parseLong(Application.getAccountPreferences().getUserId());
		// A user id that parses to 0 skips this block, leaving the button at its layout
		// visibility.
		if (userLev != 0) {
			UserLevel userLevel = UserCache.getUserLevel(userLev);
			if (userLevel != null) {
				if (userLevel.userLevel == 1 || userLevel.userLevel == 2) {
					inviteBtn.setVisibility(View.VISIBLE);
				} else {
					inviteBtn.setVisibility(View.GONE);
				}
			} else {
				inviteBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * "#" scrolls to the top; any other letter jumps to the first member whose shortSpell starts
	 * with it, ignoring case. If no member matches, the list does not move.
	 */
	private void gotoIndex(String str) {
		int len = str.length();

		if ("#".equalsIgnoreCase(str)) {
			mListView.setSelection(0);
		} else {
			boolean have = false;
			for (int i = 0; i <= allList.size() - 1; i++) {
				String shortSpell = allList.get(i).shortSpell;
				// The length check keeps substring in range: for str "Z" and shortSpell "zs", "z"
				// equals "Z" ignoring case, so it matches.
				if (!TextUtils.isEmpty(shortSpell) && len <= shortSpell.length() && shortSpell.substring(0, len).equalsIgnoreCase(str)) {
					have = true;
					break;
				}
			}

			if (have) {
				int index = 0;
				for (int i = 0; i <= allList.size() - 1; i++) {
					String shortSpell = allList.get(i).shortSpell;
					if (!TextUtils.isEmpty(shortSpell) && len <= shortSpell.length() && shortSpell.substring(0, len).equalsIgnoreCase(str)) {
						index = i;
						break;
					}
				}
				// the list has a header row, so positions are shifted by one
				mListView.setSelection(index + 1);
			}
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void complete(UISignal sender) {
		// The dialog exists only after initViews, hence the null check.
		if (dialog != null)
			dialog.dismiss();
		loadData();
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void fail(UISignal sender) {
		if (dialog != null)
			dialog.dismiss();
		loadData();
	}

	/**
	 * An empty key restores allList and hides the no-result stub. Otherwise a member is kept if
	 * name, fullSpell, shortSpell or mobile contains the key; contains is case-sensitive, so "Li"
	 * does not match "li".
	 */
	private void searchList(String key) {
		if (Utils.isNotEmpty(key)) {
			List<User> users = new ArrayList<User>();
			for (int i = 0; i <= allList.size() - 1; i++) {
				User customer = allList.get(i);
				if (customer != null) {
					String name = customer.name;
					String fullSpell = customer.fullSpell;
					String shortSpell = customer.shortSpell;
					String mobile = customer.mobile;
					if (
							(!TextUtils.isEmpty(name) && name.contains(key))
									||
									(!TextUtils.isEmpty(fullSpell) && fullSpell.contains(key))
									||
									(!TextUtils.isEmpty(shortSpell) && shortSpell.contains(key))
									||
									(!TextUtils.isEmpty(mobile) && mobile.contains(key))
							) {
						users.add(customer);
					}
				}
			}
			mAdapter.setUsers(users);
			if (users.size() > 0) {
				searchEmptyView.setVisibility(View.GONE);
			} else {
				searchEmptyView.setVisibility(View.VISIBLE);
			}
		} else {
			searchEmptyView.setVisibility(View.GONE);
			mAdapter.setUsers(allList);
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal sender) {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * With no active users, allList keeps its old contents and only the empty view is shown.
	 */
	private void loadData() {
		List<User> users = UserInfoViewModel.getInstance().getActiveOtherUsers();
		if (users != null && users.size() > 0) {
			allList.clear();
			allList.addAll(users);
			mAdapter.setUsers(users);
			mainView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			mainView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshActivityTheme() {
	}

	private void inviteMember() {
		// Closes this picker after opening the invite screen, so back does not return here.
		startActivity(InviteUserManager.class);
		finish();
	}
}
