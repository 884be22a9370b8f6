/*
 * Shows a centered dialog with two choices, int_net and out_net, both sending clicks to one
 * listener given through setClickListener, which tells them apart by view id. A touch outside
 * cancels it, and since onKeyDown is not overridden, back keeps the default Dialog behavior.
 * setTitle and setClickListener return this so they chain before show().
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
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class PickUploadTypeDialog extends Dialog implements DialogInterface.OnDismissListener {

    private static String TAG = "PickUploadTypeDialog";
    private Context mContext;

    private View contentView;

    public PickUploadTypeDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PickUploadTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_upload_type, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        // Unlike the save-path dialog, a touch outside closes this one, so the caller may receive
        // no choice at all.
        setCanceledOnTouchOutside(true);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        // For example, a 1080 px wide screen with a 300 px dp_100 offset gives a 780 px dialog.
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * 设置Title内容
     *
     * @param title
     * @return
     */
    public PickUploadTypeDialog setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * 设置监听器
     *
     * @param clickListener
     * @return
     */
    public PickUploadTypeDialog setClickListener(View.OnClickListener clickListener) {
        // Clicks do not dismiss the dialog by themselves; the listener has to call dismiss if it
        // should close.
        findViewById(R.id.int_net).setOnClickListener(clickListener);
        findViewById(R.id.out_net).setOnClickListener(clickListener);
        return this;
    }
}
