// Stand-in for com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView, not served by any registry).
// Up to three linked NumberPicker columns filled by setPicker: the second column lists options2Items of the
// first column's choice, the third options3Items of the first two. Submit hands the three positions to
// OnOptionsSelectListener. An item shows getPickerViewText() if it is an IPickerViewData, else String.valueOf.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker column1;
    private final NumberPicker column2;
    private final NumberPicker column3;
    private List<T> options1Items = Collections.emptyList();
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        column1 = newColumn();
        column2 = newColumn();
        column3 = newColumn();
        for (NumberPicker column : new NumberPicker[]{column1, column2, column3}) {
            row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        contentContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillColumn2();
            }
        });
        column2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillColumn3();
            }
        });
    }

    /** options2Items and options3Items may be null for fewer columns. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items != null ? options1Items : Collections.<T>emptyList();
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        column2.setVisibility(options2Items != null ? View.VISIBLE : View.GONE);
        column3.setVisibility(options3Items != null ? View.VISIBLE : View.GONE);
        fill(column1, this.options1Items);
        fillColumn2();
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(column1.getValue(), column2.getValue(), column3.getValue(), v);
        }
    }

    private void fillColumn2() {
        fill(column2, itemAt(options2Items, column1.getValue()));
        fillColumn3();
    }

    private void fillColumn3() {
        List<List<T>> byOption1 = itemAt(options3Items, column1.getValue());
        fill(column3, itemAt(byOption1, column2.getValue()));
    }

    private static <E> E itemAt(List<E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    /** Shows the items in the column, selecting the first; an empty column shows one blank entry. */
    private void fill(NumberPicker column, List<?> items) {
        int count = items != null ? items.size() : 0;
        String[] values = new String[Math.max(1, count)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            values[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(values.length - 1);
        column.setDisplayedValues(values);
        column.setValue(0);
        column.setWrapSelectorWheel(false);
    }
}
