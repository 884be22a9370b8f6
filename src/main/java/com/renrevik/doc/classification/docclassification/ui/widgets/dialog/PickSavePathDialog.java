/*
 * Shows a centered dialog with three save-path choices, last_final_path, last_root_path and
 * new_path, all wired to one caller-supplied listener that tells them apart by view id. Touches
 * outside are ignored and onKeyDown swallows every key, so only code can close the dialog,
 * typically that listener. setTitle and setClickListener return this for chaining.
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
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class PickSavePathDialog extends Dialog implements DialogInterface.OnDismissListener {

    private static String TAG = "PickSavePathDialog";
    private Context mContext;

    private View contentView;

    public PickSavePathDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PickSavePathDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_save_path, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        // Together with onKeyDown returning true, this leaves the caller's listener as the only
        // way out.
        setCanceledOnTouchOutside(false);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        // Screen width minus the dp_100 dimension in pixels; for example, 1080 px less a 300 px
        // offset is 780 px.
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
    public PickSavePathDialog setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * 设置监听器
     *
     * @param clickListener
     * @return
     */
    public PickSavePathDialog setClickListener(View.OnClickListener clickListener) {
        // One listener serves all three views, so it must switch on the clicked view's id; it
        // replaces any listener set before.
        findViewById(R.id.last_final_path).setOnClickListener(clickListener);
        findViewById(R.id.last_root_path).setOnClickListener(clickListener);
        findViewById(R.id.new_path).setOnClickListener(clickListener);
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");

        // Returning true consumes the key, back included, so the default cancel never runs.
        return true;
    }

}
