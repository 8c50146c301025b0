/*
 * Computes millisecond bounds for a day, a Monday-to-Sunday week and a month, and formats and
 * compares times. Every bound starts from dayStart, which zeroes the time of day on a calendar set
 * up by weekCalendar. Week bounds add whole days to the Monday found by weekStart, and month
 * bounds use Calendar month arithmetic. The same type codes drive getTimeRange and formatRange: 3
 * for a day, 2 for a week, and any other value for a month. All calculations use the default time
 * zone and the current clock.
 */
package com.norrovan.csp.customer.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具：一天、一周（周一至周日）、一月的起止毫秒，日期判断与格式化
 */
public class DateTime {

    /**
     * This is a shared pattern; the format methods below build their own formatter on each call
     * instead.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A fixed 24 hours; the ends of days and weeks are found by adding multiples of this to a
     * midnight.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** 周一为一周第一天；第一周是一年中第一个完整的周一至周日 */
    private static Calendar weekCalendar() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // Requiring 7 days puts the days before a year's first Monday into the last week of the
        // year before.
        c.setMinimalDaysInFirstWeek(7);
        return c;
    }

    private static Calendar dayStart(long time) {
        Calendar c = weekCalendar();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** time 所在周的周一零点 */
    private static long weekStart(long time) {
        Calendar c = dayStart(time);
        // With Monday as the first day of the week, this moves back to that week's Monday. For
        // example, a Wednesday at 15:00 gives the Monday two days earlier at 00:00, and a Sunday
        // gives the Monday six days earlier.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Guard: if the Monday that was set lands after time, step back one week, so the result
        // never lies after time.
        if (c.getTimeInMillis() > time) {
            c.add(Calendar.DAY_OF_MONTH, -7);
        }
        return c.getTimeInMillis();
    }

    public static long getTodayStart() {
        return dayStart(System.currentTimeMillis()).getTimeInMillis();
    }

    public static long getTodayEnd() {
        // This is the last millisecond of today, so a range check can use <= end.
        return getTodayStart() + DAY - 1;
    }

    public static long getWeekStart() {
        return weekStart(System.currentTimeMillis());
    }

    public static long getWeekEnd() {
        return getWeekStart() + 7 * DAY - 1;
    }

    public static long getThisWeekStart() {
        return getWeekStart();
    }

    public static long getThisWeekEnd() {
        return getWeekEnd();
    }

    /**
     * Last week runs from seven days before this week's Monday to one millisecond before that
     * Monday.
     */
    public static long getLastWeekStart() {
        return getWeekStart() - 7 * DAY;
    }

    public static long getLastWeekEnd() {
        return getWeekStart() - 1;
    }

    /** month 从 0 开始，同 Calendar.MONTH */
    public static long getMonthStart(int year, int month) {
        Calendar c = dayStart(System.currentTimeMillis());
        // Year, month and day are set together, so today's day of month cannot roll into the next
        // month. The time stays at midnight from dayStart.
        c.set(year, month, 1);
        return c.getTimeInMillis();
    }

    public static long getMonthEnd(int year, int month) {
        Calendar c = dayStart(getMonthStart(year, month));
        // Adding one month to the first and subtracting 1 ms gives the month's last millisecond.
        // For example, month 1 ends one millisecond before the first of month 2.
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /** date 所在的日（3）、周（2）、月（1）的起止毫秒 */
    public static List<Long> getTimeRange(Date date, int type) {
        long start;
        long end;
        // Any type other than 3 or 2 falls through to the month range, so 1 is not the only value
        // that means a month.
        if (type == 3) {
            start = dayStart(date.getTime()).getTimeInMillis();
            end = start + DAY - 1;
        } else if (type == 2) {
            start = weekStart(date.getTime());
            end = start + 7 * DAY - 1;
        } else {
            Calendar c = dayStart(date.getTime());
            start = getMonthStart(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
            end = getMonthEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        }
        List<Long> range = new ArrayList<Long>();
        range.add(start);
        range.add(end);
        return range;
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** 范围的文字：日为日期，周为起止日期，月为 "M月" */
    public static String formatRange(Date date, int type) {
        List<Long> range = getTimeRange(date, type);
        if (type == 3) {
            return formatDate(range.get(0));
        } else if (type == 2) {
            return formatDate(range.get(0)) + "~" + formatDate(range.get(1));
        }
        // The month text comes from date itself, and months are 0-based here as well, so month 0
        // shows as 1月.
        return (date.getMonth() + 1) + "月";
    }

    /** 消息时间：今天显示时分，其余显示月日时分 */
    public static String formatMessageTime(long time) {
        String pattern = isSameDay(time, System.currentTimeMillis()) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static boolean isSameDay(long time1, long time2) {
        return dayStart(time1).getTimeInMillis() == dayStart(time2).getTimeInMillis();
    }

    public static boolean isTomorrow(long time) {
        // Tomorrow is the day that contains now plus 24 hours.
        return isSameDay(time, System.currentTimeMillis() + DAY);
    }

    public static boolean isThisWeek(long time) {
        return time >= getWeekStart() && time <= getWeekEnd();
    }

    public static boolean isNextWeek(long time) {
        // Next week is the seven days that follow the last millisecond of this week.
        return time > getWeekEnd() && time <= getWeekEnd() + 7 * DAY;
    }

    public static boolean isThisMonth(long time) {
        // Plain Calendars are enough here because only the year and month are compared.
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }

    /** 某年某月（month 从 1 开始）的天数 */
    public static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current date and time, so setting the 1st gives a clean month whose
        // actual maximum day is the answer. For example, February in a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 某年的周数（周一开始、第一周满 7 天） */
    public static int weeksInYear(int year) {
        Calendar c = weekCalendar();
        c.clear();
        // Under the week rules of weekCalendar, 31 December always sits in the year's last week,
        // so its week number is the count, either 52 or 53.
        c.set(year, Calendar.DECEMBER, 31);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /** 某年第 week 周的周一零点 */
    public static Date mondayOfWeek(int year, int week) {
        Calendar c = weekCalendar();
        // After clear() the time fields are zero, so the result is Monday at 00:00 of that week
        // under weekCalendar's rules.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, week);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return c.getTime();
    }

    /** 周选择轮中的日期，"MM月dd日" */
    public static String formatMonthDay(long time) {
        return new SimpleDateFormat("MM月dd日").format(new Date(time));
    }

    /** 待办的创建、计划、完成时间，"yyyy-MM-dd HH:mm" */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
