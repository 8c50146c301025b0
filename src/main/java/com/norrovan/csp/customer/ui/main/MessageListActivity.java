/*
 * Shows the signed-in user's message list and opens the item behind a tapped message. onResume
 * defers initView, which builds the adapter and two view models, registers this activity as their
 * observer and starts the first page load. Results come back through the signal-annotated
 * loadComplete and loadFailed. Those update the adapter, the pull-to-load-more state and whether
 * the list, the loading view or the empty view shows. Tapping an item whose organisation differs
 * from the current one asks first, then queues the target task on LoginSuccessTaskManager before
 * switching organisation.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.MessageAdapter;
import com.norrovan.csp.customer.data.HistoryMessage.CommentAtMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CommentMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CommentReplyMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.CustomerShareMessageItem;
import com.norrovan.csp.customer.data.HistoryMessage.WorkRecordAtMessageItem;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.MessageListViewModel;
import com.norrovan.csp.customer.model.RecordDetailViewModel;
import com.norrovan.csp.customer.task.GoCustomerListTask;
import com.norrovan.csp.customer.task.GoWorkRecordDetailTask;
import com.norrovan.csp.customer.task.LoginSuccessTaskManager;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.other.RecordDetailActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.XListView;
import com.norrovan.csp.themes.ThemeManager;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class MessageListActivity extends BaseActivity {
	private MessageAdapter mAdapter;
	private MessageListViewModel messageListViewModel;
	/**
	 * These view fields are package-private because the generated injector assigns them directly.
	 */
	RelativeLayout message_list_header;
	ImageView mLeftBtn;
	TextView mTitle;
	TextView mRightBtn;
	XListView mMessageList;
	RelativeLayout mLoadingView;
	ImageView mIco;
	TextView mTxt;
	Button mRefresh;
	RelativeLayout mEmptyView;
	private RecordDetailViewModel recordDetailViewModel;
	private Dialog dialog;
	private View onlineHelpView;
	/**
	 * Set once initView has run on the main thread, so later resumes do not build the views and
	 * view models again.
	 */
	private boolean isCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_activity);
		ButterKnife.inject(this);
		mTitle.setText(getString(R.string.message_label));
		mRightBtn.setVisibility(View.INVISIBLE);
		// Runs on every creation, before any messages are loaded.
		clearMessageCount();
	}

	// 通知清除消息数量
	private void clearMessageCount() {
		// Subscribers registered on the default EventBus for this event name react to it. This
		// activity only posts it.
		Event event = new Event("Event.clearMessage");
		EventBus.getDefault().post(event);
	}

	private void refreshActivityTheme() {
		ThemeManager
				.getInstance()
				.setViewBackgroundSelector(mLeftBtn,
						"public_titlebar_backbutton.png",
						"public_titlebar_highlight_backbutton.png");
	}

	/**
	 * Must run after injection, since it uses the injected views. Observer registration is what
	 * routes the view models' FINISHED and FAILED signals to loadComplete and loadFailed.
	 * Load-more starts disabled and is turned on only when a page reports more data.
	 */
	private void initView() {
		mAdapter = new MessageAdapter(this);
		mMessageList.setAdapter(mAdapter);
		messageListViewModel = new MessageListViewModel(this);
		messageListViewModel.addObserver(this);
		mMessageList.setPullRefreshEnable(true);
		mMessageList.setPullLoadEnable(false);
		recordDetailViewModel = new RecordDetailViewModel(this);
		recordDetailViewModel.addObserver(this);
		refreshActivityTheme();
		dialog = Utils.createProgressDialog(this, true);
		mMessageList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadFirst();
			}

			@Override
			public void onLoadMore() {
				loadNext();
			}
		});
		mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Null items and items of any type not listed below are ignored.
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					if (item instanceof CommentMessageItem)
						commentMessageItemClick((CommentMessageItem) item);
					else if (item instanceof WorkRecordAtMessageItem)
						workRecordAtMessageItemClick((WorkRecordAtMessageItem) item);
					else if (item instanceof CustomerShareMessageItem)
						customerShareMessageItemClick((CustomerShareMessageItem) item);
					else if (item instanceof CommentAtMessageItem)
						commentAtMessageItemClick((CommentAtMessageItem) item);
					else if (item instanceof CommentReplyMessageItem)
						commentReplyMessageItemClick((CommentReplyMessageItem) item);
				}
			}
		});
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		loadData();
	}

	/**
	 * A null or empty orgId does nothing. A null current organisation never equals orgId, so it
	 * always leads to the switch prompt.
	 */
	private void commentReplyMessageItemClick(final CommentReplyMessageItem item) {
		final String orgId = item.orgId;
		String currentOrgId = Application.getAccountPreferences().getOrgId();
		if (orgId != null && orgId.length() != 0) {
			final long workrecordId = item.workrecordId;
			if (orgId.equals(currentOrgId)) {
				GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(this,
						workrecordId, true);
				task.execute();
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(this);
				String orgName = item.orgName;
				// Example: an orgName given produces the prompt naming that organisation, while a
				// null or empty one falls back to the generic prompt.
				String message = orgName != null && orgName.length() > 0 ? String
						.format("亲，查看详情需要切换到【%s】，是否切换？", item.orgName)
						: "亲，查看详情需要切换企业，是否切换？";
				alertDialog.setMessage(message);
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);

				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(
								MessageListActivity.this, workrecordId, true);
						// The task is registered before the switch starts, so it is already queued
						// when the manager runs its tasks.
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(MessageListActivity.this,
								orgId);
					}
				});
				alertDialog
						.setCancelClick(new CommAlertDialog.CancelClick() {
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Same flow as commentReplyMessageItemClick: run the detail task directly in the same
	 * organisation, otherwise prompt and queue it behind an organisation switch.
	 */
	private void commentAtMessageItemClick(final CommentAtMessageItem item) {
		final String orgId = item.orgId;
		String currentOrgId = Application.getAccountPreferences().getOrgId();
		if (orgId != null && orgId.length() != 0) {
			final long workrecordId = item.workrecordId;
			if (orgId.equals(currentOrgId)) {
				GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(this,
						workrecordId, true);
				task.execute();
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(this);
				String orgName = item.orgName;
				String message = orgName != null && orgName.length() > 0 ? String
						.format("亲，查看详情需要切换到【%s】，是否切换？", item.orgName)
						: "亲，查看详情需要切换企业，是否切换？";
				alertDialog.setMessage(message);
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);

				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(
								MessageListActivity.this, workrecordId, true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(MessageListActivity.this,
								orgId);
					}
				});
				alertDialog
						.setCancelClick(new CommAlertDialog.CancelClick() {
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}

	/**
	 * Unlike the work-record handlers, a matching organisation leads to the customer list inside
	 * NewPortalActivity rather than a record detail.
	 */
	private void customerShareMessageItemClick(CustomerShareMessageItem item) {
		final String orgId = item.orgId;
		String currentOrgId = Application.getAccountPreferences().getOrgId();
		if (orgId != null && orgId.length() != 0) {
			if (orgId.equals(currentOrgId)) {
				// 跳转到客户列表
				Intent intent = new Intent();
				intent.putExtra("switch_to_customer_fragment", true);
				// CLEAR_TOP closes any activities above an existing NewPortalActivity in the task,
				// so the extra reaches that instance instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, NewPortalActivity.class);
				startActivity(intent);
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(this);
				String orgName = item.orgName;
				String message = orgName != null && orgName.length() > 0 ? String
						.format("亲，查看详情需要切换到【%s】，是否切换？", item.orgName)
						: "亲，查看详情需要切换企业，是否切换？";
				alertDialog.setMessage(message);
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);

				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						// Queues the customer-list task rather than a record-detail task, since
						// this item has no work record to open.
						GoCustomerListTask task = new GoCustomerListTask(
								MessageListActivity.this, true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(MessageListActivity.this,
								orgId);
					}
				});
				alertDialog
						.setCancelClick(new CommAlertDialog.CancelClick() {
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}

	/**
	 * The record id is read from workRecordId on this item type, unlike workrecordId on the
	 * comment items.
	 */
	private void workRecordAtMessageItemClick(WorkRecordAtMessageItem item) {
		final String orgId = item.orgId;
		String currentOrgId = Application.getAccountPreferences().getOrgId();
		if (orgId != null && orgId.length() != 0) {
			final long workrecordId = item.workRecordId;
			if (orgId.equals(currentOrgId)) {
				GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(this,
						workrecordId, true);
				task.execute();
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(this);
				String orgName = item.orgName;
				String message = orgName != null && orgName.length() > 0 ? String
						.format("亲，查看详情需要切换到【%s】，是否切换？", item.orgName)
						: "亲，查看详情需要切换企业，是否切换？";
				alertDialog.setMessage(message);
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);

				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(
								MessageListActivity.this, workrecordId, true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(MessageListActivity.this,
								orgId);
					}
				});
				alertDialog
						.setCancelClick(new CommAlertDialog.CancelClick() {
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}

	/**
	 * In the same organisation this starts RecordDetailActivity directly with the record id and a
	 * from_push flag. The other branch still goes through GoWorkRecordDetailTask after the switch.
	 */
	private void commentMessageItemClick(final CommentMessageItem item) {
		final String orgId = item.orgId;
		String currentOrgId = Application.getAccountPreferences().getOrgId();
		if (orgId != null && orgId.length() != 0) {
			final long workrecordId = item.workrecordId;
			if (orgId.equals(currentOrgId)) {
				Intent intent = new Intent(this, RecordDetailActivity.class);
				intent.putExtra("WorkRecordId", workrecordId);
				intent.putExtra("from_push", true);
				startActivity(intent);
			} else {
				final CommAlertDialog alertDialog = new CommAlertDialog(this);
				String orgName = item.orgName;
				String message = orgName != null && orgName.length() > 0 ? String
						.format("亲，查看详情需要切换到【%s】，是否切换？", item.orgName)
						: "亲，查看详情需要切换企业，是否切换？";
				alertDialog.setMessage(message);
				alertDialog.setOkText("切换");
				alertDialog.setCancelText("不切换");
				alertDialog.setCancelable(true);

				alertDialog.setOkClick(new CommAlertDialog.OkClick() {
					@Override
					public void OkClick() {
						alertDialog.dismiss();
						GoWorkRecordDetailTask task = new GoWorkRecordDetailTask(
								MessageListActivity.this, workrecordId, true);
						LoginSuccessTaskManager.getInstance().addTask(task);
						Utils.switchOrganization(MessageListActivity.this,
								orgId);
					}
				});
				alertDialog
						.setCancelClick(new CommAlertDialog.CancelClick() {
							@Override
							public void CancelClick() {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}

	private void loadFirst() {
		messageListViewModel.firstPage();
	}

	private void loadNext() {
		messageListViewModel.nextPage();
	}

	/**
	 * Used for the first load and for the refresh button. It hides both the list and the empty
	 * view until loadComplete or loadFailed decides which one to show.
	 */
	private void loadData() {
		mLoadingView.setVisibility(View.VISIBLE);
		mMessageList.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		loadFirst();
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void loadComplete(UISignal signal) {
		hideProcess();
		hideDialog();
		if (signal.getSource() instanceof MessageListViewModel) {
			// The adapter receives the view model's full current message list, not only the latest
			// page.
			mAdapter.setMessages(messageListViewModel.getMessages());
			if (messageListViewModel.getHasMore()) {// 允许上拉加载
				mMessageList.setPullLoadEnable(true);
			} else {
				mMessageList.setPullLoadEnable(false);
			}
			setMessageView();
		}
		// Opens the record detail only when the view model produced a record. A null record ends
		// here silently.
		if (signal.getSource() instanceof RecordDetailViewModel) {
			WorkRecordV3 record = recordDetailViewModel.getRecord();
			if (record != null) {
				Bundle bundle = new Bundle();
				bundle.putLong("WorkRecordId", record.id);
				startActivity(RecordDetailActivity.class, bundle);
			}
		}
	}

	private void hideDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Both the refresh and load-more indicators are stopped because either gesture may have
	 * started the finished request. The list is made visible here, and setMessageView may hide it
	 * again when it is empty.
	 */
	private void hideProcess() {
		mLoadingView.setVisibility(View.GONE);
		mMessageList.stopLoadMore();
		mMessageList.stopRefresh();
		mMessageList.setVisibility(View.VISIBLE);
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void loadFailed(UISignal signal) {
		hideProcess();
		hideDialog();
		if (signal.getSource() instanceof MessageListViewModel) {
			if (messageListViewModel.getHasMore()) {
				mMessageList.setPullLoadEnable(true);
			} else {
				mMessageList.setPullLoadEnable(false);
			}
			alert(messageListViewModel.getKeyword());
			setMessageView();
		}
		if (signal.getSource() instanceof RecordDetailViewModel) {
			alert(recordDetailViewModel.getErrorMessage());
		}
	}

	private void setMessageView() {
		// An adapter count of zero, including after a failure with nothing loaded, shows the empty
		// view with its refresh button.
		if (mAdapter.getCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mMessageList.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mMessageList.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the back button's id is handled. Any other view id falls through and does nothing.
	 */
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.common_edit_left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView is delayed 50 ms on a Timer thread and then posted to the main looper, because
		// views and adapters must be touched on the main thread.
		if (!isCreate) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Handler handler = new Handler(getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							initView();
							isCreate = true;
						}
					});
				}
			}, 50);
		}
		 // Safe before initView has run because hideDialog checks for a null dialog.
		 hideDialog();
	}
}
