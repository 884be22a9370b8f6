// Stand-in interface for Android-PickerView's picker item text (not served by any registry).
// OptionsPickerView shows getPickerViewText() for items that implement it, String.valueOf(item) otherwise.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
