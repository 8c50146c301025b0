/*
 * A three-wheel picker for a duration in days, hours and minutes. init inflates the layout and
 * hides its body. setupWheels fills each wheel with labelled values once, then shows the body.
 * getSelectTime and getSelectCaption read the wheels' current indices as seconds and as text, and
 * the caption relies on the label arrays that setupWheels fills. onInterceptTouchEvent takes
 * mostly horizontal drags for the parent so it can page, and leaves vertical drags to the wheels.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.ArrayWheelAdapter;
import com.norrovan.csp.customer.view.WheelView;

public class DurationScrollTime extends LinearLayout {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set to true at the end of setupWheels so the wheels are built only on the first call.
     */
    private boolean loaded=false;
    String dayLabels[];
    String hourLabels[];
    String minuteLabels[];
    /**
     * The label arrays are sized max + 1, so maxDay 31 yields 32 day entries for 0 through 31.
     */
    int maxDay = 31;
    int maxHour = 23;
    int maxMinute = 59;


    public DurationScrollTime(Context context) {
        super(context);
        init(context);
    }

    public DurationScrollTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DurationScrollTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // With this as the root, the layout's children are attached to this LinearLayout and the
        // returned view is this view, so the holder finds its fields among its own children.
        View body = inflater.inflate(R.layout.duration_scroll_time_view, this);
        viewHolder = new ViewHolder(body);
        // Stays hidden until setupWheels has given the wheels adapters.
        viewHolder.body.setVisibility(GONE);
    }

    /**
     * The synchronized block and the loaded flag together make repeated calls, such as the delayed
     * one from the dialog, do nothing after the first.
     */
    public synchronized void setupWheels() {
        if (!loaded){
            dayLabels = new String[maxDay + 1];
            // Each label's index equals its value, so a wheel's current item is the number itself:
            // dayLabels[3] is "3天" and stands for 3 days.
            for (int num = 0; num <= maxDay; num++) {
                dayLabels[num] = String.valueOf(num) + "天";
            }
            viewHolder.dayWheel.setNotDisallowInterceptTouchEvent(true);
            viewHolder.dayWheel.setViewAdapter(new DateArrayAdapter(context, dayLabels, 0));
            viewHolder.dayWheel.setCyclic(true);

            hourLabels = new String[maxHour + 1];
            for (int num = 0; num <= maxHour; num++) {
                hourLabels[num] = String.valueOf(num) + "小时";
            }
            viewHolder.hourWheel.setNotDisallowInterceptTouchEvent(true);
            viewHolder.hourWheel.setCyclic(true);
            viewHolder.hourWheel.setViewAdapter(new DateArrayAdapter(context, hourLabels, 0));

            minuteLabels = new String[maxMinute + 1];
            for (int num = 0; num <= maxMinute; num++) {
                minuteLabels[num] = String.valueOf(num) + "分";
            }
            viewHolder.minuteWheel.setNotDisallowInterceptTouchEvent(true);
            viewHolder.minuteWheel.setCyclic(true);
            viewHolder.minuteWheel.setViewAdapter(new DateArrayAdapter(context, minuteLabels, 0));
            loaded=true;
            viewHolder.body.setVisibility(VISIBLE);
        }
    }


    static class ViewHolder {
        WheelView dayWheel;
        WheelView hourWheel;
        WheelView minuteWheel;
        View body;
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    ViewHolder viewHolder;

    /**
     * Converts the three indices to seconds: day 1, hour 2, minute 30 gives 86400 + 7200 + 1800 =
     * 95400. The largest case, 31 days 23 hours 59 minutes, is 2764740, which still fits in the
     * int arithmetic.
     */
    public long getSelectTime(){
        return viewHolder.dayWheel.getCurrentItem()*24*3600+viewHolder.hourWheel.getCurrentItem()*3600+viewHolder.minuteWheel.getCurrentItem()*60;
    }

    /**
     * Joins only the non-zero parts, so day 0, hour 2, minute 5 gives "2小时5分", and all zeros give
     * an empty string. It reads the label arrays, so setupWheels must already have run whenever
     * any wheel is past index 0.
     */
    public String getSelectCaption(){
        String result="";
        if (viewHolder.dayWheel.getCurrentItem() > 0){
            result+=""+ dayLabels[viewHolder.dayWheel.getCurrentItem()];
        }
        if (viewHolder.hourWheel.getCurrentItem() > 0){
            result+=hourLabels[viewHolder.hourWheel.getCurrentItem()];
        }
        if (viewHolder.minuteWheel.getCurrentItem() > 0){
            result+=minuteLabels[viewHolder.minuteWheel.getCurrentItem()];
        }
        return result;
    }
    // =======================================手动拦截========================================
    private float mDownX;
    /**
     * Together with mDownX, this holds the position of the last ACTION_DOWN, which ACTION_MOVE
     * measures against.
     */
    private float mDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Only records the position; the method still returns false, so the wheels receive the
            // start of every gesture.
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Down at (100,100) and move to (130,110) gives dx 30 and dy 10, so the move is
                // intercepted; a move to (105,140) is left to the wheels; a move with no
                // horizontal change is never intercepted.
                float moveY = ev.getY();
                float moveX = ev.getX();
                Log.d("aaa", "y:" + moveY + " mDownY:" + mDownY);
                // Intercept only mostly horizontal moves; vertical ones go to the wheels
                return !(Math.abs(moveY - mDownY) > Math.abs(moveX - mDownX))
                        && Math.abs(moveX - mDownX) > 0;
            }
        }
        // Down, up, cancel and any other action are never intercepted.
        return false;
    }
    /**
     * A label adapter for one wheel that passes rendering to ArrayWheelAdapter; getItem also
     * records in currentItem the index of the last row built.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        int currentValue;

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

}
