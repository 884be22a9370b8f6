// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener (Android-PickerView, the app's modified
// fork; not served by any registry). Gets the start and end dates chosen in a TimePickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** v is the view given to show(View), or the submit button when there is none. */
    void onTimeSelect(Date start, Date end, View v);
}
