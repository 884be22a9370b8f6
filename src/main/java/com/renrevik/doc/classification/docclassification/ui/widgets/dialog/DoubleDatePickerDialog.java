/*
 * Shows an AlertDialog built from the dialog_double_date layout and turns a press of the positive
 * button into a single OnDateSetListener call. The dialog is its own click listener for both
 * buttons, so onClick sorts them by which. The pickers are found once in the constructor and read
 * only at that press. showTime is fixed at construction and decides both whether the time pickers
 * are visible and whether their values or fixed whole-day times are reported.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.renrevik.doc.classification.docclassification.R;

/**
 * Picks a time range: a start date and an end date, each with a time of day when showTime is true.
 * Both pickers start at the given date. "确定" hands all values to the listener (months 0-based);
 * without time pickers the range covers whole days, from 00:00 to 23:59, and the TimePicker
 * arguments are null.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * May be null; then the positive button reports nothing.
     */
    private final OnDateSetListener listener;
    private final boolean showTime;
    private final DatePicker startDatePicker, endDatePicker;
    private final TimePicker startTimePicker, endTimePicker;

    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, boolean showTime) {
        super(context, theme);
        this.listener = listener;
        this.showTime = showTime;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_double_date, null);
        setView(view);
        setTitle("选择时间段");
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
        startDatePicker = (DatePicker) view.findViewById(R.id.start_date);
        endDatePicker = (DatePicker) view.findViewById(R.id.end_date);
        startTimePicker = (TimePicker) view.findViewById(R.id.start_time);
        endTimePicker = (TimePicker) view.findViewById(R.id.end_time);
        // Both dates start at the given day with no change listener; monthOfYear is 0-based, so 4
        // means May.
        startDatePicker.init(year, monthOfYear, dayOfMonth, null);
        endDatePicker.init(year, monthOfYear, dayOfMonth, null);
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        // The time pickers are still inflated and set to 24-hour view; they are only hidden and
        // never read.
        if (!showTime) {
            startTimePicker.setVisibility(View.GONE);
            endTimePicker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button ends here; AlertDialog dismisses itself after either button anyway.
        if (which != BUTTON_POSITIVE || listener == null) {
            return;
        }
        // Clearing focus first takes in a value still being typed into a picker field before it is
        // read.
        startDatePicker.clearFocus();
        endDatePicker.clearFocus();
        if (showTime) {
            startTimePicker.clearFocus();
            endTimePicker.clearFocus();
            listener.onDateSet(startDatePicker, startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth(),
                    endDatePicker, endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth(),
                    startTimePicker, startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute(),
                    endTimePicker, endTimePicker.getCurrentHour(), endTimePicker.getCurrentMinute());
        } else {
            // E.g. picking 5 to 7 May gives months 4, days 5 and 7, and times 00:00 and 23:59.
            listener.onDateSet(startDatePicker, startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth(),
                    endDatePicker, endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth(),
                    null, 0, 0, null, 23, 59);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                       DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth,
                       TimePicker startTimePicker, int startHour, int startMinute,
                       TimePicker endTimePicker, int endHour, int endMinute);
    }
}
