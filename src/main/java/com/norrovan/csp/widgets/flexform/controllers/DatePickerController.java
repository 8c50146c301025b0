/*
 * Date field built on the text field: a tap opens a DatePickerDialog that starts on the date
 * parsed from the model, and the picked date is formatted back into the model. Subclasses change
 * where the initial date comes from, and what a pick stores, by overriding getInitialDate and
 * onDatePicked.
 */
package com.norrovan.csp.widgets.flexform.controllers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date field: tapping it, unless the element is locked (selected), opens a date picker that
 * starts on the field's date and writes the picked date to the model in the display format.
 */
public class DatePickerController extends EditTextController {
    protected final SimpleDateFormat displayFormat;

    /** A null format shows dates as yyyy-MM-dd. */
    public DatePickerController(Context ctx, String key, String title, SimpleDateFormat displayFormat) {
        super(ctx, key, title);
        this.displayFormat = displayFormat != null ? displayFormat : new SimpleDateFormat("yyyy-MM-dd");
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelected()) {
                    showPicker();
                }
            }
        };
        // Both the EditText and the element view get the listener, so a tap on either opens the
        // picker.
        getFieldView().getEditText().setOnClickListener(click);
        getView().setOnClickListener(click);
    }

    /** The date the picker opens on: the field's date, or today. */
    protected Calendar getInitialDate() {
        Calendar calendar = Calendar.getInstance();
        Object value = getModel() == null ? null : getModel().getValue(getKey());
        try {
            // A null model, a missing or empty value, or text that does not parse leaves the
            // calendar at today.
            if (value != null && value.toString().length() > 0) {
                calendar.setTime(displayFormat.parse(value.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    protected void onDatePicked(Date date) {
        // Uses getModel() without a null check, so a model must be set before a date is picked.
        getModel().setValue(getKey(), displayFormat.format(date));
    }

    private void showPicker() {
        Calendar calendar = getInitialDate();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // month is zero-based as in Calendar. The time fields and milliseconds are zeroed,
                // so any format with a time part shows midnight.
                picked.set(year, month, day, 0, 0, 0);
                picked.set(Calendar.MILLISECOND, 0);
                onDatePicked(picked.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
