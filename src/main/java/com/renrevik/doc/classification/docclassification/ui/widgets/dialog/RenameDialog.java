/*
 * Shows a centered dialog with one text field for a new name, a clear icon, and sure and cancel
 * buttons whose listeners the caller provides. setEditText fills the field and records that
 * starting text in content, while getName reads whatever the field holds when called, so a sure
 * listener can compare the two. Touches outside are ignored and every key is passed to the cancel
 * listener, so both ways of closing run through caller code.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class RenameDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context mContext;

    private View contentView;
    private TextView sure, cancel;
    private ImageView delet;
    private EditText editText;
    private static String TAG = "RenameDialog";
    /**
     * Holds the text last passed to setEditText; typing in the field does not change it.
     */
    public String content = "";

    public RenameDialog(Context context) {
        this(context, R.style.dialog);
    }

    public RenameDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        editText = (EditText) findViewById(R.id.edit);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        delet = (ImageView) findViewById(R.id.delet);

        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored, so the dialog closes only through the sure or cancel
        // listeners.
        setCanceledOnTouchOutside(false);

        delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the field; content keeps the original name.
                editText.setText("");
            }
        });
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        // For example, a 1080 px screen width minus a 300 px dp_100 offset gives 780 px.
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * 设置title内容
     *
     * @param title
     * @return
     */
    public RenameDialog setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * 设置editText内容
     *
     * @param c
     * @return
     */
    public RenameDialog setEditText(String c) {
        // c must not be null, since c.length() below would throw.
        content = c;
        editText.setText(c);
        // Puts the cursor after the last character, so "report" places it at index 6 and typing
        // extends the name.
        editText.setSelection(c.length());
        return this;
    }

    /**
     * 设置sure弹框按钮
     *
     * @param listener
     * @return
     */
    public RenameDialog setPositiveBtn(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置cancel弹框按钮
     *
     * @param listener
     * @return
     */
    public RenameDialog setCancelBtn(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    /**
     * 获取文件新名字
     *
     * @return
     */
    public String getName() {
        // Returns the live field text, which may be empty or the same as content; nothing is
        // trimmed or checked here.
        return editText.getText().toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // Any key, not only back, fires the cancel listener. If none was set, callOnClick does
        // nothing, and returning true still consumes the key, so the dialog stays open.
        cancel.callOnClick();
        return true;
    }
}
