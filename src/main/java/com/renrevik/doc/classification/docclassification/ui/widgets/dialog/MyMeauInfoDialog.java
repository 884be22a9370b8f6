/*
 * Shows a centred information dialog from dialog_my_meauinfo with an image title, text title,
 * message and one of two button arrangements. The setters for the two-button row and for the
 * single acknowledge button each show their own arrangement and hide the other, so whichever was
 * called last decides what appears. An optional online-days row stays as the layout defines it
 * until setOnlineDay makes it visible.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class MyMeauInfoDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Context mContext;
    private View contentView;
    private TextView sure;
    private TextView cancel;
    private TextView title;
    private TextView content;
    private TextView tv_know;
    private ImageView iv_titel;
    private TextView tv_online_day;
    private LinearLayout layout_two;
    private RelativeLayout layout_online;

    public MyMeauInfoDialog(Context context) {
        // Uses the dialogInfo style, unlike the other dialogs here, which default to the dialog
        // style.
        this(context, R.style.dialogInfo);
    }

    public MyMeauInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_my_meauinfo, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        title = (TextView) findViewById(R.id.title);
        sure = (TextView) findViewById(R.id.sure);
        // The cancel button view is bound from this id as it stands in the layout.
        cancel = (TextView) findViewById(R.id.cancle);
        content = (TextView) findViewById(R.id.content);
        tv_know = (TextView) findViewById(R.id.tv_know);
        iv_titel = (ImageView) findViewById(R.id.iv_titel);
        tv_online_day = (TextView) findViewById(R.id.tv_online_day);
        layout_two = (LinearLayout) findViewById(R.id.layout_two);
        layout_online = (RelativeLayout) findViewById(R.id.layout_online);
        // Width is screen width minus the dp_100 dimension, with the window centred.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        // An outside touch dismisses this dialog.
        setCanceledOnTouchOutside(true);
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

    public MyMeauInfoDialog setTitle(String t) {
        title.setText(t);
        return this;
    }

    public MyMeauInfoDialog setContent(String t) {
        content.setText(t);
        return this;
    }

    /**
     * Calling this shows the two-button row and hides the acknowledge button; a later setKnowBtn
     * call reverses that.
     */
    public MyMeauInfoDialog setPositiveBtn(String text, View.OnClickListener listener) {
        sure.setText(text);
        sure.setOnClickListener(listener);
        layout_two.setVisibility(View.VISIBLE);
        tv_know.setVisibility(View.GONE);
        return this;
    }

    /**
     * Same effect on visibility as setPositiveBtn, so either one alone is enough to switch to the
     * two-button row.
     */
    public MyMeauInfoDialog setCancelBtn(String text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        layout_two.setVisibility(View.VISIBLE);
        tv_know.setVisibility(View.GONE);
        return this;
    }

    /**
     * Shows the single acknowledge button and hides the two-button row, undoing any earlier
     * setPositiveBtn or setCancelBtn visibility change while leaving their listeners attached.
     */
    public MyMeauInfoDialog setKnowBtn(String text, View.OnClickListener listener) {
        tv_know.setText(text);
        tv_know.setOnClickListener(listener);
        tv_know.setVisibility(View.VISIBLE);
        layout_two.setVisibility(View.GONE);
        return this;
    }

    /**
     * The resource id is applied as the image's background, not its source drawable.
     */
    public MyMeauInfoDialog setImageTitle(int id) {
        iv_titel.setBackgroundResource(id);
        return this;
    }

    /**
     * Making the row visible here means callers that never call this keep whatever visibility the
     * layout declares.
     */
    public MyMeauInfoDialog setOnlineDay(String day) {
        layout_online.setVisibility(View.VISIBLE);
        tv_online_day.setText(day);
        return this;
    }

}
