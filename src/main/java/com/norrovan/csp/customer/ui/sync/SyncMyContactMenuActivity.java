/*
 * Shows the contact-sync menu. It has a summary line built from two counts and three entries:
 * followed contacts, contacts shared with me, and subordinates' contacts. Each entry's label
 * carries its count and opens SyncContactActivity with a style code. onCreate injects the views,
 * registers for EventBus events, renders the labels with the initial zero counts, wires the click
 * handlers, and starts a LoadDataAsyncTask. The task fills the long count fields off the main
 * thread, and onPostExecute re-renders them through setInfo. Every SyncMessage on the bus, such as
 * the one MergeViewModel posts after a merge, starts another load.
 */
package com.norrovan.csp.customer.ui.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.synccontact.AppContactDataHelper;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.WebViewActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleAddButton;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class SyncMyContactMenuActivity extends BaseActivity {
	/**
	 * Set to this in onCreate before init runs, because setInfo and the background task both read
	 * it.
	 */
	private Context context;

	CustomerTitleTextView commonViewTitle;
	CustomerTitleBackButton commonViewLeftBtn;
	CustomerTitleAddButton commonViewRightBtn;

	TextView syncMessage;

	LinearLayout topViewContent;
	RelativeLayout topView;

	LinearLayout myFollowContactContent;
	RelativeLayout myFollowContact;
	
	LinearLayout sharedMeContactContent;
	RelativeLayout sharedMeContact;
	
	LinearLayout scanContentView;
	RelativeLayout mySubContact;
	
	TextView myFollowContactTxt;
	TextView sharedMeContactTxt;
	TextView mySubContactTxt;
	/**
	 * Written by LoadDataAsyncTask.doInBackground on a worker thread and read by setInfo on the
	 * main thread. They start at 0, so the setInfo call inside init shows zeros until the first
	 * load finishes.
	 */
	long syncedCount;
	long appContactCount;
	long myFollowedCount;
	long sharedMeCount;
	long mySubCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sync_menu_layout);
		// Injection must come before init, which dereferences every view field. context must also
		// be assigned before init, since setInfo calls context.getString.
		ButterKnife.inject(this);
		// Paired with the unregister in onDestroy. Without it, the bus would keep delivering
		// SyncMessage events to a finished activity.
		EventBus.getDefault().register(this);
		context=this;
		init();
		new LoadDataAsyncTask().execute();
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private void init()
	{
		setInfo();
		
		commonViewTitle.setText(R.string.sync_my_contact_caption);
		commonViewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SyncMyContactMenuActivity.this.finish();
			}
		});
		
		commonViewRightBtn.setVisibility(View.VISIBLE);
		commonViewRightBtn.setImageResource(R.drawable.help_icon);
		// The right title button is shown as a help icon. It opens the sync explanation page in
		// WebViewActivity only when isNetWorkOk() returns true, and otherwise shows the no-network
		// alert.
		commonViewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "click-synchronous-mobile-information");
				if(isNetWorkOk()){
					Intent intent = new Intent();
					intent.setClass(SyncMyContactMenuActivity.this.context,WebViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
					
					intent.putExtra("page_title", "同步到手机通讯录说明");
					intent.putExtra("page_url", AppURLMapper.getIBaseUrl()+"/syncInfo?id=3");
					intent.putExtra("hide_right_button", true);
					startActivity(intent);
				}else{
					alert(getString(R.string.no_net_error));
				}
			}
		});
		myFollowContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "click-synchronous-mobile-my");
				Bundle bundle=new Bundle();
				bundle.putString("caption", myFollowContactTxt.getText().toString());
				// Style codes select the list in SyncContactActivity: 1 for followed, 2 for shared
				// with me, 3 for subordinates. The caption is the label's current text, count
				// included.
				bundle.putInt("style",1);
				startActivity(SyncContactActivity.class, bundle);
			}
		});
		mySubContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 MobclickAgent.onEvent(context, "click-synchronous-mobile-subordinate");
				Bundle bundle=new Bundle();
				bundle.putString("caption", mySubContactTxt.getText().toString());
				bundle.putInt("style",3);
				startActivity(SyncContactActivity.class, bundle);
			}
		});
		sharedMeContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 MobclickAgent.onEvent(context, "click-synchronous-mobile-share");
				Bundle bundle=new Bundle();
				bundle.putString("caption", sharedMeContactTxt.getText().toString());
				bundle.putInt("style",2);
				startActivity(SyncContactActivity.class, bundle);
			}
		});
		// Checked once, at init. The subordinate entry stays hidden for the activity's lifetime
		// when Utils.hasSubordinates() is false.
		if(Utils.hasSubordinates()){
			mySubContact.setVisibility(View.VISIBLE);
		}else{
			mySubContact.setVisibility(View.GONE);
		}
	}
	/**
	 * EventBus calls this on the main thread for every SyncMessage, whatever its contents. Each
	 * call starts a new load task.
	 */
	public void onEventMainThread(SyncMessage ev) {
		new LoadDataAsyncTask().execute();

	}
	private void setInfo() {
		// The format takes two arguments in this order: syncedCount, then appContactCount. For
		// example, 5 and 12 fill the first and second placeholders.
		syncMessage.setText(String.format(context.getString(R.string.sync_message_caption), syncedCount,appContactCount));
		myFollowContactTxt.setText(String.format(context.getString(R.string.sync_my_follow_caption), myFollowedCount));
		sharedMeContactTxt.setText(String.format(context.getString(R.string.sync_my_shared_caption), sharedMeCount));
		mySubContactTxt.setText(String.format(context.getString(R.string.sync_my_sub_caption), mySubCount));
	}
	class LoadDataAsyncTask extends AsyncTask<Integer, Integer, Void>
	{

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setInfo();
			
		}
		/**
		 * Counts the synced id map and the three contact lists, treating a null result as 0. If
		 * getAppContactIdMap throws, it reports via SyncToolUtils.onSyncError and returns early,
		 * leaving every count at its previous value. onPostExecute still runs, so the labels are
		 * redrawn with those old values.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			Map<Long,Long> abContactKeyMap=null;
			try {
				abContactKeyMap=SyncABContactManager.getInstance(context).getAppContactIdMap();
			} catch (Exception e) {
				e.printStackTrace();
				SyncToolUtils.onSyncError();
				return null;
			}
			
			if(abContactKeyMap!=null)
			{
				syncedCount=abContactKeyMap.size();
			}
			else {
				syncedCount=0;
			}
			List<ContactV3> myFollowedContacts=AppContactDataHelper.getMyFollowedContacts();
			
			if(myFollowedContacts!=null)
			{
				myFollowedCount=myFollowedContacts.size();
			}
			else {
				myFollowedCount=0;
			}
			List<ContactV3> sharedMeContacts=AppContactDataHelper.getSharedMeContacts();
			
			if(sharedMeContacts!=null)
			{
				sharedMeCount=sharedMeContacts.size();
			}
			else {
				sharedMeCount=0;
			}
			List<ContactV3> subContacts=AppContactDataHelper.getSubContacts();
			
			if(subContacts!=null)
			{
				mySubCount=subContacts.size();
			}
			else {
				mySubCount=0;
			}
		
			// The total is the sum of the three list sizes, for example 4 + 3 + 5 = 12. A contact
			// that appears in more than one list is counted once per list.
			appContactCount=myFollowedCount+sharedMeCount+mySubCount;
			return null;
		}
		
		
		
	};
}
