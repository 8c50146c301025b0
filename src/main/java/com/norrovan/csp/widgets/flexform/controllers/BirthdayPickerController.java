/*
 * Date field whose shown value is month and day, with the full picked date kept as a timestamp
 * string in the element view's tag. The display format has no year, so the picker opens on the
 * tag's date rather than on the shown text.
 */
package com.norrovan.csp.widgets.flexform.controllers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Anniversary field: as the form does when it loads one, the model shows month and day
 * ("MM月d日") while the element view's tag keeps the full timestamp string that is saved.
 */
public class BirthdayPickerController extends DatePickerController {
    private static final String STORE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS Z";

    /** A null format shows the date as "MM月d日". */
    public BirthdayPickerController(Context ctx, String key, String title, SimpleDateFormat displayFormat) {
        super(ctx, key, title, displayFormat != null ? displayFormat : new SimpleDateFormat("MM月d日"));
    }

    @Override
    protected Calendar getInitialDate() {
        Calendar calendar = Calendar.getInstance();
        Object stored = getView().getTag();
        try {
            // No tag, or a tag that does not parse, leaves the picker on the current date.
            if (stored instanceof String) {
                calendar.setTime(new SimpleDateFormat(STORE_FORMAT).parse((String) stored));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    @Override
    protected void onDatePicked(Date date) {
        // The tag is set before the model, so it already holds the new date when super updates the
        // model.
        getView().setTag(new SimpleDateFormat(STORE_FORMAT).format(date));
        super.onDatePicked(date);
    }
}
