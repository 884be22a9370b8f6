/*
 * Shows a centered dialog that a touch outside cancels, with a title, a PC entry whose background
 * and name the caller sets, two action buttons and a cancel view. The views are looked up once in
 * init, and each setter returns this so calls can be chained before show(). The dialog adds no
 * behavior of its own to the buttons: whatever the listeners given to setTvIntBtn, setTvOutBtn and
 * setCancelBtn do, dismissing included, is up to the caller.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class PickPcDialog extends Dialog implements DialogInterface.OnDismissListener {


    private Context mContext;

    private View contentView;
    private TextView title, tv_int, tv_out, cancel, tv_pc;
    private RelativeLayout pc;

    public PickPcDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PickPcDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_pc, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        // These lookups must come after setContentView, since before it the window has no content
        // to search.
        title = (TextView) findViewById(R.id.title);
        tv_int = (TextView) findViewById(R.id.tv_int);
        tv_out = (TextView) findViewById(R.id.tv_out);
        cancel = (TextView) findViewById(R.id.tv_cancle);
        pc = (RelativeLayout) findViewById(R.id.pc);
        tv_pc = (TextView) findViewById(R.id.tv_pc);

        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        // Subtracts dp_50 rather than dp_100, so this dialog is wider than the sibling dialogs;
        // for example, a 1080 px screen with a 150 px offset gives 930 px.
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_50);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * 设置Title内容
     *
     * @param t
     * @return
     */
    public PickPcDialog setTitle(String t) {
        title.setText(t);
        return this;
    }

    /**
     * 设置pc背景
     *
     * @param id
     * @return
     */
    public PickPcDialog setPcBg(int id) {
        // Takes a resource id; setBackgroundResource replaces any background set by the layout.
        pc.setBackgroundResource(id);
        return this;
    }

    /**
     * 设置pc名字
     *
     * @param t
     * @return
     */
    public PickPcDialog setPcName(String t) {
        tv_pc.setText(t);
        return this;
    }


    /**
     * 设置tv_int按钮监听
     *
     * @param listener
     * @return
     */
    public PickPcDialog setTvIntBtn(View.OnClickListener listener) {
        // Replaces any earlier listener on tv_int, and the dialog stays open after the click
        // unless the listener dismisses it.
        tv_int.setOnClickListener(listener);
        return this;
    }


    /**
     * 设置tv_out按钮监听
     *
     * @param listener
     * @return
     */
    public PickPcDialog setTvOutBtn(View.OnClickListener listener) {
        tv_out.setOnClickListener(listener);
        return this;
    }


    /**
     * 设置cancel按钮监听
     *
     * @param listener
     * @return
     */
    public PickPcDialog setCancelBtn(View.OnClickListener listener) {
        // Without a listener here the cancel view does nothing, and the dialog closes only by back
        // or a touch outside.
        cancel.setOnClickListener(listener);
        return this;
    }


}
