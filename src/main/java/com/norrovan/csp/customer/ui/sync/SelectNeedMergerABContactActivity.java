/*
 * Lists the address-book contacts that conflict with one app contact and lets the user pick which
 * one to merge with it. onCreate reads the app contact id from the extras, wires the views and
 * view model, and after a 500 ms delay loads the conflict list on a background task. The task
 * parses the stored conflict JSON into the contact name, company and candidate list, then binds
 * them on the main thread. Choosing a candidate shows a progress dialog and asks
 * SyncContactViewModel to compare it. The finish signal then closes the screen, opens the merge
 * screen, shows a compare error or reopens this screen. An EventBus SyncMessage of type 2 also
 * closes it.
 */
package com.norrovan.csp.customer.ui.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.SelectMergeABContactAdapter;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.ConflictResult;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.sync.viewmodel.SyncContactViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectNeedMergerABContactActivity extends BaseActivity {
	/**
	 * The same key is used for the saved-instance bundle and for the account preference that holds
	 * the conflict JSON.
	 */
	public static final String SYNC_CONFLICT_CONTACT_DATA="sync_conflict_contact_data";
	/**
	 * Both names start empty because init calls setInfo before loading finishes, so the message
	 * first shows empty names.
	 */
	private String contactName = "";
	private String companyName = "";
	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;

	TextView mainMessage; 
	RelativeLayout messageView;
	ListView bodyList;
	private Context context;
	// 客户中心联系人id
	private long appContactId;

	private SelectMergeABContactAdapter adapter;
	private SyncContactViewModel syncContactViewModel;
	private Dialog dialog;
	// The conflict data read for this screen, kept across a recreation because the stored copy is
	// emptied once read.
	private String conflictData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sync_select_merge_contact_layout);
		ButterKnife.inject(this);
		EventBus.getDefault().register(this);
		context = this;
		// A restored copy makes doInBackground skip the preference read, which would otherwise
		// find the stored value already emptied.
		if (savedInstanceState != null) {
			conflictData = savedInstanceState.getString(SYNC_CONFLICT_CONTACT_DATA);
		}
		getData();
		// init must run before loadData because loadData shows the dialog that init creates.
		init();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
		
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This can be null if loading has not run yet. In that case the recreated screen reads the
		// preference again.
		outState.putString(SYNC_CONFLICT_CONTACT_DATA, conflictData);
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without this key appContactId stays 0, and that value is what the merge compare will
			// receive.
			appContactId = bundle.getLong("appContactId");

		}
	}

	private void setInfo() {

		String format = context.getString(R.string.sync_select_merge_contact_message);
		// The format gets the contact name first and the company name second.
		String message = String.format(format, contactName, companyName);
		mainMessage.setText(message);
	}

	private void loadData() {
		showDialog();
		LoadDataAsyncTask asynTask = new LoadDataAsyncTask();
		asynTask.execute();
	}

	private void init() {
		commonViewTitle.setText(R.string.sync_select_merge_title);
		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonViewRightBtn.setVisibility(View.INVISIBLE);
		adapter = new SelectMergeABContactAdapter(context);

		syncContactViewModel = new SyncContactViewModel(this);
		// onFinish only reacts to signals whose source is a SyncContactViewModel.
		syncContactViewModel.addObserver(this);
		bodyList.setAdapter(adapter);

		setInfo();
		dialog = Utils.createProgressDialog(context, true);
		adapter.setMergeListener(new SelectMergeABContactAdapter.MergerClickListener() {
			
			@Override
			public void onMerge(ABContact contact) {
				MobclickAgent.onEvent(context, "click-merge-contact");
				showDialog();
				// The comparison result comes back through onFinish, which hides the dialog shown
				// just above.
				syncContactViewModel.compare(appContactId,contact.id);
			}
		});
	}
	


	public void onEventMainThread(SyncMessage message) {
		// Any other message type is ignored.
		if (message.getType() == 2) {
			finish();
		}
	}
	/**
	 * Both shows are guarded, so a failure there does not reach the caller.
	 */
	private void showDialog(){
		try{
			dialog.show();
		}catch(Exception e){}
		try{
			dialog.show();
		}catch(Exception e){}
	}
	private void hideDialog(){
		try{
			dialog.dismiss();
		}catch(Exception e){}
	}
	// 处理比较结果返回信号
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void onFinish(UISignal s) { 
		// The dialog is hidden before branching, so every result, handled or not, dismisses it.
		hideDialog();
		if (s.getSource() instanceof SyncContactViewModel) {
			// Results 1 and 2 close this screen. 3 opens the merge screen, 4 reports a compare
			// error, and 5 opens a fresh copy of this screen. Any other value leaves the screen
			// open with no action.
			int result = syncContactViewModel.getSyncResult();
			if (result == 1
					|| result == 2) {
				finish();

			} else if (result == 3) {
				startActivity(SyncMergeContactActivity.class);
			}else if (result ==  4) {
				SyncToolUtils.showCompareError();//提示有联系人比较错误
			}else if (result ==  5) {
				//取消相同或者增加合并的操作后还有待合并的联系人。
				Bundle options = new Bundle();
				options.putLong("appContactId",
						syncContactViewModel.getAppContactId());
				// The new instance has no saved state, so it reads the conflict JSON from account
				// preferences again. This screen is not finished here.
				startActivity(SelectNeedMergerABContactActivity.class,options);
			}
		}
	}
	private void bindData(List<ABContact> contacts){
		adapter.setContacts(contacts);
		adapter.notifyDataSetChanged();
	}
	class LoadDataAsyncTask extends AsyncTask<Integer, Integer, List<ABContact>> {
		@Override
		protected void onPostExecute(List<ABContact> contacts) {
			super.onPostExecute(contacts);
			hideDialog();
			setInfo();
			bindData(contacts);
		}
		@Override
		protected List<ABContact> doInBackground(Integer... params) {
			List<ABContact> abcontacts = null;
			// The stored conflict JSON is read and then cleared straight away, so it is used only
			// once; a recreated screen uses the copy it kept.
			if (conflictData == null) {
				conflictData = Application.getAccountPreferences().getString(SYNC_CONFLICT_CONTACT_DATA, true); 
			
				Application.getAccountPreferences().putString(SYNC_CONFLICT_CONTACT_DATA,"", true); 
			}
			String jsonString = conflictData;
			// Once the stored value has been cleared to an empty string, later loads get no
			// contacts and return null.
			if (!TextUtils.isEmpty(jsonString)) {
				ConflictResult conflictResult = JSONExtension.parseObject(jsonString, com.norrovan.csp.customer.synccontact.ConflictResult.class);
				if (conflictResult != null) {
					// The names are written on the background thread and read by setInfo in
					// onPostExecute.
					companyName = conflictResult.contact.customerName;
					contactName = conflictResult.contact.name;
					abcontacts = conflictResult.conflictABContactList;
				}
			} 
			return abcontacts;
		}
	}
}
