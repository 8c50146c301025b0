/*
 * Builds a bottom-anchored dialog of five wheels for picking year, month, day, hour and minute,
 * and hands the chosen values to a WheelDateBackListener. Builder collects the initial values,
 * button labels and listeners. create() then inflates the layout, fills each WheelView with a
 * DateArrayAdapter of labels, and selects either the preset value or the current time. One change
 * listener is shared by every wheel and calls updateDays, which rebuilds the day wheel to the
 * length of the selected month with a weekday in each label. Year items are offsets from 1900 and
 * month items are zero-based, so the OK handler adds 1900 and 1 before reporting.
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
import android.widget.TextView;

import com.norrovan.csp.customer.R;

import java.util.Calendar;

public class WheelDialog extends Dialog {

    public WheelDialog(Context context) {
        super(context);
    }

    public WheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonListener;

        /**
         * Each preset stays -1 until its setter runs; create() uses the current time for any
         * preset that is out of range.
         */
        private int mCurYear = -1;// 默认当前年
        private int mCurMonth = -1;
        private int mCurDay = -1;
        private int mCurHour = -1;
        private int mCurMin = -1;
        /**
         * Number of wheels; only the value 3 hides the hour and minute wheels, and any other value
         * shows all five.
         */
        int WheelNum = 5;
        private WheelDateBackListener backListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int wheelNum) {
            this.context = context;
            WheelNum = wheelNum;
        }

        // 默认当前年
        public Builder setCurYear(int year) {
            // Takes a year counted from 1900 and stores the full year, e.g. 95 becomes 1995;
            // create() uses it only when it is 1900 or more.
            this.mCurYear = year + 1900;
            return this;
        }
        // 默认当前月
        public Builder setCurMonth(int month) {
            // Zero-based month, used only when it is in 0..11.
            this.mCurMonth = month;
            return this;
        }
        // 默认当前日
        public Builder setCurDay(int day) {
            // Day of month counted from 1, used only when it is in 1..31.
            this.mCurDay = day;
            return this;
        }
        // 默认当前时
        public Builder setCurHour(int hour) {
            this.mCurHour = hour;
            return this;
        }
        // 默认当前分
        public Builder setCurMin(int min) {
            this.mCurMin = min;
            return this;
        }

        public Builder setContextView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }


        public Builder setWheelDateBackListener(WheelDateBackListener backListener) {
            this.backListener = backListener;
            return this;
        }

        /**
         * y is an offset from 1900 and m a zero-based month, matching the wheel items. DAY_OF_WEEK
         * runs from 1 for Sunday to 7 for Saturday, so i - 1 indexes the array whose first entry
         * is Sunday.
         */
        String getWeekOfDate(int y, int m, int d) {
            String[] weekDaysName = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            Calendar calendar = Calendar.getInstance();
            calendar.set(y + 1900, m, d);
            int i = calendar.get(Calendar.DAY_OF_WEEK);
            return weekDaysName[(i - 1) >= 0 ? (i - 1) : 0];
        }

        void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            // start at day 1 so a short month does not roll over into the next one
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, 1900 + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());
            // Length of the selected month, e.g. year item 100 and month item 1 give 29 days.
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int sel = year.getCurrentItem();
            int selMonth = month.getCurrentItem();
            String[] days = new String[maxDays];
            for (int i = 0; i < days.length; i++) {
                // Each label is the weekday name, a space and the two-digit day, so the labels
                // change whenever the year or month changes.
                days[i] = getWeekOfDate(sel, selMonth, i + 1) + " " + String.format("%02d", i + 1);
            }
            // The current index passed here is 0, since the calendar's day was set to 1 above.
            DateArrayAdapter adapter = new DateArrayAdapter(context, days, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            day.setViewAdapter(adapter);
            // Keeps the previous day where possible and clamps it to the new month: day index 30
            // in a 30-day month gives curDay 30 and index 29.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);
            day.setCyclic(true);
        }

        private class DateArrayAdapter extends ArrayWheelAdapter<String> {
            /**
             * Index of the last item the wheel asked getItem for.
             */
            int currentItem;
            /**
             * Index given as current at construction.
             */
            int currentValue;

            /**
             * Constructor
             *
             * @param context      the current context
             * @param items        the items
             * @param current      the index of current item
             */
            public DateArrayAdapter(Context context, String[] items, int current) {
                super(context, items);
                this.currentValue = current;
            }

            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                currentItem = index;
                return super.getItem(index, cachedView, parent);
            }
        }

        public WheelDialog create() {
            return create(null);
        }

        public WheelDialog create(DialogInterface.OnDismissListener onDismissListener) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // instantiate the wheeldialog with the custom theme
            final WheelDialog dialog = new WheelDialog(context,
                    R.style.popwindow_dialog);
            // Inflated without a parent, then added with full width and wrapped height.
            final View layout = inflater.inflate(R.layout.wheel_picker, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            // The context must be an Activity, since it is cast here to read the display width
            // that the dialog is stretched to.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = display.getWidth();
            window.setAttributes(params);
            Calendar calendar = Calendar.getInstance();
            final WheelView year = (WheelView) layout.findViewById(R.id.year);
            final WheelView month = (WheelView) layout
                    .findViewById(R.id.possible);
            final WheelView day = (WheelView) layout.findViewById(R.id.day);
            final WheelView hour = (WheelView) layout.findViewById(R.id.hour);
            final WheelView mins = (WheelView) layout.findViewById(R.id.mins);

            // Shared by all five wheels, so a change to any of them, hours and minutes included,
            // rebuilds the day wheel.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    updateDays(year, month, day);
                }
            };

            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            // month
            int curMonth = calendar.get(Calendar.MONTH);
            final String months[] = {"01月", "02月", "03月", "04月", "05月", "06月",
                    "07月", "08月", "09月", "10月", "11月", "12月"};
            DateArrayAdapter monthAdapter = new DateArrayAdapter(context, months, curMonth);
            month.setViewAdapter(monthAdapter);
            // A preset month outside 0..11 falls back to the current month.
            if (mCurMonth > -1 && mCurMonth < 12) {
                month.setCurrentItem(mCurMonth);
            } else {
                month.setCurrentItem(curMonth);
            }
            month.addChangingListener(listener);
            month.setCyclic(true);

            // year
            int curYear = calendar.get(Calendar.YEAR);
            // 151 labels from 1900 to 2050; item i stands for year 1900 + i.
            final String days[] = new String[151];
            for (int i = 0; i < 151; i++) {
                days[i] = String.valueOf(i + 1900);
            }
            DateArrayAdapter yearAdapter = new DateArrayAdapter(context,
                    days, curYear - 1900);
            year.setViewAdapter(yearAdapter);
            // A preset year below 1900, including the unset -1, falls back to the current year.
            if (mCurYear >= 1900) {
                year.setCurrentItem(mCurYear - 1900);
            } else {
                year.setCurrentItem(curYear - 1900);
            }
            year.addChangingListener(listener);
            year.setCyclic(true);

            // Runs after year and month have their items so the day wheel matches them, and before
            // the day is selected below.
            updateDays(year, month, day);

            // A preset day in 1..31 is selected as index day - 1; otherwise today's day of month
            // is used.
            if (mCurDay > 0 && mCurDay <= 31) {
                day.setCurrentItem(mCurDay - 1);
            } else {
                day.setCurrentItem(calendar.get(calendar.DATE) - 1);
            }
            day.addChangingListener(listener);

            final String hours[] = new String[24];
            for (int i = 0; i < 24; i++) {
                hours[i] = String.format("%02d", i);
            }
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            DateArrayAdapter hourAdapter = new DateArrayAdapter(context,
                    hours, curHour);
            hour.setViewAdapter(hourAdapter);
            // Hour and minute presets outside 0..23 and 0..59 fall back to the current time.
            if (mCurHour > -1 && mCurHour < 24) {
                hour.setCurrentItem(mCurHour);
            } else {
                hour.setCurrentItem(curHour);
            }
            hour.addChangingListener(listener);
            hour.setCyclic(true);

            final String minutes[] = new String[60];
            for (int i = 0; i < 60; i++) {
                minutes[i] = String.format("%02d", i);
            }
            int mcurMin = calendar.get(Calendar.MINUTE);
            DateArrayAdapter minAdapter = new DateArrayAdapter(context,
                    minutes, mcurMin);
            mins.setViewAdapter(minAdapter);
            if (mCurMin > -1 && mCurMin < 60) {
                mins.setCurrentItem(mCurMin);
            } else {
                mins.setCurrentItem(mcurMin);
            }
            mins.addChangingListener(listener);
            mins.setCyclic(true);

            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.btn_ok)).setText(positiveButtonText);
            }
            layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Needs a listener from setWheelDateBackListener. Reports the full year, a
                    // month and day counted from 1, and the hour and minute as their wheel
                    // indices, e.g. items 100, 0, 4, 9, 30 give 2000, 1, 5, 9, 30.
                    backListener.backDataTime(year.getCurrentItem() + 1900, month.getCurrentItem() + 1, day.getCurrentItem() + 1, hour.getCurrentItem(), mins.getCurrentItem());
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }

                    // Dismissed after both callbacks, so the dismiss listener passed to create
                    // runs after them.
                    dialog.dismiss();
                }
            });

            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.btn_cancel)).setText(negativeButtonText);
            }
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Cancel reports no values; it only calls the optional listener and dismisses.
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });

            // Only WheelNum 3 hides hours and minutes, leaving year, month and day.
            if (WheelNum < 5 && WheelNum == 3) {
                hour.setVisibility(View.GONE);
                mins.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }

    public interface WheelDateBackListener {
        /**
         * month and day count from 1, and year is the full year.
         */
        void backDataTime(int year, int month, int day, int hour, int mine);
    }

}
