package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.FirstPageMessageManager;
import com.norrovan.csp.customer.model.ContactReminderSaveModel;
import com.norrovan.csp.customer.model.ContactReminderViewModel;
import com.norrovan.csp.customer.model.PortalViewModel;
import com.norrovan.csp.customer.model.PrivilegeViewModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.ui.TodoActivity;
import com.norrovan.csp.customer.ui.other.CheckInActivity;
import com.norrovan.csp.customer.ui.other.ContactReminderActivity;
import com.norrovan.csp.customer.ui.other.PushMessageHistoryActivity;
import com.norrovan.csp.customer.ui.sync.RecommendNewAddressBookContactsActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBarRelativeLayout;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainFragment2 extends Fragment {

	private ViewHolder viewHolder ;
	private View mainLayout ;
	private Activity activity ;
	private PrivilegeViewModel privilegeViewModel ;
	private PortalViewModel portalViewModel ;
	private ContactReminderViewModel contactReminderViewModel ;
	private ContactReminderSaveModel contactReminderSaveModel ;
	private ServerTimeViewModel serverTimeViewModel ;
	/**
	 * Shared loading dialog, built in onViewCreated. The click listeners set in initView use it,
	 * so they rely on onViewCreated having run before any tap.
	 */
	private Dialog dialog;
	/**
	 * Set to true when the user cancels the loading dialog.
	 */
	private boolean isCancel    = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mainLayout = inflater.inflate(R.layout.portal_main_fragment2, container, false);
		// ViewHolder fills its fields through ButterKnife, so initView below can use them.
		viewHolder = new ViewHolder(mainLayout);
		activity   = this.getActivity();

		initView();

		return mainLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Paired with unregister in onDestroyView, so that onEvent is delivered only while the
		// view exists.
		EventBus.getDefault().register(this);
		privilegeViewModel      = new PrivilegeViewModel(activity);
		privilegeViewModel.addObserver(this);

		serverTimeViewModel = new ServerTimeViewModel(activity);
		serverTimeViewModel.addObserver(this);
		
		portalViewModel = new PortalViewModel(activity);
		portalViewModel.addObserver(this);

		contactReminderSaveModel = new ContactReminderSaveModel(activity);
		contactReminderSaveModel.addObserver(this);

		// When this finishes, doSignalFinished sees a ContactReminderSaveModel source and recounts
		// reminders.
		contactReminderSaveModel.fetchReminderSettings();

		dialog = Utils.createLoadingDialog(activity, true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				isCancel = true;
				dialogInterface.dismiss();
			}
		});
		// Not observed: it is used only by the background reminder count, which calls it directly.
		contactReminderViewModel =  new ContactReminderViewModel(activity);
		// Finishes with the payload "getMessageUnreadCount", which doSignalFinished turns into the
		// message badge.
		portalViewModel.loadUnreadCount();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the thread pool rather than AsyncTask's default serial executor, so it does not
		// queue behind the reminder task that loadNewContactRemind starts with execute().
		new LoadRecentAddContactAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		if(Application.getInstance().isManager()) {
			viewHolder.enterpriserConfigButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the title bar.
			viewHolder.enterpriserConfigButton.setVisibility(View.INVISIBLE);
		}
		setTodoCount();
		loadNewContactRemind();
	}

	private void loadNewContactRemind(){
		new LoadNewContactRemindAsyncTask().execute();
	}

	/**
	 * Keeps the "remind" key in FirstPageMessageManager in step with the badge. For example, a
	 * count of 150 adds the key and shows "99+", and 0 removes the key and hides the badge.
	 */
	public void setNewContactRemindMessage(int count){
		if (count > 0) {
			FirstPageMessageManager.getInstance().addNewMessage("remind");
		} else {
			FirstPageMessageManager.getInstance().removeNewMessage("remind");
		}
		setNumberTip(viewHolder.remindCountTextView, count);
	}

	class LoadNewContactRemindAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays null if counting throws. onPostExecute maps that to 0, which hides the badge.
			Integer res = null;
			try {
				res = contactReminderViewModel.countReminders();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			setNewContactRemindMessage(integer == null ? 0 : integer);
		}
	}


	class LoadRecentAddContactAsyncTask extends AsyncTask<Integer, Integer, List<Long>> {
		@Override
		protected List<Long> doInBackground(Integer... params) {
			List<Long> res = null;
			try {
				res = SyncABContactManager.getInstance(getActivity()).getLimitedNewContactIds(100);
			} catch (Exception e) {
				e.printStackTrace();
				// After a failure the sync cache is cleared and null is returned, which
				// setContactNumber treats as no new contacts.
				SyncToolUtils.clearCache();
				res = null;
			}
			return res;
		}

		@Override
		protected void onPostExecute(List<Long> result) {
			super.onPostExecute(result);
			setContactNumber(result);
		}
	}


	/**
	 * Zero sets the text to "0" but hides the badge with INVISIBLE, keeping its space. Counts from
	 * 1 to 99 show as digits, and anything above 99 shows "99+". A negative count falls into the
	 * digits branch, so -1 appears as "-1".
	 */
	private void setNumberTip(TextView numberTip, int count){
		if (count == 0) {
			numberTip.setText("0");
			numberTip.setVisibility(View.INVISIBLE);
		} else {
			numberTip.setVisibility(View.VISIBLE);
			if (count > 99) {
				numberTip.setText("99+");
			} else {
				numberTip.setText("" + count);
			}
		}
	}




	private void initView(){
		viewHolder.checkinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "click-home-field-sign");
				getServerTimeForCheckIn();
			}
		});
		viewHolder.enterpriserConfigButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "click-home-company-setting");
				// The dialog stays up until a PrivilegeViewModel signal arrives. FINISHED opens
				// CompanyManager, and FAILED shows the model's error message.
				dialog.show();
				privilegeViewModel.getLoginPrivilege();

			}
		});


		//消息管理
		RelativeLayout messageLayout = (RelativeLayout) mainLayout.findViewById(R.id.messageLayout);
		messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "click-home-message");
				Intent intent = new Intent();
				intent.setClass(activity, MessageListActivity.class);
				startActivity(intent);
			}
		});


		//通讯录
		RelativeLayout contactLayout = (RelativeLayout) mainLayout.findViewById(R.id.contactLayout);
		contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "click-home-new-contact");
				// The "contact" key is cleared on tap. setContactNumber adds it again on the next
				// resume if new ids remain.
				FirstPageMessageManager.getInstance().removeNewMessage("contact");
				Intent intent = new Intent(getActivity(),
						RecommendNewAddressBookContactsActivity.class);
				startActivity(intent);
			}
		});

		//待办事宜
		RelativeLayout todoLayout = (RelativeLayout) mainLayout.findViewById(R.id.todoLayout);
		todoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "click-home-remind");

				Intent intent = new Intent();
				intent.setClass(activity, TodoActivity.class);
				startActivity(intent);
			}
		});


		//客户团队
		RelativeLayout customerTeamLayout = (RelativeLayout) mainLayout.findViewById(R.id.customerTeamLayout);
		customerTeamLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "click-home-customer-team");
				Intent intent = new Intent();
				intent.setClass(activity, PushMessageHistoryActivity.class);
				startActivity(intent);
			}
		});

		viewHolder.remindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoContactReminder();
			}
		});

		// Shows the initial customer-team description before any push message is counted.
		setPushTitle();
	}

	private void gotoContactReminder(){
		MobclickAgent.onEvent(getActivity(), "click-home-contact-reminder");
		// Clears the "remind" key before leaving. The next resume recounts reminders and adds the
		// key back if the count is above zero.
		FirstPageMessageManager.getInstance().removeNewMessage("remind");
		Intent intent = new Intent();
		intent.setClass(activity, ContactReminderActivity.class);
		startActivity(intent);
	}

	//清除消息数量
	private void clearMessageCount(){
		FirstPageMessageManager.getInstance().removeNewMessage("message");
		viewHolder.messageCountTextView.setText("");
		// Uses GONE rather than the INVISIBLE that setNumberTip uses, so the badge also gives up
		// its layout space.
		viewHolder.messageCountTextView.setVisibility(View.GONE);
	}


	/**
	 * Hides the push-message badge with GONE and removes the "message" key from
	 * FirstPageMessageManager.
	 */
	private void clearPushMessageCount(){
		FirstPageMessageManager.getInstance().removeNewMessage("message");
		viewHolder.pushMessageCountTextView.setText("");
		viewHolder.pushMessageCountTextView.setVisibility(View.GONE);
	}


	/**
	 * Dismisses the dialog first for every source, then checks each source type in turn. Sources
	 * that match none of the checks are ignored.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		dialog.dismiss() ;
		if (signal.getSource() instanceof PrivilegeViewModel) {

			dialog.dismiss();
			startActivity(new Intent(getActivity(), CompanyManager.class)) ;

		}
		if (signal.getSource() instanceof ServerTimeViewModel) {
			gotoAdd();
		}
		if (signal.getSource() instanceof PortalViewModel) {
			// Expects the PortalViewModel payload to be a non-null String. Any other payload
			// throws here.
			if (((String) signal.getObject()).equals("getMessageUnreadCount")) {
				setMessageCount(portalViewModel.getUnreadCount());
			}
		}
		if(signal.getSource() instanceof ContactReminderSaveModel){
			loadNewContactRemind();
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		dialog.dismiss() ;
		if (signal.getSource() instanceof PrivilegeViewModel) {
			Utils.showErrorMessage(activity, privilegeViewModel.getErrorMessage());
		}
		if (signal.getSource() instanceof ServerTimeViewModel) {
			Utils.showErrorMessage(activity, serverTimeViewModel.getNetworkTip());
		}
	}

	/**
	 * 签到之前获取服务器时间
	 */
	private void getServerTimeForCheckIn() {
		dialog.show();
		serverTimeViewModel.fetchServerTime();
	}

	private void gotoAdd() {
		Bundle bundle = new Bundle();
		// The server time just fetched travels to CheckInActivity under the "checkin_time" extra.
		bundle.putLong("checkin_time", serverTimeViewModel.getServerTime());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, CheckInActivity.class);
		startActivity(intent);
		MobclickAgent.onEvent(activity, "customer-list-add");
	}


	/**
	 * Same badge rules as setNumberTip, and the "message" key is kept only while the count is
	 * above zero.
	 */
	private void setMessageCount(int count) {
		setNumberTip(viewHolder.messageCountTextView, count);
		if(count > 0) {
			FirstPageMessageManager.getInstance().addNewMessage("message");
		} else {
			FirstPageMessageManager.getInstance().removeNewMessage("message");
		}
	}



	/**
	 * EventBus calls this by its onEvent name for each posted Event. A null event or null name is
	 * ignored, and the three names are checked independently.
	 */
	public void onEvent(Event event) {
		if (event != null) {
			String eventName = event.getName();
			if (eventName != null && eventName.equals("Event.imPushIncoming")) {
				portalViewModel.loadUnreadCount();
			}

			if (eventName != null && eventName.equals("Event.clearMessage")) {
				clearMessageCount();
			}

			if (eventName != null && eventName.equals("Event.clearPushMessage")) {
				clearPushMessageCount();
			}
		}
	}

	/**
	 * The fields are package-private so that the generated MainFragment2$ViewHolder$$ViewInjector
	 * can assign them during ButterKnife.inject.
	 */
	static class ViewHolder {

		CustomerTitleTextView titleTextView ;
		ImageView             checkinButton ;
		ImageView             enterpriserConfigButton ;
		CustomerTitleBarRelativeLayout titleBar ;

		ImageView messageImageView ;
		TextView messageCountTextView ;
		TextView messageTitleTextView ;
		TextView messageDescTextView ;
		RelativeLayout messageRightLayout ;
		RelativeLayout messageLayout ;

		ImageView contactImageView ;
		TextView contactCountTextView ;
		TextView contactTitleTextView ;
		TextView contactDescTextView ;
		RelativeLayout contactRightLayout ;
		RelativeLayout contactLayout ;

		ImageView     todoImageView ;
		TextView      todoTitleTextView ;
		TextView      todoDescTextView ;
		RelativeLayout todoRightLayout ;
		RelativeLayout todoLayout ;

		ImageView remindImageView ;
		TextView  remindCountTextView ;
		TextView  remindTitleTextView ;
		TextView  remindDescTextView ;
		RelativeLayout remindRightLayout ;
		RelativeLayout remindLayout ;

		ImageView customerTeamImageView ;
		TextView pushMessageCountTextView ;
		TextView customerTeamTitleTextView ;
		TextView customerTeamDescTextView ;
		RelativeLayout customerTeamRightLayout ;
		RelativeLayout customerTeamLayout ;

		ViewHolder (View view) {
			ButterKnife.inject(this, view) ;
		}
	}


	/**
	 * If all three counters are zero, a fixed all-done message is shown. Otherwise the counts are
	 * formatted into portal_todo_count_info in the order today, overdue, upcoming; for example 2,
	 * 1 and 0 are passed as "2", "1" and "0".
	 */
	private void setTodoCount(){
		long today = Utils.getTodoCounter().getTodayCount();
		long overDueCount = Utils.getTodoCounter().getOverdueCount();
		long upComingCount = Utils.getTodoCounter().getUpcomingCount();
		String text = "";
		if(today == 0 && overDueCount == 0 && upComingCount == 0){
			text = "你真棒，都完成了";
		} else {
			text = String.format(getResources().getString(R.string.portal_todo_count_info), today + "", overDueCount + "", upComingCount + "");
		}
		viewHolder.todoDescTextView.setText(text);
	}

	/**
	 * Adds the "group" key, increments the stored "pushMessageCount" and persists it, then
	 * refreshes the badge. For example, a stored 99 becomes 100 and displays as "99+".
	 */
	public void newPushMessage(){
		FirstPageMessageManager.getInstance().addNewMessage("group");
		int newPushMessageCount = getNewPushMessageCount();
		newPushMessageCount ++ ;
		Application.getInstance().putInt("pushMessageCount", newPushMessageCount);
		setPushMessage();
	}


	public int getNewPushMessageCount() {
		return Application.getInstance().getInt("pushMessageCount");
	}

	public void setPushMessage(){
		int newPushMessageCount = getNewPushMessageCount();
		setNumberTip(viewHolder.pushMessageCountTextView, newPushMessageCount);
		setPushTitle();
	}

	/**
	 * A non-empty stored push title takes priority. Without one, managers see the invite title and
	 * other users see the help title.
	 */
	private void setPushTitle(){
		String pushMessageTitle = Application.getInstance().getString("push_message_title_key", true) ;
		if(!TextUtils.isEmpty(pushMessageTitle)) {
			viewHolder.customerTeamDescTextView.setText(pushMessageTitle);
		} else {
			if (!Application.getInstance().isManager()) {
				viewHolder.customerTeamDescTextView.setText(getString(R.string.app_help_title)) ;
			} else {
				viewHolder.customerTeamDescTextView.setText(getString(R.string.app_invite_title)) ;
			}
		}
	}


	/**
	 * The isAdded check stops a late AsyncTask result from touching getString or getActivity after
	 * the fragment has detached. For example, 5 ids show "5" and the first three names joined by
	 * spaces plus " ...", while 120 ids show "99+".
	 */
	private void setContactNumber(List<Long> ids){
		if(!isAdded()) {
			return;
		}
		if(ids != null && ids.size() > 0){
			int newContactCount = ids.size();
			if(newContactCount <= 99) {
				viewHolder.contactCountTextView.setText("" + ids.size());
			} else {
				viewHolder.contactCountTextView.setText("99+");
			}
			viewHolder.contactCountTextView.setVisibility(View.VISIBLE);
			int displayContactCount = newContactCount > 3 ? 3 : newContactCount; //最多显示3个
			List<String> displayContacts = SyncABContactManager.getInstance(getActivity()).getNewContactNames(displayContactCount);
			String contactNames = SyncToolUtils.join(displayContacts," ");
			if(newContactCount > 3) { //如果有更多新增人员, 追加" ..."
				contactNames += " ...";
			}
			// If no names come back, the no-new-contact text is set but the description is hidden
			// with GONE, while the badge stays visible.
			if(contactNames.length() > 0){
				viewHolder.contactDescTextView.setText(contactNames);
				viewHolder.contactDescTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contactDescTextView.setText(getString(R.string.no_new_contact));
				viewHolder.contactDescTextView.setVisibility(View.GONE);
			}
			FirstPageMessageManager.getInstance().addNewMessage("contact");
		} else { //无新增通讯录
			// A null or empty id list hides the badge with INVISIBLE and removes the "contact"
			// key.
			viewHolder.contactCountTextView.setVisibility(View.INVISIBLE);
			viewHolder.contactDescTextView.setText(getString(R.string.no_new_contact));
			FirstPageMessageManager.getInstance().removeNewMessage("contact");
		}

	}

}
