/*
 * Lets the user pick phone contacts and send them a batch invitation. onCreate binds the views and
 * registers with a BatchInviteViewModel. loadData then reads the contacts on a background thread
 * and posts the sorted list into allList and the adapter on the main thread. Search text filters
 * allList by substring, the index bar scrolls the list, and the adapter's selection map drives the
 * counter text and the send button. Sending joins the cleaned numbers with ';' and hands them,
 * together with a number-to-name map, to the view model; its FINISHED or FAILED signal dismisses
 * the loading dialog and shows a success dialog or an error view.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.InviteContactAdapter;
import com.norrovan.csp.customer.entity.PhoneContact;
import com.norrovan.csp.customer.model.BatchInviteViewModel;
import com.norrovan.csp.customer.model.PhoneContactViewModel;
import com.norrovan.csp.customer.utils.PhoneContactSort;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地通讯录选好友
 */
public class InviteFromContactActivity extends BaseActivity {
	TextView mCommonEditTitle;
	ImageView mCommonEditLeftBtn;
	RelativeLayout mCommonEditHeaderLayout;
	EditText mSearchTxt;
	ImageView mDelSearch;
	XListView mListView;
	IndexBar mContactLetterView;
	Button mSendButton;
	TextView mTxtSelected;

	TextView mErrorMessage;
	private View errorView;

	RelativeLayout mListEmptyView;

	private InviteContactAdapter mAdapter;

	/**
	 * Full sorted contact list; search and index jumps read it, and the adapter gets it back
	 * whenever the search text is empty.
	 */
	private List<PhoneContact> allList;
	/**
	 * One loading dialog shared by contact loading and inviting; cancelling it sets bCancel.
	 */
	private Dialog dialog;
	TextView mCommonEditRightBtn;
	private BatchInviteViewModel viewModel;
	private String mobile;

