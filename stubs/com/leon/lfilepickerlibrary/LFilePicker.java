// Stand-in for com.leon.lfilepickerlibrary.LFilePicker (LFilePicker, not served by any registry).
// Starts LFilePickerActivity for a result from a support Fragment; the chosen files come back as the
// ArrayList<String> extra "paths".
package com.leon.lfilepickerlibrary;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {

    private Fragment fragment;
    private int requestCode;
    private int titleStyle;
    private int theme;
    private String title;

    public LFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Text appearance style of the title. */
    public LFilePicker withTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
        return this;
    }

    /** Theme of the picker activity. */
    public LFilePicker withTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    public void start() {
        Intent intent = new Intent(fragment.getActivity(), LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE_STYLE, titleStyle);
        intent.putExtra(LFilePickerActivity.EXTRA_THEME, theme);
        fragment.startActivityForResult(intent, requestCode);
    }
}
