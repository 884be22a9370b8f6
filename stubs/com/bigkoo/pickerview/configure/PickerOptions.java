// Stand-in for Android-PickerView's picker settings (not served by any registry): what the builders set
// and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {

    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public View.OnClickListener cancelListener;

    public String titleText = "";
    public int titleBgColor = 0xFFF5F5F5;
    public int titleColor = Color.BLACK;
    public int cancelColor = 0xFF057DFF;
    public int submitColor = 0xFF057DFF;
    /** Text size in sp. */
    public int contentTextSize = 18;
    public int textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5;
    public boolean isDialog;

    /** Time picker columns: year, month, day, hour, minute, second. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    /** Time picker rows: the start date and the end date. */
    public boolean[] typeView = new boolean[]{true, true};
    /** Label of the end date row. */
    public String tvEndText = "结束时间";

    public PickerOptions(Context context) {
        this.context = context;
    }
}
