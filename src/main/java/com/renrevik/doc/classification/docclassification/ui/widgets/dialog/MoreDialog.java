/*
 * Shows a centred options dialog from popup_bottom_layout offering a save entry and a rename entry
 * that share one click listener. setBoolean can gray out and disable both entries when its count
 * is above 1, and any key press or a touch outside closes it. Both setters look the entries up by
 * id on every call rather than keeping fields.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class MoreDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static String TAG = "PickSavePathDialog";
    private Context mContext;
    private View contentView;
    private TextView rename;
    private TextView save;

    public MoreDialog(Context context) {
        this(context, R.style.dialog);
    }

    public MoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_bottom_layout, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);

        // Width is screen width minus the dp_150 dimension, with the window centred.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        // Unlike the form dialogs, an outside touch dismisses this one.
        setCanceledOnTouchOutside(true);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_150);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * Only counts above 1 change anything: 2 grays and disables both entries, while 1 or 0 leaves
     * them as they are and does not re-enable them after an earlier call.
     */
    public MoreDialog setBoolean(int num) {
        if (num > 1) {
            ((TextView) findViewById(R.id.save_layout))
                    .setTextColor(Color.GRAY);
            ((TextView) findViewById(R.id.rename_layout))
                    .setTextColor(Color.GRAY);
            ((TextView) findViewById(R.id.save_layout)).setEnabled(false);
            ((TextView) findViewById(R.id.rename_layout)).setEnabled(false);
        }
        return this;
    }

    /**
     * One listener serves both entries, so it must tell them apart by the clicked view's id.
     */
    public MoreDialog setClickListener(View.OnClickListener listener) {
        findViewById(R.id.save_layout).setOnClickListener(listener);
        findViewById(R.id.rename_layout).setOnClickListener(listener);
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // Any key closes the dialog, including keys other than back.
        dismiss();
        return true;//消耗按键事件，不再向下传递
    }
}
