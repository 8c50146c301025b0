/*
 * Bottom-anchored dialog of wheel pickers for choosing a month, a week or a day, built through the
 * nested Builder. create picks a layout by type, fills the year wheel and the month, week or day
 * wheel from the builder's date, and wires change listeners that keep that date in step with the
 * wheels. OK hands the date and type to the wheel listener, then to any positive listener, and
 * closes the dialog; Cancel calls any negative listener and closes.
 */
package com.norrovan.csp.customer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyWorkingWheelDialog extends Dialog {
	/**
	 * Type codes given to setType and passed back in selectDate, so the receiver knows whether the
	 * date stands for a month, a week or a day.
	 */
	public final static int MyWorkingWheelTypeMonth = 0;
	public final static int MyWorkingWheelTypeWeek = 1;
	public final static int MyWorkingWheelTypeDay = 2;
	public MyWorkingWheelDialog(Context context) {
		super(context);
	}

	public MyWorkingWheelDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MyWorkingWheelDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static class Builder {
		private Context context;
		/**
		 * Shared selection state: it starts as now, seeds every wheel in create, and changes as
		 * wheels turn. setDate keeps the caller's object, and the day and month update methods
		 * change that object in place.
		 */
		private Date date = new Date();
		private int type;
		private String positiveButtonText;
		private String negativeButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private MyWorkingWheelDialogListener myWorkingWheelDialogListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setDate(Date date) {
			this.date = date;
			return this;
		}
		public Builder setType(int day) {
			this.type = day;
			return this;
		}

		public Builder setWheelListener(
				MyWorkingWheelDialogListener myWorkingWheelDialogListener) {
			this.myWorkingWheelDialogListener = myWorkingWheelDialogListener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyWorkingWheelDialog create() {
			return create(null);
		}

		public MyWorkingWheelDialog create(OnDismissListener onDismissListener) {
			final MyWorkingWheelDialog dialog = new MyWorkingWheelDialog(
					context, R.style.popwindow_dialog);

			View layout = null;
			// Only the three type constants choose a layout, and the button lookups below run
			// against the chosen one.
			switch (type) {
			case MyWorkingWheelTypeMonth:
				layout = setUpMonth(dialog);
				break;
			case MyWorkingWheelTypeWeek:
				layout = setUpWeek(dialog);
				break;
			case MyWorkingWheelTypeDay:
				layout =setUpDay(dialog);
				break;
			default:
				break;
			}

			// btn_ok and btn_cancel must exist in each of the three layouts.
			Button ok = (Button) layout.findViewById(R.id.btn_ok);
			Button cancel = (Button) layout.findViewById(R.id.btn_cancel);

			if (positiveButtonText != null)
				ok.setText(positiveButtonText);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The wheel listener is called without a null check, so setWheelListener must
					// be called before OK can be pressed.
					myWorkingWheelDialogListener.selectDate(Builder.this.date,Builder.this.type);
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					dialog.dismiss();
				}
			});

			if (negativeButtonText != null)
				cancel.setText(negativeButtonText);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (negativeButtonClickListener != null)
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					dialog.dismiss();
				}
			});

			dialog.setContentView(layout);

			if (onDismissListener != null) {
				dialog.setOnDismissListener(onDismissListener);
			}
			return dialog;
		}

		private View setUpDay(final Dialog dialog) {

			View layout = LayoutInflater.from(context).inflate(
					R.layout.my_working_wheel_day, null);
			setLayoutParams(layout, dialog);

			final WheelView year = (WheelView) layout.findViewById(R.id.year);
			final WheelView month = (WheelView) layout.findViewById(R.id.month);
			final WheelView day = (WheelView) layout
					.findViewById(R.id.day);
			// All three wheels share this listener, so turning any of them rebuilds the day wheel
			// and rewrites the date.
			final OnWheelChangedListener changedListener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDay(year, month, day);
				}
			};

			
			// The calendar reads the stored date once to seed the wheels. The month item equals
			// Calendar.MONTH, 0 for January through 11 for December.
			final Calendar c = Calendar.getInstance();
			
			c.setTime(date);
			int curMonth = c.get(Calendar.MONTH);
			String months_big[] = new String[] { "01月", "02月", "03月", "04月",
					"05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月" };
			month.setViewAdapter(new WheelAdapter(context, months_big, curMonth));
			month.setCurrentItem(curMonth);
			month.setCyclic(true);
			month.addChangingListener(changedListener);

			// 年
			int curYear = c.get(Calendar.YEAR);
			// Years run from 1900 to 2050, so the item index is the year minus 1900: 2024 is item
			// 124. Date.setYear expects that same offset, which the update methods rely on.
			String[] years = new String[151];
			for (int i = 0; i < years.length; i++) {
				int cur = i + 1900;
				years[i] = String.valueOf(cur + "年");
			}
			year.setViewAdapter(new WheelAdapter(context, years, curYear - 1900));
			year.setCurrentItem(curYear-1900);
			year.setCyclic(false);
			year.addChangingListener(changedListener);

			// 日
			int maxDays_temp = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			final String days[] = new String[maxDays_temp];
			for (int i = 0; i < days.length; i++) {
				days[i] = String.format("%02d日", 1 + i);
			}
			int curDay = c.get(Calendar.DAY_OF_MONTH);
			day.setViewAdapter(new WheelAdapter(context, days, curDay-1));
			day.setCurrentItem(curDay-1);
			day.setCyclic(true);
			day.addChangingListener(changedListener);
			
			return layout;
		}
		
		/**
		 * Array adapter that stores the starting index it was given and the last index passed to
		 * getItem. The wheel's selected item is still set separately through setCurrentItem.
		 */
		private class WheelAdapter extends ArrayWheelAdapter<String>{
			
			int currentValue;
			int currentItem;
			
			public WheelAdapter(Context context,
					String[] items,int currentValue) {
				super(context, items);
				this.currentValue = currentValue;
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
			}
			
			@Override
	        public View getItem(int index, View convertView, ViewGroup parent) {
				this.currentItem = index;
				return super.getItem(index, convertView, parent);
			}
		}
		
		private View setUpWeek(final Dialog dialog) {
			View layout = LayoutInflater.from(context).inflate(
					R.layout.my_working_wheel_week, null);
			setLayoutParams(layout, dialog);

			final WheelView year = (WheelView) layout.findViewById(R.id.year);
			final WheelView week = (WheelView) layout
					.findViewById(R.id.week);
			// Both wheels share this listener, so turning either one rebuilds the week labels for
			// the year wheel's year.
			final OnWheelChangedListener changedListener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateWeek(year, week);
				}
			};

			final Calendar c = Calendar.getInstance();
			// A Monday start with a seven-day minimum makes week 1 the first full Monday-to-Sunday
			// week of the year.
			c.setFirstDayOfWeek(Calendar.MONDAY); // 设置周一为第一天
			c.setMinimalDaysInFirstWeek(7); // 设置第一周最少天数为7天
			c.setTime(date);
			int current_week_num = c.get(Calendar.WEEK_OF_YEAR);
			int curYear = c.get(Calendar.YEAR);
			// 年初第一个完整周之前的日期属于上一年的最后一周
			if (c.get(Calendar.MONTH) == Calendar.JANUARY && current_week_num > 6) curYear--;
			// 年
			String[] years = new String[151];
			for (int i = 0; i < years.length; i++) {
				int cur = i + 1900;
				years[i] = String.valueOf(cur + "年");
			}
			year.setViewAdapter(new WheelAdapter(context, years, curYear - 1900));
			year.setCurrentItem(curYear - 1900);
			year.setCyclic(false);
			year.addChangingListener(changedListener);

			// 周
			int maxWeekNumber = DateTime.weeksInYear(curYear);
			String[] weekName = new String[maxWeekNumber];
			// One label per week of the year, numbered from 1, built from the Monday that DateTime
			// gives for that week.
			for (int i = 0; i < maxWeekNumber; i++) {
				Date weekDate = DateTime.mondayOfWeek(curYear, i+1);
				long weekStartMillis = weekDate.getTime();
				// 周一至周日（六天的毫秒数）
				weekName[i] = String.format("%s~%s",
						DateTime.formatMonthDay(weekStartMillis),
						DateTime.formatMonthDay(518400000L + weekStartMillis));
			}
			// 保存周的adapter
			ArrayWheelAdapter<String> weekAdapter = new WheelAdapter(context,weekName, current_week_num-1);
			week.setViewAdapter(weekAdapter);

			week.setCurrentItem(current_week_num - 1);

			week.setCyclic(true);
			week.addChangingListener(changedListener);

			return layout;
		}

		private View setUpMonth(final Dialog dialog) {
			View layout = LayoutInflater.from(context).inflate(
					R.layout.my_working_wheel_month, null);
			setLayoutParams(layout, dialog);

			final WheelView year = (WheelView) layout.findViewById(R.id.year);
			final WheelView month = (WheelView) layout
					.findViewById(R.id.month);
			// Month mode rebuilds no wheel: any turn just rewrites the date from the two wheels.
			final OnWheelChangedListener changedListener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateMonth(year, month);
				}
			};

			
			final Calendar c = Calendar.getInstance();
			
			c.setTime(date);
			int curMonth = c.get(Calendar.MONTH);
			String months_big[] = new String[] { "01月", "02月", "03月", "04月",
					"05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月" };
			month.setViewAdapter(new WheelAdapter(context, months_big, curMonth));
			month.setCurrentItem(curMonth);
			month.setCyclic(true);
			month.addChangingListener(changedListener);

			// 年
			int curYear = c.get(Calendar.YEAR);
			String[] years = new String[151];
			for (int i = 0; i < years.length; i++) {
				int cur = i + 1900;
				years[i] = String.valueOf(cur + "年");
			}
			year.setViewAdapter(new WheelAdapter(context, years, curYear - 1900));
			year.setCurrentItem(curYear-1900);
			year.setCyclic(false);
			year.addChangingListener(changedListener);

			return layout;
		}

		/**
		 * 根据当前的年、月，更新日期变化
		 * 
		 * @param year
		 * @param month
		 * @param day
		 */
		private void updateDay(WheelView year, WheelView month, WheelView day) {
			// 先设为1日，避免切换年月时日期溢出到下个月
			date.setDate(1);
			// Date.setYear takes the year minus 1900 and setMonth a 0-based month, so both match
			// the wheel indices directly. Without the earlier reset to day 1, 31 January moved to
			// February would roll over into March.
			date.setYear(year.getCurrentItem());
			date.setMonth(month.getCurrentItem());
			// The wheel values are turned into a full year and, with one added, a month counted
			// from 1 before they are passed to DateTime.
			final int maxdays = DateTime.daysInMonth(year
					.getCurrentItem() + 1900, month.getCurrentItem()+1);

			final String days[] = new String[maxdays];
			for (int i = 0; i < days.length; i++) {
				days[i] = String.format("%02d日", 1 + i);
			}

			int cur = day.getCurrentItem() + 1;

			// 当前值超过最大值时取最大值
			if (cur > maxdays) {
				cur = maxdays;
			}
			// Example: day 31 kept while switching to April, which has 30 days, becomes 30 at item
			// 29. The date and the new wheel both use the clamped day.
			date.setDate(cur);

			// A new adapter replaces the old one on each change, so the wheel's length matches the
			// new month.
			WheelAdapter wheelAdapter = new WheelAdapter(context, days, cur-1);
			day.setViewAdapter(wheelAdapter);
			day.setCurrentItem(cur-1, true);
			day.setCyclic(true);
			

		}
		
		/**
		 * 根据当前的年，更新星期变化
		 * 
		 * @param year
		 * @param week
		 */
		private void updateWeek(WheelView year, WheelView week) {
			// Only the year of the date changes here; the calendar below just reads that year
			// back.
			date.setYear(year.getCurrentItem());
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			
			int maxWeekNumber = DateTime.weeksInYear(c.get(Calendar.YEAR));

			final String weeks[] = new String[maxWeekNumber];
			for (int i = 0; i < weeks.length; i++) {
				Date weekDate = DateTime.mondayOfWeek(c.get(Calendar.YEAR), i+1);
				long weekStartMillis = weekDate.getTime();
				weeks[i] = String.format("%s~%s",
						DateTime.formatMonthDay(weekStartMillis),
						DateTime.formatMonthDay(518400000L + weekStartMillis));
			}

			// The previous week position carries over to the new year, but a year with fewer weeks
			// clamps it: week 53 becomes 52 when DateTime gives 52 weeks.
			int cur = week.getCurrentItem() + 1;
			// 当前值超过最大值时取最大值
			if (cur > maxWeekNumber) {
				cur = maxWeekNumber;
			}
			// The selection becomes the date that DateTime.mondayOfWeek returns for the clamped week.
			date = DateTime.mondayOfWeek(c.get(Calendar.YEAR), cur);
			// The week wheel gets a new adapter with that year's labels, so both the number and
			// the text of the weeks follow the chosen year.
			WheelAdapter wheelAdapter = new WheelAdapter(context, weeks, cur-1);
			week.setViewAdapter(wheelAdapter);
			week.setCurrentItem(cur-1);
			week.setCyclic(true);
		}

		/**
		 * 根据当前的年、月，更新日期为该月1日
		 * 
		 * @param year
		 * @param month
		 */
		private void updateMonth(WheelView year, WheelView month) {
			// Month mode keeps only the year and month, and the time of day is cleared to
			// midnight, so the selection is the start of that month.
			date.setYear(year.getCurrentItem());
			date.setMonth(month.getCurrentItem());
			date.setDate(1);
			date.setHours(0);
			date.setMinutes(00);
			date.setSeconds(00);
		}

		/**
		 * Adds the layout to the dialog and stretches its window to the full display width along
		 * the bottom-left edge. The context must be an Activity, because its window manager
		 * supplies the display width.
		 */
		private void setLayoutParams(View layout, final Dialog dialog) {
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			WindowManager windowManager = ((Activity) context).getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = display.getWidth();
			window.setAttributes(lp);
		}
	}

	public interface MyWorkingWheelDialogListener {
		public void selectDate(Date data,int MyWorkingWheelDialogType);
	}
}
