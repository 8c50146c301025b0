/*
 * Describes one report period, made from a reference date and a range type of 1 for month, 2 for
 * week or 3 for day. It derives the period's start and end times and a title, and carries the
 * three indicator counts. The constructor and both setters recompute the range, so the derived
 * values always match the latest date and type.
 */
package com.norrovan.csp.customer.ui.myworking;

import com.norrovan.csp.customer.utils.DateTime;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MyWorkingDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The type must be 1, 2 or 3, since updateTimeRange dereferences the range list for those
	 * cases only.
	 */
	public MyWorkingDataItem(Date date, int type) {
		rangeDate = date;
		timeRangeType = type;
		updateTimeRange();
	}

	// set to get data time
	public Date rangeDate;
	public int timeRangeType;

	private String title;

	// start/end date
	private long startTime;
	private long endTime;

	public int newCustomerNumber;
	public int newWorkRecordNumber;
	public int newCheckinNumber;

	public void setRangeDate(Date rangeDate) {
		this.rangeDate = rangeDate;
		updateTimeRange();
	}

	public void setTimeRangeType(int timeRangeType) {
		this.timeRangeType = timeRangeType;
		updateTimeRange();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the long start value widened to double; it is on the same scale as Date.getTime, as
	 * the title comparison shows.
	 */
	public double getStartTime() {
		return startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	/**
	 * Asks DateTime for the [start, end] pair of the period containing rangeDate. The relative
	 * word is used as the title when the current time lies inside that pair, and the date text
	 * otherwise. For example, with type 3 and rangeDate set to today the title is "今天"; for an
	 * earlier day it is that day's formatted date.
	 */
	private void updateTimeRange() {
		Date date = new Date();
		String title1 = null;
		String title2 = null;
		List<Long> dateList = null;
		switch (timeRangeType) {
		// today
		case 3:
			dateList = DateTime.getTimeRange(rangeDate, 3);
			title1 = "今天";
			title2 = DateTime.formatDate(dateList.get(0));
			break;
		// this week
		case 2:
			dateList = DateTime.getTimeRange(rangeDate, 2);
			title1 = "本周";
			title2 = DateTime.formatDate(dateList.get(0)) + "~"
					+ DateTime.formatDate(dateList.get(1));
			break;
		// this month
		case 1:
			dateList = DateTime.getTimeRange(rangeDate, 1);
			title1 = "本月";
			// Date.getMonth counts from zero, so one is added to show the calendar month number.
			title2 = (rangeDate.getMonth() + 1) + " 月";
			break;
		}
		this.title = (date.getTime() >= dateList.get(0) && date.getTime() <= dateList.get(1) ? title1
				: title2);
		startTime = dateList.get(0);
		endTime = dateList.get(1);
	}
}
