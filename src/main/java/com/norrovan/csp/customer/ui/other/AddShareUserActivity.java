/*
 * Lists the users a customer is not yet shared with, lets the user filter them by text or jump by
 * index letter, and shares the customer with a tapped user. Loading and sharing go through a view
 * model whose FINISHED and FAILED signals come back to `complete` and `fail`, tagged with the
 * action name. A loading dialog is shown before each request and dismissed in both signal
 * handlers. `allList` holds the sorted full result; search and index jumps read it, and the
 * adapter shows either it or a filtered copy.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.AddShareUserAdapter;
import com.norrovan.csp.customer.data.SharedUser;
import com.norrovan.csp.customer.model.ShareManageViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.CustomerShareIntroductionActivity;
import com.norrovan.csp.customer.utils.SharedUserSort;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerAppBackColorRelativeLayout;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddShareUserActivity extends BaseActivity{

	TextView mCommonViewTitle;
	ImageView mCommonViewLeftBtn;
	ImageView mCommonViewRightButton;
	EditText mSearchTxt;
	XListView mListView;
	IndexBar mContactLetterView;
	RelativeLayout body;
	CustomerAppBackColorRelativeLayout emptyView;

	private ShareManageViewModel shareManageViewModel;

	private List<SharedUser> allList  = new ArrayList<>();

	private AddShareUserAdapter mAdapter;
	private long customerId;
	private  Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be injected before `initViews` uses them, and `customerId`
		// must be read before `loadData` sends it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_share_user_activity);
		ButterKnife.inject(this);
		getData();
		initViews();
		loadData();

	}

	private void getData(){
		Bundle extras = getIntent().getExtras();
		if( null != extras){
			// With no extras, `customerId` stays 0 and is still sent to the view model.
			customerId =  extras.getLong("customer");
		}
	}

	private void showDialog(){
		// Created once and reused, so repeated requests do not stack dialogs.
		if( null == dialog ){
			dialog = Utils.createLoadingDialog(this, true);
		}
		dialog.show();
	}

	private void hideDialog(){
		if( null != dialog ){
			dialog.dismiss();
		}
	}

	private void initViews(){
		shareManageViewModel = new ShareManageViewModel(AddShareUserActivity.this);
		shareManageViewModel.addObserver(this);
		mAdapter = new AddShareUserAdapter(AddShareUserActivity.this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(mAdapter);

		mContactLetterView = (IndexBar) findViewById(R.id.contact_letter_view);

		mCommonViewTitle.setText(getResources().getString(R.string.manage_participant));
		mCommonViewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCommonViewRightButton.setImageResource(R.drawable.help_icon);
		mCommonViewRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CustomerShareIntroductionActivity.class);
			}
		});

		mSearchTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String search = mSearchTxt.getText().toString().trim();
				searchList(search);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});


		mContactLetterView.setOnItemTouchListener(new IndexBar.OnItemTouchListener() {
			@Override
			public void onItemTouched(String letter) {
				gotoIndex(letter);
			}
		});

		mAdapter.setListener(new AddShareUserAdapter.Listener() {

			@Override
			public void onAdd(SharedUser sharedUser) {
				showDialog();
				// Remembered so the "share" result can mark the right row; a second tap before the
				// result arrives replaces it.
				currSharedUserId = sharedUser.id;
				shareManageViewModel.shareCustomer(customerId, sharedUser.id);
				MobclickAgent.onEvent(AddShareUserActivity.this, "Sharepeople_add");
			}
		});

	}

	/**
	 * Finds the first user whose `shortSpell` starts with the touched letter, ignoring case. With
	 * `shortSpell` values ["ab", "bc"] and letter "B", index 1 matches and the list selects row 2.
	 * A letter longer than a name's `shortSpell` skips that name, and no match leaves the list
	 * where it is; "#" jumps to the top.
	 */
	private void gotoIndex(String letter) {
		boolean flag = false;
		int size = letter.length();
		if(!("#").equalsIgnoreCase(letter)){
			int i;
			for (i = 0; i <= allList.size() - 1; i++) {
				String head = allList.get(i).shortSpell;
				int length = head.length();
				if(size <= length ){
					if (head.substring(0,size).equalsIgnoreCase(letter)) {
						flag = true;
						break;
					}
				} 
			}
			if (flag) {
				// the list shows a header row before the first item
				mListView.setSelection(i+1);
			}
		}else{
			mListView.setSelection(0);
		}

	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
    public void complete(UISignal signal){
		hideDialog();
		String action  = (String) signal.getObject();
		// Sorted with `SharedUserSort` before display, so the letter jumps in `gotoIndex` follow
		// the same order as the rows.
		if( "getUnShareUserList".equalsIgnoreCase(action) ){
			allList = shareManageViewModel.getUnSharedUsers();
			SharedUserSort sharedUserSort = new SharedUserSort();
			Collections.sort(allList, sharedUserSort);
			mAdapter.setUsers(allList);
			setEmptyView();
		}
		// These actions are checked separately, so one signal handles whichever action name it
		// carries.
		if( "share".equalsIgnoreCase(action) ){
			alert(getString(R.string.share_success_message));
			mAdapter.markSelected(currSharedUserId);
		}		
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public  void fail(UISignal signal){
		hideDialog();
		Utils.showToast(this, shareManageViewModel.getErrorMessage());
		// Updates the empty view on failure too, so a failed first load shows the empty view
		// rather than a blank list.
		setEmptyView();
	}

	private void setEmptyView(){
		if( mAdapter.getCount()>0 ){
			body.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}else{
			body.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Matching is a case-sensitive substring test on name, spellings, email and phone; a user
	 * matches if any non-empty field contains the text. Empty text restores the full list.
	 */
	private void searchList(String search) {
		if (!TextUtils.isEmpty(search)) {
			List<SharedUser> unSharedUsers = new ArrayList<>();
			for (int i = 0; i <= allList.size() - 1; i++) {
				SharedUser sharedUser = allList.get(i);
				if( null != sharedUser ){
					String name = sharedUser.name;
					String fullSpell = sharedUser.fullSpell;
					String shortSpell = sharedUser.shortSpell;
					String email = sharedUser.email;
					String phone = sharedUser.phone;

					if (((!TextUtils.isEmpty(name)) && (name.contains(search)))
							|| ((!TextUtils.isEmpty(fullSpell)) && (fullSpell.contains(search)))
							|| ((!TextUtils.isEmpty(shortSpell)) && (shortSpell.contains(search)))
							|| ((!TextUtils.isEmpty(email)) && (email.contains(search)))
							|| ((!TextUtils.isEmpty(phone)) && (phone.contains(search)))) {
						unSharedUsers.add(sharedUser);
					}
				}
			}
			mAdapter.setUsers(unSharedUsers);
		} else {
			mAdapter.setUsers(allList);
		}
	}

	private long currSharedUserId;

	private void loadData(){
		showDialog();
		shareManageViewModel.loadUnSharedUsers(customerId);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
