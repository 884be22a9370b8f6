/*
 * Shows a centered message dialog whose body comes from a layout resource, with a title, text, an
 * image, an optional online-day row, an extra content view and either a pair of buttons or one
 * single button. The constructor binds every view and sizes the window, so the chained setters
 * work at any time after construction. Each setter returns the same dialog so calls can be
 * chained. The button setters share one visibility switch, so whichever kind of button was set
 * last decides whether the two-button row or the single button is shown.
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

public class MyMessageInfoDialog extends Dialog implements DialogInterface.OnDismissListener {
    private View contentView;
    private TextView tv_know;
    private TextView title,tv_online_day;
    private TextView sure;
    private TextView cancel;
    private ImageView iv_titel;
    private TextView content;
    private Context mContext;
    private LinearLayout layout_two;
    private RelativeLayout layout_online;

    public MyMessageInfoDialog(Context context) {
        this(context, R.style.dialogInfo);
    }

    public MyMessageInfoDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }


    private void init() {
        // Inflated with no parent, so the root's own layout params are dropped and the
        // match-parent/wrap-content params are supplied to setContentView instead.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_my_messageinfo, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        // These lookups only find views after setContentView has run; moved above it, every field
        // would stay null and each setter would throw.
        title = (TextView) findViewById(R.id.title);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancle);
        content = (TextView) this.findViewById(R.id.content);
        tv_know= (TextView) this.findViewById(R.id.tv_know);
        iv_titel= (ImageView)this.findViewById(R.id.iv_titel);

        tv_online_day= (TextView)this.findViewById(R.id.tv_online_day);
        layout_two= (LinearLayout)this.findViewById(R.id.layout_two);
        layout_online= (RelativeLayout)this.findViewById(R.id.layout_online);

        // Example: a 1080 px wide screen with dp_100 resolving to 300 px gives a 780 px wide
        // dialog.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // A zero y offset together with CENTER gravity keeps the window exactly in the vertical
        // middle.
        lp.y = 0;// 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Takes the current display width in pixels and subtracts the dp_100 dimension, converted to
     * whole pixels, so the dialog keeps an equal margin on both sides.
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
     * init never registers this as the dismiss listener, so it only runs if a caller passes the
     * dialog to setOnDismissListener.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    /**
     * Overloads Dialog.setTitle with a String parameter, so String arguments resolve here and
     * write into the layout's title view rather than the window title.
     */
    public MyMessageInfoDialog setTitle(String t) {
        title.setText(t);
        return this;
    }

    public MyMessageInfoDialog setContent(String t) {
        content.setText(t);
        return this;
    }

    /**
     * Showing the two-button row and hiding the single button means a later setKnowBtn call will
     * hide this button again.
     */
    public MyMessageInfoDialog setPositiveBtn(String text, View.OnClickListener listener) {
        sure.setText(text);
        sure.setOnClickListener(listener);
        layout_two.setVisibility(View.VISIBLE);
        tv_know.setVisibility(View.GONE);
        return this;
    }

    public MyMessageInfoDialog setCancelBtn(String text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        layout_two.setVisibility(View.VISIBLE);
        tv_know.setVisibility(View.GONE);
        return this;
    }

    /**
     * Reverses the switch made by setPositiveBtn and setCancelBtn, so only the single button stays
     * visible.
     */
    public MyMessageInfoDialog setKnowBtn(String text, View.OnClickListener listener) {
        tv_know.setText(text);
        tv_know.setOnClickListener(listener);
        tv_know.setVisibility(View.VISIBLE);
        layout_two.setVisibility(View.GONE);
        return this;
    }

    /**
     * Sets the drawable as the view background, not as its image source, so it is stretched to the
     * view's bounds.
     */
    public MyMessageInfoDialog setImageTitle(int id) {
        iv_titel.setBackgroundResource(id);
        return this;
    }

    /**
     * Only makes the online row visible; nothing in this class hides it again once it has been
     * shown.
     */
    public MyMessageInfoDialog setOnlineDay(String day) {
        layout_online.setVisibility(View.VISIBLE);
        tv_online_day.setText(day);
        return this;
    }

    /**
     * content2 is looked up on every call instead of being cached in a field.
     */
    public MyMessageInfoDialog setContent2(boolean isShow) {
        if (isShow){
            findViewById(R.id.content2).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.content2).setVisibility(View.GONE);
        }

        return this;
    }

}
