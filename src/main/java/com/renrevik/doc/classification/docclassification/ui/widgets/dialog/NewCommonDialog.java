/*
 * Builds a centered two-button confirmation dialog from a layout, sized to the screen width minus
 * a fixed margin. Unlike its sibling dialogs, it stays open when the user touches outside it.
 * Every key press is handed to the cancel button, so the cancel listener decides what back and
 * other keys do.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class NewCommonDialog extends Dialog implements DialogInterface.OnDismissListener {
    private View contentView;
    private TextView title;
    private TextView sure;
    private TextView cancel;
    private TextView content;
    private Context mContext;

    public NewCommonDialog(Context context) {
        this(context, R.style.dialog);
    }

    public NewCommonDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent; the size comes from the params given to setContentView.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_common, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        title = (TextView) findViewById(R.id.title);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancle);
        content = (TextView) this.findViewById(R.id.content);
        // Example: a 1080 px screen and a 300 px dp_100 value give a 780 px window width.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;// 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored, so the dialog only closes through its buttons or code.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Subtracts the dp_100 dimension in pixels from the display width in pixels.
     */
    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 手机屏幕的宽度

        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);

        return dialogWidth;
    }

    /**
     * Not registered by init, so it only runs if a caller sets this dialog as its own dismiss
     * listener.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    public NewCommonDialog setTitle(String t) {
        title.setText(t);
        return this;
    }

    public NewCommonDialog setContent(String t) {
        content.setText(t);
        return this;
    }

    /**
     * No visibility is changed here, so both buttons show whatever the layout declares.
     */
    public NewCommonDialog setPositiveBtn(String text, View.OnClickListener listener) {
        sure.setText(text);
        sure.setOnClickListener(listener);
        return this;
    }

    /**
     * The listener set here also handles every key press through onKeyDown.
     */
    public NewCommonDialog setCancelBtn(String text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        return this;
    }

    /**
     * Any key, back included, fires the cancel button's click listener, and returning true
     * consumes the event so the default back handling is skipped. If no cancel listener was set,
     * callOnClick does nothing and the dialog stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        cancel.callOnClick();
        return true;
    }
}
