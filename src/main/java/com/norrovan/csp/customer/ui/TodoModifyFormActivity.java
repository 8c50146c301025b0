package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.RemindTypeAdapter;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.RemindType;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.model.TodoTipsViewModel;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.other.SelectCustomerActivity;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerTitleBackButton;
import com.norrovan.csp.customer.view.CustomerTitleSaveTextView;
import com.norrovan.csp.customer.view.CustomerTitleTextView;
import com.norrovan.csp.customer.view.TodoTipsPopView;
import com.norrovan.csp.customer.view.WheelDialog;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 基类
 */
public abstract class TodoModifyFormActivity extends BaseActivity implements
		WheelDialog.WheelDateBackListener {

	/**
	 * Held in a field so the popup's own root-view click handler can dismiss it.
	 */
	private PopupWindow introductionPopupWindow;

	private static final int TODO_TIP_RESULT_CODE = 299;

	protected boolean from_record;

	/**
	 * 不提醒
	 */
	public static final long ALARM_ID_NO = -1;
	/**
	 * 准时提醒
	 */
	public static final long ALARM_ID_ONTIME = 0;
	/**
	 * 提前半小时
	 */
	public static final long ALARM_ID_HALFHOURS = 30;
	/**
	 * 提前一小时
	 */
	public static final long ALARM_ID_ANHOURS = 60;
	/**
	 * 提前一天
	 */
	public static final long ALARM_ID_ANDAY = 1440;

	/**
	 *  event是否重复启动提醒
	 */
	private boolean eventHasRemind = false;

	/**
	 * Read only by statusOpen; while true, statusOpen may pick a reminder from the due time.
	 */
	private boolean autoAlarmSetting = true;
	/**
	 * Keyed by reminder id. LinkedHashMap keeps insertion order, which is the order the rows
	 * appear in the reminder dialog.
	 */
	private LinkedHashMap<Long, RemindType> remindTypeMap = new LinkedHashMap<>();

	// 最大内容
	private static final int MAX_COUNT = 1000;

	private boolean isEditMode = false;

	/**
	 * These view fields are package-private so the injector can assign them. ButterKnife.inject
	 * fills them in onCreate.
	 */
	CustomerTitleTextView title_name;

	CustomerTitleBackButton common_edit_left_btn;

	CustomerTitleSaveTextView common_edit_right_btn;

	TextView customer_name;

	RelativeLayout go_customer;

	TextView todoTime;

	ImageView add_content;
	TextView tv_todoRemind;

	View reminderView;// 待办展现主内容
	ImageView iv_todoRemind;

	EditText newTodoContent;
	TextView et_number;

	ImageView rl_delete;
	TextView mSelectCustomer;
	View mCustomerMenu;
	TextView mDoneBtn;

	TextView todayBtn;
	TextView tomorrowBtn;
	TextView nextWeekBtn;
	TextView userTimeBtn;
	TextView todoTimeWeek;// 待办展现

	RelativeLayout todoTimeView;
	RelativeLayout noTimeView;

	View detailView;
	View contentView;

	View rootView;

	protected Todo todo;
	protected long todoId;
	protected abstract void initializeTodo();
	/**
	 * Tags stored on the four quick-date buttons. selectTag holds the tag of the highlighted
	 * button, or an empty string after clearFocus.
	 */
	private String[] buttonTag = { "today", "tomorrow", "nextweek", "usertime" };
	private String selectTag = buttonTag[0];
	private TodoSaveViewModel viewModel;
	
	private static final int TIME_DAY_MILLISECOND = 1000 * 60 * 60 * 24;

	/**
	 * Guards showDatePicker against opening a second picker. It is cleared by listener when the
	 * picker is dismissed and by backDataTime.
	 */
	boolean isShowDataPicker;
	private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			isShowDataPicker = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, because every lookup in the injector is required.
		setContentView(R.layout.todo_new_activity);
		EventBus.getDefault().register(this);
		ButterKnife.inject(this);
		// remindTypeMap must be populated before setPlanTime. setRemindType looks labels up in it
		// and would get a null entry from an empty map.
		initializeTodo();
		setRemindTypeList();

		initView();
		if (this instanceof TodoEditActivity) {

			if (todo == null) {
				finish();
				return;
			} else {
				isEditMode = true;
			}
			if ("DONE".equalsIgnoreCase(todo.status)) {
				mDoneBtn.setVisibility(View.GONE);
			} else {
				mDoneBtn.setVisibility(View.VISIBLE);
			}

			// isEditMode is always true at this point, so the detail menu hides exactly when
			// from_record is set.
			if (from_record && isEditMode) {
				detailView.setVisibility(View.GONE);
			} else {
				detailView.setVisibility(View.VISIBLE);
			}

		} else {
			detailView.setVisibility(View.GONE);
			isEditMode = false;
		}

		setPlanTime();
	}

	protected void changeRightBtnText() {
		common_edit_right_btn.setVisibility(View.VISIBLE);

		if (from_record) {
			common_edit_right_btn.setText(getString(R.string.ok));
		} else if (isEditMode) {
			common_edit_right_btn.setVisibility(View.INVISIBLE);
		} else {
			common_edit_right_btn.setText(getString(R.string.save));

		}

		if (from_record) {
			go_customer.setVisibility(View.GONE);
		} else {
			go_customer.setVisibility(View.VISIBLE);
		}
	}

	protected void setCustomerEditor() {

		CustomerV3 customer = null;
		try {
			// 0 means no customer, so no query is made.
			if (todo.customer != 0) {
				customer = (CustomerV3) Utils.getDataHelper().getCustomerDao()
						.queryForId(todo.customer);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (customer != null) {
			customer_name.setText(customer.name);
		} else {
			todo.customer = 0;
			customer_name.setText("请选择客户");
		}

		if (!isEditMode || customer == null) {
			mCustomerMenu.setVisibility(View.GONE);
		} else {
			mCustomerMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A planTime of 0 means no due time: the reminder row and the quick-date row are hidden and
	 * the no-time row is shown. Otherwise only the time text and the reminder row change; the
	 * quick-date row is left to setFocusStatus.
	 */
	protected void setDueTimeEditor() {

		if (todo.planTime == 0) {
			reminderView.setVisibility(View.GONE);
			noTimeView.setVisibility(View.VISIBLE);
			todoTimeView.setVisibility(View.GONE);
		} else {
			formatTodoTime(todo.planTime);
			reminderView.setVisibility(View.VISIBLE);
			noTimeView.setVisibility(View.GONE);
		}

	}

	/**
	 * Unknown ids fall back to the no-reminder entry. This relies on setRemindTypeList having run.
	 */
	protected void setRemindType() {
		RemindType rem = remindTypeMap.get(todo.remindType);
		if (rem == null) {
			rem = remindTypeMap.get(ALARM_ID_NO);
		}
		tv_todoRemind.setText(rem.label);
	}

	protected void setDueTime(long time) {
		todo.planTime = time;
		setDueTimeEditor();

	}

	protected void setRemindTime(long time) {
		todo.remindType = time;
		setRemindType();
	}

	/**
	 * Creates the view model and subscribes this activity to its signals. It also applies theme
	 * colours, tags the quick-date buttons so selectTag can map back to them, and caps the content
	 * at MAX_COUNT characters with a live counter.
	 */
	private void initView() {

		viewModel = new TodoSaveViewModel(this);
		viewModel.addObserver(this);

		title_name.setText(getString(R.string.add_todo));

		common_edit_right_btn.setText(getString(R.string.save));

		customer_name.setText(getString(R.string.select_customer));
		customer_name.setTextColor(ThemeManager.getInstance().getColor(
				"public_listview_tiptextcolor"));
		et_number.setTextColor(ThemeManager.getInstance().getColor(
				"public_listview_aidtextcolor"));
		newTodoContent.setTextColor(ThemeManager.getInstance().getColor(
				"public_listview_aidtextcolor"));
		newTodoContent.setTextColor(ThemeManager.getInstance().getColor(
				"public_listview_titletextcolor"));

		todayBtn.setTag(buttonTag[0]);
		tomorrowBtn.setTag(buttonTag[1]);
		nextWeekBtn.setTag(buttonTag[2]);
		userTimeBtn.setTag(buttonTag[3]);

		newTodoContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: 12 characters shows 12/1000. The LengthFilter below keeps the count
				// from passing 1000.
				et_number.setText(s.length() + "/" + MAX_COUNT);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		newTodoContent
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						MAX_COUNT) });

		// Runs last, so the content field exists when showGuideHint makes it unfocusable.
		showGuideHint();
	}

	private void setPlanTime() {
		if (todo.planTime == 0) {
			if (isEditMode) {
				clearFocus();
			} else {
				setDueTime(getCurrentTime());
				setRemindTime(ALARM_ID_HALFHOURS);
			}
		}
	}

	/**
	 * The flag is written false right away, so the hint is offered at most once, even if the
	 * activity closes before the 1000 ms delay. While the hint is pending, the content field
	 * cannot take focus; the popup's dismiss listener restores it.
	 */
	private void showGuideHint() {
		SharedPreferences pref = getSharedPreferences("isFirstUse", 0);
		if (pref.getBoolean("isFirstUse", true)) {
			newTodoContent.setFocusable(false);
			newTodoContent.setFocusableInTouchMode(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// The delayed runnable may fire after the user has left, so a finishing
						// activity skips the popup.
						if (!isFinishing()) {
							popupIntroductionDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isFirstUse", false);
		editor.apply();
	}

	/**
	 * Both view models report failure here, and the source decides the response. A save failure
	 * shows the model's message; a tips failure shows a toast with the event category, only when
	 * that category is non-empty.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal s) {
		if (s.getSource() instanceof TodoSaveViewModel) {
			alert(viewModel.getMessage());
		} else if (s.getSource() instanceof TodoTipsViewModel) {
			Event event = (Event) s.getObject();
			if (event != null && event.getCategory().length() > 0) {
				Toast.makeText(this, event.getCategory(), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * A successful save hides the keyboard and closes the form; the tips model's finish needs no
	 * action.
	 */
	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal s) {
		if (s.getSource() instanceof TodoSaveViewModel) {
			setSoftInputHidden();
			finish();
		} else if (s.getSource() instanceof TodoTipsViewModel) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case SelectCustomerActivity.SELECT_CUSTOMER:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					long customerId = bundle.getLong("customer");

					CustomerV3 customer = Utils.getDataHelper().getCustomerById(customerId);
					if (customer != null) {
						customer_name.setText(customer.name);
						todo.customer = customer.id;
					} else {
						customer_name.setText("请选择客户");
						todo.customer = 0;
					}

				}
				// setCustomerEditor queries the same id again and also toggles the customer menu.
				setCustomerEditor();
			}
			break;

		case TODO_TIP_RESULT_CODE:
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String todoTips = bundle.getString("todoTip");
					if (todoTips != null) {
						// The chosen tip is appended to the end of the text and the cursor moves
						// after it. setText still runs the LengthFilter, so the result is cut at
						// MAX_COUNT.
						String content = newTodoContent.getText() + todoTips;
						newTodoContent.setText(content);
						newTodoContent.setSelection(content.length());
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Emptiness is tested on the trimmed text, but the untrimmed text is stored, so surrounding
	 * whitespace is kept.
	 */
	private void save() {
		if (Utils.isEmpty(newTodoContent.getText().toString().trim())) {
			alert("待办内容不能为空");
		} else {
			todo.workContent = newTodoContent.getText().toString();
			saveTodo();
		}
	}

	/**
	 * Single handler for every clickable view the injector binds, switched on the view id.
	 * syncState 1 and 2 select the add or edit analytics events here, and save or update in
	 * saveTodo.
	 */
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.select_customer:
			selectCustomer();
			break;
		case R.id.go_customer:
			// In edit mode with a customer set, the row opens that customer's details; otherwise
			// it opens customer selection.
			if (todo.customer != 0 && isEditMode) {
				MobclickAgent.onEvent(TodoModifyFormActivity.this,
						"do-detail-to-customer");
				Bundle bundle = new Bundle();
				bundle.putLong("customer", todo.customer);
				startActivity(CustomerDetailActivity.class, bundle);
			} else {
				selectCustomer();
			}
			break;
		case R.id.done_btn:
			MobclickAgent.onEvent(TodoModifyFormActivity.this,
					"do-detail-isdone");
			todo.status = "DONE";
			todo.finishTime = System.currentTimeMillis();
			saveTodo();
			break;
		case R.id.common_edit_left_btn:
			goBack();
			break;
		case R.id.common_edit_right_btn:
			save();
			break;
		case R.id.add_content:
			if (todo.syncState == 1) {
				MobclickAgent
						.onEvent(TodoModifyFormActivity.this, "add-do-commonly-use");
			} else if (todo.syncState == 2) {
				MobclickAgent
						.onEvent(TodoModifyFormActivity.this, "edit-do-commonly-use");
			}
			
			if (isEditMode) {
				MobclickAgent.onEvent(TodoModifyFormActivity.this,
						"do-detail-edittime");
			}
			// The keyboard is hidden after 100 ms and the tips popup is shown after 150 ms, so the
			// popup appears after the keyboard has been asked to close.
			hideInputMethodWindow();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showTodoTipsPopWindow();
				}
			}, 150);

			break;
		// Each quick-date button highlights itself, sets the due time and picks a default
		// reminder: half an hour for today and tomorrow, a day for next week.
		case R.id.today_btn:
			setFocusStatus(todayBtn);
			setDueTime(getCurrentTime());
			setRemindTime(ALARM_ID_HALFHOURS);
			MobclickAgent.onEvent(TodoModifyFormActivity.this,
					"click-label-today");
			break;
		case R.id.tomorrow_btn:
			setFocusStatus(tomorrowBtn);
			setDueTime(getTomorrowTime());
			setRemindTime(ALARM_ID_HALFHOURS);
			MobclickAgent.onEvent(TodoModifyFormActivity.this,
					"click-label-tomorrow");
			break;
		case R.id.next_week_btn:
			setFocusStatus(nextWeekBtn);
			setDueTime(getNextWeekTime());
			setRemindTime(ALARM_ID_ANDAY);
			MobclickAgent
					.onEvent(TodoModifyFormActivity.this, "click-label-week");
			break;
		case R.id.user_time_btn:
			setFocusStatus(userTimeBtn);
			// The reminder is set before the picker opens; backDataTime then resets it from the
			// chosen time through changeLabelByTime.
			setRemindTime(ALARM_ID_ANDAY);
			showDatePicker();
			MobclickAgent.onEvent(TodoModifyFormActivity.this,
					"click-label-user-defined");
			break;
		case R.id.todo_time_view:
		case R.id.no_time_container:
			if (todo.syncState == 1) {
				MobclickAgent
						.onEvent(TodoModifyFormActivity.this, "add-do-date");
			} else if (todo.syncState == 2) {
				MobclickAgent
						.onEvent(TodoModifyFormActivity.this, "edit-todo-date");
			}
			showDatePicker();
			break;
		case R.id.iv_delete:
			// setDueTime(0) already hides the reminder row through setDueTimeEditor. The remaining
			// steps hide the quick-date row and drop the highlight.
			setDueTime(0);
			noTimeView.setVisibility(View.VISIBLE);
			todoTimeView.setVisibility(View.GONE);
			setDueTime(0);
			clearFocus();
			break;
		case R.id.tv_todoRemind:
			MobclickAgent.onEvent(TodoModifyFormActivity.this, "add-do-remind");
			showRemindAheadTime();
			break;
		}
	}

	/**
	 * Choosing a date swaps the no-time row for the quick-date row and gives the button a bordered
	 * background. resetFocus then clears the previous button.
	 */
	private void setFocusStatus(TextView textView) {
		if (noTimeView.getVisibility() == View.VISIBLE) {
			noTimeView.setVisibility(View.GONE);
		}
		if (todoTimeView.getVisibility() == View.GONE) {
			todoTimeView.setVisibility(View.VISIBLE);
		}
		textView.setBackgroundResource(R.drawable.round_button_border_shape);
		resetFocus(textView);
	}

	/**
	 * Choosing the same button again resets nothing, so it keeps its border. An empty selectTag
	 * maps to tomorrowBtn, so after clearFocus that button is whitened before the new tag is
	 * recorded.
	 */
	private void resetFocus(TextView textView) {
		TextView lastView = getCurrentFocusTextView();
		if (!textView.equals(lastView)) {
			lastView.setBackgroundColor(getResources().getColor(R.color.white));
			selectTag = (String) textView.getTag();
		}
	}

	private void clearFocus() {
		getCurrentFocusTextView().setBackgroundColor(
				getResources().getColor(R.color.white));
		selectTag = "";
	}

	/**
	 * Any tag other than nextweek, today or usertime, including the empty string, maps to
	 * tomorrowBtn.
	 */
	private TextView getCurrentFocusTextView() {
		return selectTag.equals(buttonTag[2]) ? nextWeekBtn : selectTag.equals(buttonTag[0]) ? todayBtn
				: selectTag.equals(buttonTag[3]) ? userTimeBtn : tomorrowBtn;
	}

	/**
	 * Returns the next full hour. At 14:37, adding one hour gives 15:37, and zeroing the minutes
	 * and below gives 15:00. At 23:20 it rolls over to 00:00 the next day.
	 */
	private long getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Same rounding one day later: 14:37 today gives 15:00 tomorrow.
	 */
	private long getTomorrowTime() {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(System.currentTimeMillis());
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.add(Calendar.HOUR_OF_DAY, 1);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		return tomorrow.getTimeInMillis();
	}

	/**
	 * Adding one WEEK_OF_MONTH moves seven days ahead, followed by the same next-full-hour
	 * rounding.
	 */
	private long getNextWeekTime() {
		Calendar nextWeek = Calendar.getInstance();
		nextWeek.setTimeInMillis(System.currentTimeMillis());
		nextWeek.add(Calendar.WEEK_OF_MONTH, 1);
		nextWeek.add(Calendar.HOUR_OF_DAY, 1);
		nextWeek.set(Calendar.MINUTE, 0);
		nextWeek.set(Calendar.SECOND, 0);
		nextWeek.set(Calendar.MILLISECOND, 0);
		return nextWeek.getTimeInMillis();
	}

	/**
	 * Opens SelectCustomerActivity for a result; the id comes back in onActivityResult under
	 * SELECT_CUSTOMER.
	 */
	private void selectCustomer() {
		if (todo.syncState == 1) {
			MobclickAgent
					.onEvent(TodoModifyFormActivity.this, "add-do-rel-customer");
		} else if (todo.syncState == 2) {
			MobclickAgent
					.onEvent(TodoModifyFormActivity.this, "edit-rel-custome");
		}

		if (isEditMode) {
			MobclickAgent.onEvent(TodoModifyFormActivity.this,
					"do-detail-editcustomer");
		}

		startForresultActivity(SelectCustomerActivity.SELECT_CUSTOMER,
				SelectCustomerActivity.class, null);
	}

	/**
	 * 展现自定义提醒时间
	 */
	private void showRemindAheadTime() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_todoremind);
		Window window = dialog.getWindow();
		// Outside taps do not close the dialog; picking a row dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		ListView remindList = (ListView) dialog.findViewById(R.id.remindList);

		final RemindTypeAdapter adapter = new RemindTypeAdapter(this);
		// Rows come from remindTypeMap values in insertion order, so setRemindTypeList sets the
		// list order.
		adapter.setData(new ArrayList<>(remindTypeMap.values()));
		remindList.setAdapter(adapter);

		remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				RemindType rem = (RemindType) (adapter.getItem(position));
				dialog.dismiss();
				setRemindTime(rem.id);

			}
		});

		dialog.show();
	}

	/**
	 * clear() makes repeated calls rebuild the map rather than append to it. The last two ids are
	 * 1440 times 7 and times 30, that is 10080 and 43200.
	 */
	private void setRemindTypeList() {
		remindTypeMap.clear();
		addRemindType(ALARM_ID_NO, "不提醒");
		addRemindType(ALARM_ID_ONTIME, "准时提醒");
		addRemindType(ALARM_ID_HALFHOURS, "提前半小时");
		addRemindType(ALARM_ID_ANHOURS, "提前一小时");
		addRemindType(ALARM_ID_ANDAY, "提前一天");
		addRemindType(1440 * 7, "提前一周");
		addRemindType(1440 * 30, "提前一月");
	}

	/**
	 * put replaces any entry with the same id, so each id appears once in the dialog.
	 */
	private void addRemindType(long type, String label) {
		RemindType rem = new RemindType(type, label);
		remindTypeMap.put(type, rem);
	}

	private void showTodoTipsPopWindow() {
		final TodoTipsPopView todoTipsContentView = new TodoTipsPopView(this);
		final PopupWindow todoTipsPopWindow = new PopupWindow(
				todoTipsContentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		todoTipsContentView.setTopViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				todoTipsPopWindow.dismiss();
			}
		});

		todoTipsContentView
				.setCancelButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						todoTipsPopWindow.dismiss();

					}
				});
		todoTipsContentView
				.setEditButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(TodoModifyFormActivity.this,
								"click-user-defined-remind-shortcut");
						Intent intent = new Intent();
						intent.setClass(TodoModifyFormActivity.this,
								TodoTipsListActivity.class);
						startActivityForResult(intent, TODO_TIP_RESULT_CODE);
						todoTipsPopWindow.dismiss();
					}
				});

		todoTipsContentView
				.setTodoTipItemClickListener(new TodoTipsPopView.OnTodoItemClickListener() {
					@Override
					public void onTodoItemClick(TodoTipItem todoTipItem) {
						// A tip chosen here is inserted at the cursor rather than appended. Only a
						// non-empty tip closes the popup.
						if (todoTipItem != null && todoTipItem.todoTips.length() > 0) {
							int index = newTodoContent.getSelectionStart();
							newTodoContent.getText().insert(index,
									todoTipItem.todoTips);
							todoTipsPopWindow.dismiss();
						}
					}
				});
		// 自定义动画
		todoTipsPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		todoTipsPopWindow.setBackgroundDrawable(new BitmapDrawable());
		todoTipsPopWindow.setOutsideTouchable(true);
		todoTipsPopWindow.setFocusable(true);
		todoTipsPopWindow.update();
		todoTipsPopWindow.showAtLocation(((View) rootView), Gravity.CENTER, 0,
				0);
	}

	/**
	 * Builds a new list of fixed tip labels on each call.
	 */
	private List<String> getTodoTipList() {
		List<String> todoTipList = new ArrayList<>();
		todoTipList.add("上门拜访");
		todoTipList.add("给客户打电话");
		todoTipList.add("发报价");
		todoTipList.add("发产品介绍");
		todoTipList.add("发客户案例");
		todoTipList.add("收尾款");
		todoTipList.add("收服务费");
		return todoTipList;
	}

	private void saveTodo() {
		if (!from_record) {
			if (todo.syncState == 1) {
				viewModel.saveTodo(todo);
			} else if (todo.syncState == 2) {
				viewModel.updateTodo(todo, true);
			}
		}

		if (from_record) {
			Intent intent = new Intent();
			intent.putExtra("todo_data", Utils.serialize(todo));
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * With no due time, the picker starts at the next full hour, as in getCurrentTime. The values
	 * passed come from java.util.Date getters, where the year counts from 1900 and the month from
	 * 0.
	 */
	private void showDatePicker() {

		if (isShowDataPicker) {
			return;
		}

		isShowDataPicker = true;

		Date date;

		if (todo.planTime != 0) {
			date = new Date(todo.planTime);
		} else {
			date = new Date();
			date.setMinutes(0);
			date.setSeconds(0);
			date.setHours(date.getHours() + 1);
		}

		// create(listener) makes dismissing the picker clear isShowDataPicker, so the picker can
		// be opened again after a cancel.
		new WheelDialog.Builder(this).setCurYear(date.getYear())
				.setCurMonth(date.getMonth()).setCurDay(date.getDate())
				.setCurHour(date.getHours()).setCurMin(date.getMinutes())
				.setNegativeButton(getString(R.string.cancel))
				.setPositiveButton(getString(R.string.ok))
				.setWheelDateBackListener(this).create(listener).show();
	}

	/*
	 * 时间选择的回调
	 */
	@Override
	public void backDataTime(int year, int month, int day, int hour, int min) {
		Calendar calendar = Calendar.getInstance();
		// The callback's month is shifted down by one for Calendar's zero-based months. Seconds
		// are set to 0, but milliseconds keep the value from Calendar.getInstance().
		calendar.set((year), month - 1, day, hour, min, 0);
		setDueTime(calendar.getTimeInMillis());

		// The quick-date highlight and the default reminder follow the chosen time. A time today,
		// for example, selects the today button with a half-hour reminder.
		changeLabelByTime(calendar.getTimeInMillis());

		isShowDataPicker = false;
	}

	/**
	 * Highlights the quick-date button that matches time without touching the reminder; 0 leaves
	 * the buttons unchanged.
	 */
	public void changeLabel(long time) {

		if (time != 0) {

			if (DateTime.isSameDay(time, System.currentTimeMillis())) {
				setFocusStatus(todayBtn);
			} else if (DateTime.isTomorrow(time)) {
				setFocusStatus(tomorrowBtn);
			} else if (DateTime.isNextWeek(time)) {
				setFocusStatus(nextWeekBtn);
			} else {
				setFocusStatus(userTimeBtn);
			}

		}
	}

	/**
	 * Checks run in order: today, tomorrow, next week. A time matching none of them, including a
	 * past one, falls to the custom button with a one-day reminder.
	 */
	private void changeLabelByTime(long planTime) {

		if (DateTime.isSameDay(planTime, System.currentTimeMillis())) {

			setFocusStatus(todayBtn);
			setRemindTime(ALARM_ID_HALFHOURS);
		} else if (DateTime.isTomorrow(planTime)) {
			setFocusStatus(tomorrowBtn);
			setRemindTime(ALARM_ID_HALFHOURS);
		} else if (DateTime.isNextWeek(planTime)) {
			setFocusStatus(nextWeekBtn);
			setRemindTime(ALARM_ID_ANDAY);
		} else {
			setFocusStatus(userTimeBtn);
			setRemindTime(ALARM_ID_ANDAY);
		}
	}

	/**
	 * Shows month and day without zero padding plus 24-hour time, then the weekday from
	 * Utils.formatWeekDay. Both use the default locale and time zone.
	 */
	private void formatTodoTime(long planTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(planTime);
		SimpleDateFormat myFmt = new SimpleDateFormat("M月d日 HH:mm");
		todoTime.setText(myFmt.format((cal.getTime())));
		todoTimeWeek.setText(Utils.formatWeekDay(planTime));
	}

	/**
	 * Picks a reminder from how far ahead the due time is, once: a day or more gives a day's
	 * notice, an hour or more an hour's, and less gives on-time. A past due time sets nothing. Any
	 * reminder other than none marks the choice as made.
	 */
	private void statusOpen() {

		if (autoAlarmSetting) {

			autoAlarmSetting = true;

			Date nowDate = new Date();
			nowDate.setSeconds(0);

			Date eventDate = new Date(todo.planTime);
			eventDate.setSeconds(0);

			if (eventHasRemind == false) {

				if (eventDate.after(nowDate)) {

					// Integer division truncates: 90 minutes ahead gives day 0 and hour 1, so an
					// hour's notice; 23 h 59 min still gives day 0.
					Long dayMillSec = 24 * 60 * 60 * 1000L;
					@SuppressWarnings("all")
					Long day = (eventDate.getTime() - nowDate.getTime())
							/ dayMillSec;
					@SuppressWarnings("all")
					Long hour = (eventDate.getTime() - nowDate.getTime())
							/ (60 * 60 * 1000L);

					if (day.intValue() >= 1) {
						setRemindTime(ALARM_ID_ANDAY);
					} else if (hour.intValue() >= 1) {
						setRemindTime(ALARM_ID_ANHOURS);
					} else {
						setRemindTime(ALARM_ID_ONTIME);
					}

					eventHasRemind = true;
				}
			}

			if (todo.remindType != ALARM_ID_NO) {
				eventHasRemind = true;
			}
		}

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
		if (event.getTypeName().equals(BaseSaveModel.OperationType.RECORD.getTypeName())) {
			if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
				long recordId = event.getId();
				WorkRecordV3 workRecord = Utils.getDataHelper().getWorkRecordById(
						recordId);
				if (workRecord != null
						&& (todo.workRecord == workRecord.id
						|| todo.workRecord == workRecord.localId)) {
					todo.workRecord = workRecord.id;
				}
			}
		}

		if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())) {
			if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
				long customerId = event.getId();
				CustomerV3 customer = Utils.getDataHelper().getCustomerById(
						customerId);
				if (customer != null
						&& (todo.customer == customer.id
						|| todo.customer == customer.localId)) {
					todo.customer = customer.id;
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key goes to goBack. Every key returns false, and
		// super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return false;
	}

	private void goBack() {
		if (isEditMode) {
			if (Utils.isEmpty(newTodoContent.getText().toString().trim())) {
				alert("待办内容不能为空");
			}
			save();
		} else {
			if (checkFieldsValueChanged()) {
				showSaveDialog();
			} else {
				setSoftInputHidden();
				finish();
			}
		}
	}

	/**
	 * The positive button keeps the user on the form; the negative one closes it without saving.
	 */
	private void showSaveDialog() {
		new MaterialDialog(this)
				.setTitle(R.string.friendly_warning)
				.setMessage(R.string.save_dialog_msg)
				.setPositiveButton(R.string.nogiveup)
				.setNegativeButton(R.string.giveup)
				.setButtonCallback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	protected boolean checkFieldsValueChanged() {
		return false;
	}

	private void hideInputMethodWindow() {
		// Posted 100 ms later; the add_content branch counts on this running before its 150 ms
		// popup.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideInput(newTodoContent);
			}
		}, 100);
	}

	private void hideInput(EditText view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏键盘；
	}

	/**
	 * 首次进入应用，弹出关于提醒码子蒙层
	 */
	private void popupIntroductionDialog() {
		// This local rootView shadows the injected field; the popup is built from the freshly
		// inflated layout.
		View rootView = LayoutInflater.from(this).inflate(R.layout.todo_tips_introduction_dialog,
				null);
		if (rootView != null ) {

			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopMenu(introductionPopupWindow);
				}
			});

			introductionPopupWindow = new PopupWindow(rootView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			introductionPopupWindow
					.setAnimationStyle(android.R.style.Animation_Dialog);
			introductionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			introductionPopupWindow.setOutsideTouchable(true);
			introductionPopupWindow.setFocusable(true);
			introductionPopupWindow.update();
			introductionPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Dismissal writes the flag again and restores focusability, which
							// showGuideHint turned off.
							SharedPreferences pref = getSharedPreferences(
									"isFirstUse", 0);
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean("isFirstUse", false);
							editor.apply();
							newTodoContent.setFocusable(true);
							newTodoContent.setFocusableInTouchMode(true);
						}
					});
			// Measuring with UNSPECIFIED gives the popup's natural width before it is shown, which
			// the offset needs. Example: a width of 600 px and a 33 dp offset of 99 px on a 3x
			// screen give x = -501. The popup then ends 99 px right of add_content's left edge.
			rootView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			int defaultInWidth = rootView.getMeasuredWidth();
			int offset = Utils.dip2px(this, 33);
			introductionPopupWindow.showAsDropDown(add_content,
					-defaultInWidth + offset, 0);
		}
	}

	/**
	 * 关闭弹窗
	 */
	private void dismissPopMenu(PopupWindow popupWindow) {
		// Ignores a popup that is null or already hidden.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus, pairing the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
