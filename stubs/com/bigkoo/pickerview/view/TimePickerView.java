// Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, the app's modified fork with a
// start and an end date; not served by any registry). Each date row is a label and NumberPicker columns
// (year, month, day, hour, minute, second as setType says); setTypeView says which rows are shown.
// Submit hands both dates to OnTimeSelectListener; a hidden row keeps its initial value, the current time.
package com.bigkoo.pickerview.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final DateRow startRow;
    private final DateRow endRow;

    public TimePickerView(PickerOptions options) {
        super(options);
        startRow = new DateRow("开始时间");
        endRow = new DateRow(options.tvEndText);
        startRow.section.setVisibility(options.typeView.length > 0 && options.typeView[0] ? View.VISIBLE : View.GONE);
        endRow.section.setVisibility(options.typeView.length > 1 && options.typeView[1] ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSubmit(View v) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(startRow.getDate(), endRow.getDate(), v);
        }
    }

    /** One date: a label above the columns. */
    private class DateRow {

        final LinearLayout section;
        // year, month, day, hour, minute, second
        final NumberPicker[] columns = new NumberPicker[6];

        DateRow(String label) {
            section = new LinearLayout(context);
            section.setOrientation(LinearLayout.VERTICAL);
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
            labelView.setPadding(dp(16), dp(8), dp(16), 0);
            section.addView(labelView);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            section.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Calendar now = Calendar.getInstance();
            int[] min = {MIN_YEAR, 1, 1, 0, 0, 0};
            int[] max = {MAX_YEAR, 12, now.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
            int[] value = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
            for (int i = 0; i < columns.length; i++) {
                // NumberPicker wraps round by default, so the day column goes from 31 to 1 and the
                // minute column from 59 to 0. The library's wheels do not loop unless
                // setCyclic(true) is set.
                NumberPicker column = newColumn();
                column.setMinValue(min[i]);
                column.setMaxValue(max[i]);
                column.setValue(value[i]);
                column.setVisibility(i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
                row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                columns[i] = column;
            }
            NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDayRange();
                }
            };
            columns[0].setOnValueChangedListener(monthChange);
            columns[1].setOnValueChangedListener(monthChange);
            contentContainer.addView(section, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /** The day column ends at the last day of the chosen month. */
        private void updateDayRange() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(columns[0].getValue(), columns[1].getValue() - 1, 1);
            columns[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(columns[0].getValue(), columns[1].getValue() - 1, columns[2].getValue(),
                    columns[3].getValue(), columns[4].getValue(), columns[5].getValue());
            return calendar.getTime();
        }
    }
}
