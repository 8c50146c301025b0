/*
 * Shows the device's address-book contacts so they can be attached to one customer, whose id
 * arrives in the launching intent. onCreate binds the views, reads the customer id, registers with
 * EventBus and starts LoadDataTask. That task reads the raw contacts off the main thread, fills in
 * their pinyin spellings, sorts them and hands the already-imported map to the adapter. allList
 * keeps the full sorted list; the search text filters it into the adapter, and the index bar jumps
 * within it. Tapping add resolves the address-book contact and starts a sync through
 * syncContactToApp. It remembers the raw id in lastImportRawId, so the success event can mark that
 * row as imported.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.os.AsyncTask;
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
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.ImportContactFromLocalAdapter;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.RawContactItem;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactToApp;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.IndexBar;
import com.norrovan.csp.customer.view.XListView;
import com.norrovan.csp.themes.ThemeManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ImportContactFromLocalActivity.
 */
public class ImportContactFromLocalActivity extends BaseActivity {

    /** The m common edit left btn. */
    ImageView mCommonEditLeftBtn;
    /** The m common edit title. */
    TextView mCommonEditTitle;
    /** The m common edit right btn. */
    TextView mCommonEditRightBtn;
    /** The home_body. */
    RelativeLayout homeBody;
    /** The m empty view. */
    View mEmptyView;
    /** The m search txt. */
    EditText mSearchTxt;
    /** The m list view. */
    XListView mListView;
    /** The m contact letter view. */
    IndexBar mContactLetterView;
    /**
     * Clear button for the search box. afterTextChanged shows it only while the box holds text.
     */
    ImageView delSearch;
    /** The all list. */
    private ArrayList<RawContactItem> allList;
    /** The existsId. */
    private Map<Long,Long> existsId = new HashMap<Long, Long>();
    /** The m adapter. */
    private ImportContactFromLocalAdapter mAdapter;
    /** The customer id. */
    private long customerId;
    /** The contact id. */
    private long abContactId;
	/**
	 * Loading dialog built in initViews. It is shown before LoadDataTask starts and dismissed in
	 * onPostExecute or on a FAILED signal.
	 */
	private Dialog dialog;
    /**
     * Raw id of the contact whose sync is pending. The success event uses it and then sets it to
     * -1.
     */
    long lastImportRawId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contact_from_local);
        // Must come before initViews, which dereferences the injected fields immediately.
        ButterKnife.inject(this);
        syncContactToApp = new SyncContactToApp(this);
        initViews();
        getData();
        EventBus.getDefault().register(this);
        showDialog();
		// The task reads customerId and mAdapter in the background, so getData and initViews have
		// to run first, as they do here.
		new LoadDataTask().execute();
		refreshActivityTheme();
    }

    /**
	 * Gets the data.
	 */
    private void getData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            customerId = bundle.getLong("customerId");
        }
    }

    /**
	 * Inits the views.
	 */
    private void initViews() {
        allList = new ArrayList<RawContactItem>();
        dialog = Utils.createLoadingDialog(this,true);
        mAdapter = new ImportContactFromLocalAdapter(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        mCommonEditRightBtn.setVisibility(View.INVISIBLE);
        // Re-fetches the view that ButterKnife already injected into this field, using the same
        // id.
        mContactLetterView = (IndexBar) findViewById(R.id.contact_letter_view);
        mCommonEditTitle.setText("从通讯录添加联系人");
        mCommonEditLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                finish();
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
				if(TextUtils.isEmpty(s.toString())){
					delSearch.setVisibility(View.INVISIBLE);
				}else{
					delSearch.setVisibility(View.VISIBLE);
				}
				// Filters allList, never the adapter's current items, so each keystroke starts
				// again from the full list. Text typed before loading finishes filters an empty
				// list.
				String condition = mSearchTxt.getText().toString().trim();
				mAdapter.setItems(SyncToolUtils.filterContacts(allList, condition));
			}
		});
		
		delSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchTxt.setText("");
			}
		});

        /** listview绑定字母索引 */
        mContactLetterView.setOnItemTouchListener(new IndexBar.OnItemTouchListener() {
            @Override
            public void onItemTouched(String word) {
                gotoIndex(word);
            }
        });

        mAdapter.setListener(new ImportContactFromLocalAdapter.Listener() {
            @Override
            public void onAdd(RawContactItem item) {
            	// Both address-book lookups swallow any exception. A failure leaves contact null,
            	// which then takes the error-alert branch below.
            	CustomerV3 cus = Utils.getDataManager().getCustomer(customerId);
            	ABContact contact = null;
				try {
					abContactId = AddressBookAccessor.getInstance(ImportContactFromLocalActivity.this).getContactIdByRawContactId(item.rawId);
					contact = AddressBookAccessor.getInstance(ImportContactFromLocalActivity.this).getContact(abContactId);
				} catch (Exception e) {
				}
                if (cus == null) {
                	alert(ImportContactFromLocalActivity.this.getString(R.string.customer_not_exist));
                    return;
                }
                if (contact == null) {
                	alert(ImportContactFromLocalActivity.this.getString(R.string.sync_contact_error_message));
                	return;
                }

                // Only one pending import is remembered. A second tap before the success event
                // overwrites it, so the event marks the later row.
                lastImportRawId = item.rawId;
				syncContactToApp.appendToCustomerFromABContact(customerId,
						SyncContactToApp.getContactFromABContact(contact));
            }
        });
    }

    public void onEventMainThread(Event event){
        // Any other event name is ignored, and the match is case-insensitive.
        if(event.getName().equalsIgnoreCase("Event.syncContactToAppSuccess"))    {
            // Writes into importedIds, which after loading is the same map as existsId.
            mAdapter.importedIds.put(lastImportRawId, customerId);
            lastImportRawId = -1;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The prefix length is the letter's length. The loop finds the first item whose simpleSpell
     * starts with the letter, ignoring case and skipping spellings shorter than the prefix. For
     * example, with spellings ["ab","bc"] and letter "B", the match is at i=1 and the selection
     * becomes 2. With no match the list does not move; "#" always jumps to the top.
     */
    private void gotoIndex(String letter){
        int pos = letter.length();
        if(!"#".equalsIgnoreCase(letter)){
            boolean flag = false;
            int i;
            for(i=0;i<=allList.size()-1;i++){
                RawContactItem item = allList.get(i);
                if(item!=null){
                    String code = item.simpleSpell;
                    if (pos <= code.length() && code.substring(0, pos).equalsIgnoreCase(letter)) {
                        flag = true;
                        break;
                    }
                }
            }
            // 通过setSelection方法，跳到指定位置
            if(flag){
                // Selects one past the match's index in allList.
                mListView.setSelection(i+1);
            }
        }else{
            mListView.setSelection(0);
        }
    }

	// 字母排序
	public class Sort implements Comparator {
		// 向上排序
		@Override
		public int compare(Object leftObject, Object rightObject) {
			// Orders by simpleSpell with String.compareTo, which is case-sensitive and compares
			// character codes. A null on either side counts as equal.
			if (leftObject != null && rightObject != null) {
				RawContactItem left = (RawContactItem) leftObject;
				RawContactItem right = (RawContactItem) rightObject;

				return left.simpleSpell.compareTo(right.simpleSpell);
			}
			return 0;
		}
	}

	/**
	 * The Class LoadDataTask.
	 */
	class LoadDataTask extends AsyncTask<Integer, Integer, List<RawContactItem>> {

		@Override
		protected List<RawContactItem> doInBackground(Integer... params) {
			try {
				// Any exception is printed, reported through onReadContactsFailed, and leads to a
				// null result, which onPostExecute treats as an empty list.
				Collection<RawContactItem> rawItems = SyncABContactManager.getInstance(ImportContactFromLocalActivity.this).getRawContactItems();
				List<RawContactItem> items = new ArrayList<RawContactItem>();
				items.addAll(rawItems);
				for(RawContactItem item : items){
					// Spellings are computed before sorting because the comparator and gotoIndex
					// both rely on simpleSpell.
					item.simpleSpell = PinyinHelper.getShortPinyin(item.name, true);
					item.fullSpell = PinyinHelper.getFullPinyin(item.name, true);
				}
				Collections.sort(items, new Sort());
                // Empties the previous map object, which the adapter may still hold, before the
                // field is pointed at the fresh map.
                existsId.clear();
				existsId = SyncABContactManager.getInstance(ImportContactFromLocalActivity.this).getAppContactDataMap();
                mAdapter.importedIds = existsId;
                // The adapter's selectedRawId receives the customer id, not a raw contact id.
                mAdapter.selectedRawId = customerId;
				return items;
			} catch (Exception e) {
				e.printStackTrace();
				SyncToolUtils.onReadContactsFailed();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<RawContactItem> result) {
			super.onPostExecute(result);
			// Runs on the main thread. The dialog is hidden whether or not loading succeeded.
			hideDialog();
			allList.clear();
			if(result!=null){
				allList.addAll(result);
			}
			mAdapter.setItems(allList);
			// An empty or failed load hides the list body and shows the empty view instead.
			if (allList.size() <= 0) {
				showEmptyView();
			} else {
				hideEmptyView();
			}
		}
	}
    
	private SyncContactToApp syncContactToApp;

    /**
	 * 创建关系
	 * 
	 * @param view
	 *            the signal
	 */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
	public void complete(UISignal view) {
		// Only signals from a ContactSaveViewModel are acted on. The relation is created for the
		// contact id stored by the last add tap.
		if (view.getSource() instanceof ContactSaveViewModel) {
			syncContactToApp.createRelation(abContactId);
		}
	}

    @AsUISignal(name = "signal.ViewModel.FAILED")
	public void fail(UISignal view) {
		// Shows the error text held by syncContactToApp, for ContactSaveViewModel sources only.
		if (view.getSource() instanceof ContactSaveViewModel) {
			alert(syncContactToApp.getErrorMsg());
		}
	}

    /**
	 * Show empty view.
	 */
    private void showEmptyView() {
        homeBody.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
	 * Hide empty view.
	 */
    private void hideEmptyView() {
        homeBody.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

	/**
	 * 显示进度框
	 */
	private void showDialog() {
		try {
			dialog.show();
		}catch(Exception e){}
		dialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void hideDialog() {
		try {
			dialog.dismiss();
		}catch(Exception e){}
	}

	/**
	 * 提示没有通讯录数据
	 */
	private void showNoDataDialog() {
		// This local dialog shadows the loading-dialog field, so OkClick dismisses only this
		// alert. hideCancel leaves OK as the single button.
		final CommAlertDialog dialog = new CommAlertDialog(ImportContactFromLocalActivity.this);
		dialog.setMessage("看不到通讯录的内容，请确认您已经授权客户管家访问通讯录了");
		dialog.setCancelText(this.getResources().getString(R.string.giveup));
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
    /**
	 * On signal failed.
	 * 
	 * @param view
	 *            the signal
	 */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal view) {
        // A second handler for the same FAILED signal. It dismisses the loading dialog whatever
        // the signal's source.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

	@Override
	public void onThemeChange() {
		super.onThemeChange();
	}
	
	/**
	 * Refresh activity theme.
	 */
	private void refreshActivityTheme() {
		// Takes the search text colour from the current theme by key.
		mSearchTxt.setTextColor(ThemeManager.getInstance().getColor("public_listview_titletextcolor"));
	}
}
