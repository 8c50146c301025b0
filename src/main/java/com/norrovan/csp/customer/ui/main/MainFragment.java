/*
 * Drives the portal home screen: a search entry, a message button with a red dot, a help panel and
 * an expandable list of today's to-dos. onCreateView wires the clicks, registers on the EventBus
 * and creates three view models whose UI signals come back to doSignalFinished and doSignalFailed.
 * A pull to refresh starts a sync, and its SyncLoadEndEvent stops the spinner and usually reloads
 * the list. That reload's FINISHED signal leads into bindData. Editing a plan time keeps the
 * chosen to-do in mTodo from showDatePicker until the backDataTime callback, which then saves it
 * and reloads.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.TodoEventViewHolder;
import com.norrovan.csp.customer.adapter.TodoInProgressAdapter;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.TodoGroup;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.PortalViewModel;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.model.TodoTodayListViewModel;
import com.norrovan.csp.customer.request.PortalRequest;
import com.norrovan.csp.customer.ui.BasePager;
import com.norrovan.csp.customer.ui.OnlineHelpActivity;
import com.norrovan.csp.customer.ui.TodoActivity;
import com.norrovan.csp.customer.ui.TodoEditActivity;
import com.norrovan.csp.customer.ui.other.SearchCustomerAndContactActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.WheelDialog;
import com.norrovan.csp.customer.view.swipemenu.ExpandableSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.RefreshSwipeMenuListView;
import com.norrovan.csp.customer.view.swipemenu.SwipeMenu;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class MainFragment extends Fragment implements WheelDialog.WheelDateBackListener {
	/**
	 * Set from getActivity() in onCreateView. Every intent, view model and analytics call uses it,
	 * so nothing here works before onCreateView runs.
	 */
	private Activity context;

	private View mainLayout;
	private View customerTeamLayout;

	private TextView searchEditText;
	private Button messageButton;
	private ImageView msgRedDotImageView;

	private Button moreTodoButton;

	private ExpandableSwipeMenuListView todoListView;

	// Todo的头部
	private View myTodoTopBar;

	private TodoInProgressAdapter mDayAdapter;
	private TodoTodayListViewModel todayViewModel;
	private TodoSaveViewModel saveViewModel;
	private PortalViewModel portalViewModel;
	private RefreshSwipeMenuListView.OnMenuItemClickListener swipeItemClickListener;

	private View todoEmptyView;

	/**
	 * The to-do whose plan time is being edited. showDatePicker sets it and backDataTime reads it,
	 * so the dialog callback must follow a showDatePicker call.
	 */
	private Todo mTodo;

	private BasePager.OnPagerClickListener clickListener = new BasePager.OnPagerClickListener() {

		@Override
		public void onDeleteTodo(Todo bean) {
		}

		@Override
		public void onChildItemClick(Todo bean) {
			if (bean != null) {
				Bundle bundle = new Bundle();
				bundle.putLong("todo", bean.id);

				Intent intent = new Intent();
				intent.setClass(context, TodoEditActivity.class);
				intent.putExtras(bundle);
				MainFragment.this.startActivity(intent);

				MobclickAgent.onEvent(context, "edit-do");
			}
		}

		@Override
		public void onEditPlanTime(Todo bean) {
			showDatePicker(bean);
			MobclickAgent.onEvent(context, "change-remind-date");
		}

		@Override
		public void onGenerateWorkRecord(Todo todo) {
			if (todo != null) {

				// The to-do is saved with false as the second flag before leaving, unlike the
				// status and date edits, which pass true.
				saveViewModel.updateTodo(todo, false);

				Bundle b = new Bundle();
				b.putString("from", "todo");
				b.putSerializable("todo", todo);
				Intent it = new Intent();
				it.putExtras(b);
				it.setClass(context, WorkRecordAddActivity.class);
				MainFragment.this.startActivity(it);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registration here pairs with unregister in onDestroyView, so SyncLoadEndEvent reaches
		// the fragment only while it still has its list view.
		EventBus.getDefault().register(this);

		mainLayout = inflater.inflate(R.layout.portal_main_fragment, container, false);
		// context must be set before the view models and listeners below are built, because each
		// of them is handed this reference.
		this.context = getActivity();

		portalViewModel = new PortalViewModel(context);
		portalViewModel.addObserver(this);

		myTodoTopBar = mainLayout.findViewById(R.id.myTodoTopBar);

		searchEditText = (TextView) mainLayout.findViewById(R.id.searchEditText);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SearchCustomerAndContactActivity.class);
				MainFragment.this.startActivity(intent);
			}
		});

		messageButton = (Button) mainLayout.findViewById(R.id.messageButton);
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MessageListActivity.class);
				MainFragment.this.startActivity(intent);
			}
		});
		msgRedDotImageView = (ImageView) mainLayout.findViewById(R.id.msg_red_dot);

		customerTeamLayout = mainLayout.findViewById(R.id.customer_team_layout);
		customerTeamLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "click-customer-team");

				Intent intent = new Intent();
				intent.setClass(context, OnlineHelpActivity.class);
				MainFragment.this.startActivity(intent);
			}
		});


		moreTodoButton = (Button) mainLayout.findViewById(R.id.moreTodoButton);
		moreTodoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, TodoActivity.class);
				MainFragment.this.startActivity(intent);

			}
		});

		todoListView = (ExpandableSwipeMenuListView) mainLayout.findViewById(R.id.todoListView);

		// 去掉左侧默认箭头
		todoListView.setGroupIndicator(null);

		todayViewModel = new TodoTodayListViewModel(context);
		todayViewModel.addObserver(this);
		saveViewModel = new TodoSaveViewModel(context);
		saveViewModel.addObserver(this);

		mDayAdapter = new TodoInProgressAdapter(context);

		// The reload result comes back as a FINISHED signal handled in doSignalFinished, which
		// fills the adapter.
		todayViewModel.reload();
		mDayAdapter.setOnStatusClickListener(new TodoInProgressAdapter.OnStatusClickListener() {

			@Override
			public void onClick(Todo bean) {
				MobclickAgent.onEvent(context, "do-day-closed");
				// Tapping a status saves the to-do with flag true. The list changes only when a
				// later reload signal arrives.
				saveViewModel.updateTodo(bean, true);

			}
		});

		todoListView.setAdapter(mDayAdapter);
		// Only pull-down refresh is used. Load-more is switched off, which is why onLoadMore is
		// empty.
		todoListView.setPullLoadEnable(false);
		todoListView.setXListViewListener(new ExpandableSwipeMenuListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				syncLoad();
			}

			@Override
			public void onLoadMore() {
			}
		});

		todoListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int groupPosition, long arg3) {
				// Returning false lets the list handle clicks on the first group, so it can
				// collapse and expand. Returning true consumes clicks on every other group, so
				// they stay as bindData left them.
				if (groupPosition == 0)
					return false;
				else
					return true;
			}
		});

		return mainLayout;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void syncLoad() {
		Sync.startSync(context, false);
	}

	public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
		// The spinner is stopped for every sync end, and the list is reloaded for any event type
		// other than 1.
		todoListView.stopRefresh();
		if (event.type != 1)
			loadTodoData();
	}

	public void loadTodoData() {
		todayViewModel.reload();
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		// Signals come from several observed view models, so the source type decides the handling.
		// The save model's signals fall through both checks.
		if (signal.getSource() instanceof TodoTodayListViewModel) {
			todoListView.stopRefresh();
			bindData();
		}
		if (signal.getSource() instanceof PortalViewModel) {
			String method = (String) signal.getObject();
			// The signal object names the finished request, and only getMainInfo carries the
			// message count.
			if (method.equalsIgnoreCase("getMainInfo")) {
				PortalRequest.Response response = portalViewModel.getResponse();

				if (response != null) {
					// response.count is parsed with Utils.parseInt, so for example "3" gives 3 and
					// shows the dot.
					int msgCount = Utils.parseInt(response.count);
					setRedDotVisible(msgCount);
				}
			}
		}
	}

	private void setRedDotVisible(int msgCount) {
		// When the ENTER_HELP preference is false, the dot is shown whatever the count. Only when
		// it is true does the count decide: for example, 0 hides the dot with INVISIBLE, so the
		// layout keeps its space.
		boolean needShow = Application.getAccountPreferences().getBoolean("ENTER_HELP");
		if (!needShow) {
			msgRedDotImageView.setVisibility(View.VISIBLE);
		} else {
			if (msgCount > 0)
				msgRedDotImageView.setVisibility(View.VISIBLE);
			else
				msgRedDotImageView.setVisibility(View.INVISIBLE);
		}
	}

	private void bindData() {
		// The adapter gets only groups that hold to-dos. getGroups, which may include empty
		// groups, is consulted only to decide the top bar.
		List<TodoGroup> items = todayViewModel.getNonEmptyGroups();
		mDayAdapter.setData(items);
		if (items != null && items.size() > 0) { // 非空
			// Each group is expanded after setData, so every to-do shows without tapping. The loop
			// count is read from the adapter, not from items.
			for (int i = 0; i < mDayAdapter.getGroupCount(); i++) {
				todoListView.expandGroup(i);
			}

			showTodoEmptyDataView(false);
			setTodoTopBarVisible(true);
		} else { // 空
			showTodoEmptyDataView(true);
			// With no to-dos at all, the empty view replaces the list. The top bar stays shown if
			// any group exists, even an empty one.
			List<TodoGroup> len = todayViewModel.getGroups();
			if (len != null && len.size() > 0) {
				setTodoTopBarVisible(true);
			} else {
				setTodoTopBarVisible(false);
			}

		}

	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		if (signal.getSource() instanceof TodoTodayListViewModel) {
			// Stopping the refresh on failure ends the pull-down spinner, and the shown list stays
			// as it was.
			todoListView.stopRefresh();
		}
	}

	private void showTodoEmptyDataView(boolean emptyFlag) {

		if (emptyFlag) { // 无待办显示
			getTodoEmptyView().setVisibility(View.VISIBLE);
			// The help panel appears only while the list is empty and is hidden again as soon as
			// to-dos exist.
			customerTeamLayout.setVisibility(View.VISIBLE);

			todoListView.setVisibility(View.GONE);
		} else { // 有待办显示
			todoListView.setVisibility(View.VISIBLE);
			customerTeamLayout.setVisibility(View.GONE);
			getTodoEmptyView().setVisibility(View.GONE);

		}
	}

	private void setTodoTopBarVisible(boolean flag) {
		if (flag) {
			myTodoTopBar.setVisibility(View.VISIBLE);
		} else {
			myTodoTopBar.setVisibility(View.VISIBLE);
		}

	}

	private View getTodoEmptyView() {
		// The stub is inflated on first use only. A ViewStub can be inflated once, so the
		// resulting view is cached and returned from then on.
		if (todoEmptyView == null) {
			ViewStub vs = (ViewStub) mainLayout.findViewById(R.id.emptyViewStub);
			todoEmptyView = vs.inflate();
		}

		return todoEmptyView;
	}

	private void alert(String message) {
		if (!TextUtils.isEmpty(message)) {
			Utils.showToast(context, message);
		}
	}

	private RefreshSwipeMenuListView.OnMenuItemClickListener getSwipeItemClickListener() {
		if (swipeItemClickListener == null) {
			swipeItemClickListener = new RefreshSwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// index is the swipe-menu button. 0 marks the row's to-do DONE with the
					// current time and passes it to onGenerateWorkRecord, 1 opens the date picker,
					// and 2 asks to confirm deletion.
					switch (index) {
						case 0: // 完成
							Todo bean0 = getTodoByPosition(position);
							if (bean0 != null) {
								bean0.status = "DONE";
								bean0.finishTime = System.currentTimeMillis();

								if (clickListener != null) {
									clickListener.onGenerateWorkRecord(bean0);
								}
							}
							break;
						case 1:
							Todo bean1 = getTodoByPosition(position);
							if (clickListener != null) {
								clickListener.onEditPlanTime(bean1);
							}

							break;
						case 2:
							Todo bean2 = getTodoByPosition(position);
							deleteBtnClick(bean2);
							MobclickAgent.onEvent(context, "delete-remind");
							break;
					}
				}
			};
		}
		return swipeItemClickListener;
	}

	private void showDatePicker(Todo bean) {
		mTodo = bean;
		Date date;
		// A positive planTime is edited as is. Otherwise the picker starts at the next full hour:
		// 14:37 becomes 15:00, and 23:20 rolls to 00:00 of the next day because Date normalises
		// hour 24.
		if (bean.planTime > 0) {
			date = new Date(bean.planTime);
		} else {
			date = new Date();
			date.setMinutes(0);
			date.setSeconds(0);
			date.setHours(date.getHours() + 1);
		}

		WheelDialog.Builder dialogBuilder = new WheelDialog.Builder(context).setCurYear(date.getYear()).setCurMonth(date.getMonth())
				.setCurDay(date.getDate()).setCurHour(date.getHours()).setCurMin(date.getMinutes())
				.setNegativeButton(getString(R.string.cancel)).setPositiveButton(getString(R.string.ok))
				.setWheelDateBackListener(this);

		dialogBuilder.create().show();

	}

	@Override
	public void backDataTime(int year, int month, int day, int hour, int min) {
		Calendar c = Calendar.getInstance();
		// month is lowered by one for Calendar's zero-based months and seconds are zeroed.
		// Milliseconds keep whatever getInstance returned.
		c.set(year, month - 1, day, hour, min, 0);

		mTodo.planTime = c.getTimeInMillis();
		// remindType is recomputed from the new time before saving, so both values reach
		// updateTodo together.
		changeLabelByTime(mTodo.planTime);

		updateTodo(mTodo);

	}

	private void updateTodo(Todo bean) {
		saveViewModel.updateTodo(bean, true);
		todayViewModel.reload();
	}

	private void changeLabelByTime(long time) {

		if (DateTime.isSameDay(time, System.currentTimeMillis())) { // 今天
			// A time today or tomorrow gets 30, and any other time gets 1440.
			mTodo.remindType = 30L;
		} else if (DateTime.isTomorrow(time)) {
			mTodo.remindType = 30L;
		} else if (DateTime.isThisWeek(time)) {
			mTodo.remindType = 1440L;
		} else {
			mTodo.remindType = 1440L;
		}

	}

	private Todo getTodoByPosition(int position) {
		Todo bean = null;

		// position counts from the top of the whole list, while getChildAt indexes only on-screen
		// rows, so the first visible position is subtracted: position 7 with row 5 at the top
		// gives child 2.
		int visibleIp = position - todoListView.getFirstVisiblePosition();

		View visibleView = todoListView.getChildAt(visibleIp);
		// A row scrolled off screen yields a null child, and a tag of another type fails the cast.
		// Either exception is caught, and null is returned.
		try {
			TodoEventViewHolder holder = (TodoEventViewHolder) visibleView.getTag();
			if (holder != null)
				bean = holder.todo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	private void deleteTodo(Todo bean) {

		// syncState is set to 3 before the delete, so the save model receives the to-do with that
		// state.
		bean.syncState = 3;
		saveViewModel.deleteTodo(bean);
		todayViewModel.reload();
	}

	protected void deleteBtnClick(final Todo todo) {

		// Deletion happens only from the positive button; cancel just closes the dialog.
		new MaterialDialog(context).setTitle(R.string.friendly_warning).setMessage(R.string.del_todo_dialog_msg).setPositiveButton(R.string.ok)
				.setNegativeButton(R.string.cancel).setButtonCallback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.dismiss();
						deleteTodo(todo);
					}
				}).show();

	}
}