	/**
	 * Only ever set to true, when the loading dialog is cancelled; once set, contacts that finish
	 * loading are dropped.
	 */
	private boolean bCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_contact_activity);
		ButterKnife.inject(this);
		ButterKnife.inject(this);

		viewModel = new BatchInviteViewModel(this);
		viewModel.addObserver(this);

		initViews();
		// Must follow initViews, because loading uses the dialog, allList and mAdapter created
		// there.
		loadData();
		refreshActivityTheme();
	}

	private void initViews() {
		allList = new ArrayList<PhoneContact>();
		dialog = Utils.createLoadingDialog(this, true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				bCancel = true;

			}
		});
		errorView = findViewById(R.id.error_view);
		errorView.setVisibility(View.INVISIBLE);
		mAdapter = new InviteContactAdapter(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(mAdapter);
		// The count starts at 0 and sending stays disabled until the adapter reports a non-empty
		// selection.
		mTxtSelected.setText(getString(R.string.selected_contact, 0));
		mSendButton.setEnabled(false);
		mCommonEditRightBtn.setVisibility(View.INVISIBLE);
		mContactLetterView = (IndexBar) findViewById(R.id.contact_letter_view);
		findViewById(R.id.common_edit_right_btn).setVisibility(View.INVISIBLE);
		mCommonEditTitle.setText(getResources().getString(R.string.invite_from_contact));
		mCommonEditLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFromContactActivity.this.finish();
			}
		});
		mAdapter.setSelectChangedListener(new InviteContactAdapter.onSelectChanged() {

			@Override
			public void onChanged(Map<String, String> selectedPhones) {
				mTxtSelected.setText(getString(R.string.selected_contact, selectedPhones.size()));
				// For example, three selected numbers show a count of 3 and enable the button;
				// deselecting all of them disables it again.
				mSendButton.setEnabled(selectedPhones.size() > 0);
			}
		});

		mSearchTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field's trimmed text, so "  ab " searches "ab", and text made only of
				// spaces restores the full list and hides the clear icon.
				String key = mSearchTxt.getText().toString().trim();
				searchList(key);
				if (!TextUtils.isEmpty(key)) {
					mDelSearch.setVisibility(View.VISIBLE);
				} else {
					mDelSearch.setVisibility(View.INVISIBLE);
				}
			}
		});
		mDelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which restores the full list and
				// hides this icon.
				mSearchTxt.setText("");
			}
		});
		mContactLetterView.setOnItemTouchListener(new IndexBar.OnItemTouchListener() {

			@Override
			public void onItemTouched(String letter) {
				gotoIndex(letter);

			}
		});
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				batchInvite();
			}
		});
	}
	private void batchInvite(){
		// Keys are used as phone numbers and values as names.
		Map selected = mAdapter.selectedPhones;
		
		StringBuilder sb = new StringBuilder();
		Map<String, String> names = new java.util.HashMap<String, String>();
		Iterator<?> iterator = selected.entrySet().iterator();
		Map.Entry entry;
		while (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			// For example, "+86 139-1234-5678" becomes "13912345678". Two keys that clean to the
			// same number appear twice in the joined string but keep only one name in names.
			key = key.replace("+86", "").replace("-", "").replace(" ", "");
			sb.append(key).append(";");
			names.put(key, (String) entry.getValue());
		}
		String mobiles=sb.toString();
		// Drops the trailing separator, so "a;b;" becomes "a;b"; with no selection the string
		// stays empty.
		if(mobiles.length()>0){
		    mobiles=mobiles.substring(0, mobiles.length()-1);
		}
		dialog.show();
		viewModel.batchInvite(mobiles,names);
	}

	
	/**
	 * "#" jumps to the top. Any other letter finds the first contact in allList whose mobile
	 * starts with it, ignoring case; a mobile shorter than the letter is compared whole. If no
	 * contact matches, the list stays where it is.
	 */
	private void gotoIndex(String letter) {
		int length = letter.length();
		if ("#".equalsIgnoreCase(letter)) {
			mListView.setSelection(0);
		} else {
			boolean bMatching = false;
			int i = 0;
			for (i = 0; i <= allList.size() - 1; i++) {
				PhoneContact contact = allList.get(i);
				String mobile = contact.mobile;
				String strTmp = mobile;
				if (length <= mobile.length()) {
					strTmp = mobile.substring(0, length);
				}

				if (strTmp.equalsIgnoreCase(letter)) {
					bMatching = true;
					break;
				}
			}
			if (bMatching) {
				// The position passed is one past the matching index, so a match at index 4
				// selects position 5.
				mListView.setSelection(i + 1);
			}
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void complete(UISignal uiSignal) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// A FINISHED signal from another source still closes the loading dialog but shows nothing
		// else.
		Object source = uiSignal.getSource();
		if (source instanceof BatchInviteViewModel) {
			showSuccessDialog();
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void fail(UISignal uiSignal) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Object source = uiSignal.getSource();
		if (source instanceof BatchInviteViewModel) {
		    // Puts the view model's own error text into errorView.
		    Utils.showErrorView(errorView, mErrorMessage, viewModel.getErrorMessage());
		}
	}

	private void showSuccessDialog() {
		final CommAlertDialog dialog = new CommAlertDialog(this);
		dialog.setMessage(getString(R.string.invite_success_title));
		dialog.setCancelText(getResources().getString(R.string.giveup));
		dialog.setOkText("我知道了");
		dialog.hideCancel();
		dialog.setOkClick(new CommAlertDialog.OkClick() {
			
			@Override
			public void OkClick() {
				dialog.dismiss();
				
			}
		});
		// The invite result can arrive after the user has left, so nothing is shown once the
		// activity is finishing.
		if(!isFinishing()){
		dialog.show();
		}
	}
	
	private void showNoDataDialog() {
		final CommAlertDialog dialog = new CommAlertDialog(this);
		dialog.setMessage("看不到通讯录的内容，请确认您已经授权客户管家访问通讯录了");
		dialog.setCancelText(getResources().getString(R.string.giveup));
		dialog.setOkText("我知道了");
		dialog.hideCancel();
		dialog.setOkClick(new CommAlertDialog.OkClick() {
			
			@Override
			public void OkClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void searchList(String key) {
		if (Utils.isNotEmpty(key)) {
			// 过滤
			List<PhoneContact> queryDataList = new ArrayList<PhoneContact>();
			for (int i = 0; i <= allList.size() - 1; i++) {
				PhoneContact item = allList.get(i);
				// Matching is a case-sensitive substring test on name, email, mobile and phone, so
				// each of those fields must be non-null.
				if (item.name.contains(key) || item.email.contains(key) || item.mobile.contains(key) || item.phone.contains(key)) {
					queryDataList.add(item);
				}
			}
			mAdapter.setContacts(queryDataList);
			// The empty view appears only when a non-empty key matches nothing.
			if (queryDataList.size() > 0) {
				mListEmptyView.setVisibility(View.GONE);
			} else {
				mListEmptyView.setVisibility(View.VISIBLE);
			}
		} else {
			mListEmptyView.setVisibility(View.GONE);
			mAdapter.setContacts(allList);
		}
	}

	/**
	 * 监听
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal uiSignal) {
		// Takes the same FAILED signal from any source and only closes the loading dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 加载通讯录
	 */
	private void loadData() {
		final PhoneContactViewModel tool = new PhoneContactViewModel(this);
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Contacts are read on this worker thread, and the results are handed to the UI
				// only through the main-looper post below.
				final List<PhoneContact> list = tool.loadContacts();
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// If the user cancelled while loading, the results are dropped and the
						// dialog, already cancelled, is left alone.
						if (!bCancel) {
							dialog.dismiss();
							if (list != null) {
								allList.clear();
								allList.addAll(list);
								PhoneContactSort comparator = new PhoneContactSort();
								// Sorted once here; search results keep this order because they
								// filter allList in sequence.
								Collections.sort(allList, comparator);
								mAdapter.setContacts(allList);
								// A null list and an empty list both show the no-data dialog, but
								// an empty one still replaces the adapter's contents.
								if(list.size()==0){
									showNoDataDialog();
								}
							}else{
								showNoDataDialog();
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onThemeChange() {
		super.onThemeChange();
		refreshActivityTheme();
	}

	// 自定义换肤资源文件资源
	private void refreshActivityTheme() {
	}
}
