/*
 * Builds a centered dialog from a layout with a title, body text and either two buttons or one
 * single button, using the plain dialog theme unless another theme is passed in. The constructor
 * binds the views and sets the window width to the screen width minus a fixed margin. Tapping
 * outside the dialog closes it. The button setters toggle the same two views, so the button kind
 * set last is the one that stays visible.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class MyStytleDialog extends Dialog implements DialogInterface.OnDismissListener {
    private View contentView;
    private TextView tv_know;
    private TextView title;
    private TextView sure;
    private TextView cancel;
    private TextView content;
    private Context mContext;
    private LinearLayout layout_two;

    public MyStytleDialog(Context context) {
        this(context, R.style.dialog);
    }

    public MyStytleDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }


    private void init() {
        // No parent is given here, so the layout params passed to setContentView below decide the
        // root's size.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_mystytle, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        // The views must be looked up after setContentView; before it, findViewById returns null
        // and every setter would fail.
        title = (TextView) findViewById(R.id.title);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancle);
        content = (TextView) this.findViewById(R.id.content);
        tv_know= (TextView) this.findViewById(R.id.tv_know);
        layout_two= (LinearLayout)this.findViewById(R.id.layout_two);
        // Example: a 720 px wide screen with dp_100 resolving to 200 px gives a 520 px wide
        // dialog.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;// 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The width is the display's pixel width minus the dp_100 dimension, rounded down to whole
     * pixels.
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
     * Nothing is done on dismiss, and init does not register this listener, so it only fires if a
     * caller registers it.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * Accepts a String, so it is chosen over Dialog's CharSequence version and fills the layout's
     * title view.
     */
    public MyStytleDialog setTitle(String t) {
        title.setText(t);
        return this;
    }

    public MyStytleDialog setContent(String t) {
        content.setText(t);
        return this;
    }

    /**
     * Showing the button pair also hides the single button, so calling setKnowBtn after this
     * undoes it.
     */
    public MyStytleDialog setPositiveBtn(String text, View.OnClickListener listener) {
        sure.setText(text);
        sure.setOnClickListener(listener);
        layout_two.setVisibility(View.VISIBLE);
        tv_know.setVisibility(View.GONE);
        return this;
    }

    public MyStytleDialog setCancelBtn(String text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        layout_two.setVisibility(View.VISIBLE);
        tv_know.setVisibility(View.GONE);
        return this;
    }

    /**
     * Hides the two-button row and shows only the single button; setting either paired button
     * afterwards switches back.
     */
    public MyStytleDialog setKnowBtn(String text, View.OnClickListener listener) {
        tv_know.setText(text);
        tv_know.setOnClickListener(listener);
        tv_know.setVisibility(View.VISIBLE);
        layout_two.setVisibility(View.GONE);
        return this;
    }
}
