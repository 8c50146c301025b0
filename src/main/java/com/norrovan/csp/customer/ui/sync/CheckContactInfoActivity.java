/*
 * Shows an address-book contact's details as a read-only list under an editable company-name
 * header, and saves the contact as a new customer under that name. getDataList turns each
 * non-empty contact field into a CheckContactItem for the adapter. Saving goes through
 * SyncContactToApp. ContactSaveViewModel signals then either link the address-book contact or show
 * the error, and an EventBus success event closes the screen.
 */
package com.norrovan.csp.customer.ui.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CheckContactInfoActivity extends BaseActivity {
	private static final String TAG = "CheckContactInfoActivity";
	/**
	 * Extra holding the address-book contact id as a long; Bundle.getLong gives 0 when it is
	 * absent.
	 */
	public static final String BUNDLE_KEY_ABCONTACT_ID = "abContactId";
	private Context mContext;
	private CheckContactInfoAdapter mAdapter;
	private List<CheckContactItem> mDataList;
	private Dialog dialog;
	private long abContactId;
	private ABContact abContact;

	/**
	 * CheckContactInfoActivity$$ViewInjector writes these five fields directly, so they must stay
	 * non-private, and they hold views only after ButterKnife.inject has run.
	 */
	ListView listView;
	CustomerTitleTextView commonEditTitle;
	CustomerTitleBackButton commonEditLeftBtn;
	CustomerTitleSaveTextView commonEditRightBtn;
	CustomerTitleBarRelativeLayout commonEditHeaderLayout;

	/**
	 * getHeaderView sets these rather than ButterKnife, so they are null until init has built the
	 * list header.
	 */
	TextView headerTitle;
	EditText headerValue;
	ImageView delButton;

	private SyncContactToApp syncContactToApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_contact_info_activity);
		ButterKnife.inject(this);
		this.mContext = this;
		syncContactToApp = new SyncContactToApp(this);
		EventBus.getDefault().register(this);
		mDataList = new ArrayList<CheckContactItem>();
		// getData runs before init because init reads abContact and hands mDataList to the
		// adapter. If getData calls finish, onCreate still continues into init with an empty list.
		getData();
		init();
	}

	private void getData() {

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.abContactId = b.getLong(BUNDLE_KEY_ABCONTACT_ID);
			this.abContact = AddressBookAccessor.getInstance(this.mContext)
					.getContactWithCompany(abContactId);
		}
		// Covers both missing extras and an id the address book cannot resolve.
		if (this.abContact == null) {
			SyncToolUtils.reportMissingContact();
			finish();
		} else {
			getDataList();
		}

	}

	/**
	 * Rebuilds the rows in a fixed order (name, mobile, phone, email, position, QQ, address,
	 * remark) and skips every empty field, so a contact with only a name and an email yields two
	 * rows, name then email.
	 */
	private void getDataList() {
		mDataList.clear();
		if (!TextUtils.isEmpty(abContact.name)) {
			CheckContactItem item = new CheckContactItem();
			item.field = "name";
			item.placeHolder = "联系人姓名";
			item.displayValue = abContact.name;
			mDataList.add(item);
		}

		if (!TextUtils.isEmpty(abContact.getMobile())) {
			CheckContactItem item = new CheckContactItem();
			item.field = "mobile";
			item.placeHolder = "手机";
			item.displayValue = abContact.getMobile();
			mDataList.add(item);
		}

		if (!TextUtils.isEmpty(abContact.getTel())) {
			CheckContactItem item = new CheckContactItem();
			item.field = "phone";
			item.placeHolder = "电话";
			item.displayValue = abContact.getTel();
			mDataList.add(item);
		}
		if (!TextUtils.isEmpty(abContact.getEmail())) {
			CheckContactItem item = new CheckContactItem();
			item.field = "email";
			item.placeHolder = "邮箱";
			item.displayValue = abContact.getEmail();
			mDataList.add(item);
		}

		if (!TextUtils.isEmpty(abContact.officeLocation)) {
			CheckContactItem item = new CheckContactItem();
			item.field = "position";
			item.placeHolder = "职务";
			item.displayValue = abContact.officeLocation;
			mDataList.add(item);
		}
		if (!TextUtils.isEmpty(abContact.getQQ())) {
			CheckContactItem item = new CheckContactItem();
			item.field = "qq";
			item.placeHolder = "QQ";
			item.displayValue = abContact.getQQ();
			mDataList.add(item);
		}

		if (!TextUtils.isEmpty(abContact.address)) {
			CheckContactItem item = new CheckContactItem();
			item.field = "address";
			item.placeHolder = "地址";
			item.displayValue = abContact.address;
			mDataList.add(item);
		}

		if (!TextUtils.isEmpty(abContact.remark)) {
			CheckContactItem item = new CheckContactItem();
			item.field = "remark";
			item.placeHolder = "备注";
			item.displayValue = abContact.remark;
			mDataList.add(item);
		}
	}

	private void init() {
		commonEditTitle.setText(R.string.sync_check_contact_info);
		commonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		commonEditRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(CheckContactInfoActivity.this,
						"click-new-contact-save");
				// The trimmed header text becomes the new customer's name. A value that differs
				// from the company also logs the edit event, and that includes any text at all
				// when abContact.company is null.
				String customer = headerValue.getText().toString().trim();
				if (!customer.equals(abContact.company)) {
					MobclickAgent.onEvent(CheckContactInfoActivity.this,
							"click-new-contact-edit");
				}
				syncContactToApp.createNewCustomerFromABContact(abContact,
						customer);
			}
		});
		commonEditRightBtn.setEnabled(true);
		dialog = Utils.createLoadingDialog(mContext, true);
		mAdapter = new CheckContactInfoAdapter(mContext);
		mAdapter.setDataList(mDataList);
		// The header is added before setAdapter, which ListView requires on older platform
		// releases.
		listView.addHeaderView(getHeaderView());
		listView.setAdapter(mAdapter);

		if (abContact != null) {
			// This setText already fires the delete-button watcher added in getHeaderView, but not
			// the save-button watcher registered below.
			headerValue.setText(abContact.company);
		}

		headerValue.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				updateSaveButtonStatus();
			}
		});
		// Needed because the prefilled company text was set before the watcher above existed.
		updateSaveButtonStatus();
		// The filter is installed after prefilling, so it limits later edits to 64 characters and
		// leaves the company text already shown as it is.
		headerValue
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						64) });
	}

	private View getHeaderView() {
		// Builds the company header and assigns headerTitle, headerValue and delButton, which the
		// rest of init relies on.
		View mFieldHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.check_contact_choose_customer_item, null);
		headerTitle = (TextView) mFieldHeaderView.findViewById(R.id.title);
		headerValue = (EditText) mFieldHeaderView.findViewById(R.id.value);
		delButton = (ImageView) mFieldHeaderView.findViewById(R.id.delButton);
		delButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing runs both watchers: the delete button hides and Save becomes disabled.
				headerValue.setText("");
			}
		});

		headerValue.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// 内容清除按钮
				int length = headerValue.getText().toString().length();
				if (length > 0) {
					delButton.setVisibility(View.VISIBLE);
				} else {
					delButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		return mFieldHeaderView;

	}

	/**
	 * EventBus calls this on the main thread; a matching name, compared case-insensitively, closes
	 * the screen.
	 */
	public void onEventMainThread(Event event) {
		if (event.getName().equalsIgnoreCase("Event.syncContactToAppSuccess")) {
			finish();
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal s) {
		// Only saves made by ContactSaveViewModel count; once one finishes, the address-book
		// contact is linked through its id.
		if (s.getSource() instanceof ContactSaveViewModel) {
			syncContactToApp.createRelation(abContactId);
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal s) {
		// On a failed save the loading dialog is hidden before the error text is shown.
		if (s.getSource() instanceof ContactSaveViewModel) {
			syncContactToApp.hideDialog();
			alert(syncContactToApp.getErrorMsg());
		}
	}

	private void updateSaveButtonStatus() {
		// Save is enabled only for non-blank text: "  " trims to empty and disables it.
		if (TextUtils
				.isEmpty(headerValue.getText().toString().trim())) {
			commonEditRightBtn.setEnabled(false);
		} else {
			commonEditRightBtn.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the EventBus subscription made in onCreate so the finished activity receives no
		// further events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
