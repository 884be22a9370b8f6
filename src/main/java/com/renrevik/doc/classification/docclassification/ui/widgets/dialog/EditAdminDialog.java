/*
 * Shows a centred modal form from dialog_edit_admin with three text fields for name, phone and
 * verification value, plus confirm and cancel buttons. The constructor binds the views and fixes
 * the window width, so the chained setters for each field's text and hint work right after
 * construction. The caller pre-fills or hints the fields, attaches listeners, and reads each field
 * back through its getter when confirm is clicked.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

public class EditAdminDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static String TAG = "DeleteDialog";
    private Context mContext;
    private View contentView;
    private EditText name_edit;
    private EditText phone_edit;
    private EditText verify_edit;
    private TextView sure;
    private TextView cancel;
    /**
     * Shared by all six text and hint setters, so it holds whichever value, text or hint, was
     * passed most recently to any field; reading it cannot tell which field it came from.
     */
    public String content = "";

    public EditAdminDialog(Context context) {
        this(context, R.style.dialog);
    }

    public EditAdminDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // Every constructor path ends in init, which binds all three fields before any setter
        // runs.
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_admin, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must come before the lookups below, since Dialog.findViewById searches this content.
        setContentView(contentView, params);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        verify_edit = (EditText) findViewById(R.id.verify_edit);
        name_edit = (EditText) findViewById(R.id.name_edit);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);

        // Width is screen width minus the dp_100 dimension, and the window is centred.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored, leaving the back key or the caller's listeners to close the
        // form.
        setCanceledOnTouchOutside(false);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    public EditAdminDialog setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
        return this;
    }

    /**
     * Null throws at content.length(); an empty string leaves the name field blank with the cursor
     * at 0.
     */
    public EditAdminDialog setUserEditText(String content) {
        this.content = content;
        name_edit.setText(content);//将原来的内容填上再修改
        name_edit.setSelection(content.length());//获取焦点后，调到最后位置
        return this;
    }

    public EditAdminDialog setUserEditTextHint(String content) {
        this.content = content;
        name_edit.setHint(content);
        return this;
    }

    /**
     * The content field is updated even when the value is skipped below.
     */
    public EditAdminDialog setPhoneEditText(String content) {
        this.content = content;
        // When StringUtils.isEmpty reports the value empty, the phone field keeps its existing
        // text instead of being cleared.
        if (!StringUtils.isEmpty(content)) {
            phone_edit.setText(content);//将原来的内容填上再修改
            phone_edit.setSelection(content.length());//获取焦点后，调到最后位置
        }
        return this;
    }

    public EditAdminDialog setPhoneEditTextHint(String content) {
        this.content = content;
        phone_edit.setHint(content);
        return this;
    }

    /**
     * Unlike the phone setter this writes even an empty value; null throws at content.length().
     */
    public EditAdminDialog setVertifyEditText(String content) {
        this.content = content;
        verify_edit.setText(content);//将原来的内容填上再修改
        verify_edit.setSelection(content.length());//获取焦点后，调到最后位置
        return this;
    }

    /**
     * Sets only the hint, shown while the verification field is empty.
     */
    public EditAdminDialog setVertifyEditTextHint(String content) {
        this.content = content;
        verify_edit.setHint(content);
        return this;
    }

    /**
     * Replaces any earlier listener; the dialog does not dismiss itself on click.
     */
    public EditAdminDialog setPositiveBtn(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public EditAdminDialog setCancelBtn(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }


    /**
     * The three getters return live field text, so they reflect user edits, not the values given
     * to the setters.
     */
    public String getPhone() {
        return phone_edit.getText().toString();
    }

    public String getUser() {
        return name_edit.getText().toString();
    }

    public String getVertify() {
        return verify_edit.getText().toString();
    }
}
