/*
 * Shows a centred confirmation dialog from dialog_common with a title, a message and two buttons
 * whose labels and click handlers come from chained setters. The constructor binds the views and
 * sets the window width, so setters can be called immediately. Touches outside do not close it,
 * and every key press is routed to the cancel button's handler, which makes that handler the path
 * a key press takes out of the dialog.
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

public class CommonDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Context mContext;
    private View contentView;
    private TextView sure;
    private TextView cancel;
    private TextView title;
    private TextView content;

    public CommonDialog(Context context) {
        this(context, R.style.dialog);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        title = (TextView) findViewById(R.id.title);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancle);
        content = (TextView) findViewById(R.id.content);

        // Width is screen width minus the dp_100 dimension, with the window centred.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        // Keeps the dialog open on outside touches, leaving closing to the button listeners and
        // the key handling below.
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

    /**
     * Fills the layout's title view; as a String overload it does not touch the window title.
     */
    public CommonDialog setTitle(String t) {
        title.setText(t);
        return this;
    }

    public CommonDialog setContent(String t) {
        content.setText(t);
        return this;
    }

    /**
     * Sets both label and listener in one call and replaces any earlier listener; the dialog does
     * not dismiss itself, so the listener must.
     */
    public CommonDialog setPositiveBtn(String text, View.OnClickListener listener) {
        sure.setText(text);
        sure.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setCancelBtn(String text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        return this;
    }

    /**
     * 按任意键执行取消按钮点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // If setCancelBtn was never called, callOnClick finds no listener and does nothing, yet
        // the key is still consumed by returning true, so back does not close the dialog.
        cancel.callOnClick();
        return true;
    }
}
