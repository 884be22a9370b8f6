/*
 * Popup menu of five text actions, shown near the bottom-right corner of the anchor's window. init
 * looks up the five views from the content view. setClickListener attaches one shared listener to
 * all five and returns this for chaining, so it must be called before a click can do anything. The
 * window is not focusable, closes on an outside touch and does not dim the activity.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class ShowMorePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private static final String TAG = "ShowPicturePopupWindow";

    private View view;

    private Context context;

    private Activity activity;

    private TextView tv_pdf;

    private TextView tv_encode;

    private TextView tv_ocr;

    private TextView tv_share;

    private TextView append_dix;

    public View line;

    /**
     * b is passed on as the PopupWindow focusable flag. init then overrides it with
     * setFocusable(false).
     */
    public ShowMorePopupWindow(View view, int width, int height, boolean b, Context context,
                               Activity activity) {
        super(view, width, height, b);
        this.view = view;
        this.context = context;
        this.activity = activity;
        init();
    }

    public void show(View layout) {
        // The offsets move the window 40 px in from the right edge and 150 px up from the bottom
        // edge.
        this.showAtLocation(layout, Gravity.BOTTOM | Gravity.RIGHT, 40, 150);
    }

    /**
     * init
     */
    private void init() {
        tv_pdf = (TextView) view.findViewById(R.id.tv_pdf);
        tv_encode = (TextView) view.findViewById(R.id.tv_encode);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_ocr = (TextView) view.findViewById(R.id.tv_ocr);
        append_dix = (TextView) view.findViewById(R.id.append_dix);

        setOnDismissListener(this);

        // Outside touches dismiss the menu. Because the window is not focusable, the activity
        // keeps key input.
        setOutsideTouchable(true);
        setFocusable(false);

        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * A single listener serves all five items, so it has to tell them apart by view id.
     */
    public ShowMorePopupWindow setClickListener(View.OnClickListener listener) {
        tv_pdf.setOnClickListener(listener);
        tv_encode.setOnClickListener(listener);
        tv_ocr.setOnClickListener(listener);
        tv_share.setOnClickListener(listener);
        append_dix.setOnClickListener(listener);
        return this;
    }

    @Override
    public void onDismiss() {

    }

    public void backPressed() {

    }
}
