/*
 * Shows a popup holding save and rename entries, anchored to the bottom-right of a root view. The
 * constructor hands the content view to PopupWindow and looks up both entries in it. After that,
 * setOnclickListener can give both entries one shared handler.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class BottomPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private static final String TAG = "BottomPopupWindow";
    private View view;
    private Context context;
    private Activity activity;
    private TextView save, rename;

    public BottomPopupWindow(View view, int w, int h, boolean focus, Context context, Activity activity) {
        super(view, w, h, focus);
        this.view = view;
        this.context = context;
        this.activity = activity;
        init();
    }

    public void show(View rootView) {
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.RIGHT, -100, -100);
    }

    private void init() {
        Log.d(TAG, " init()");
        save = view.findViewById(R.id.save_layout);
        rename = view.findViewById(R.id.rename_layout);
        setOnDismissListener(this);
        setOutsideTouchable(false);
        setFocusable(true);
        // A non-null background lets the popup handle the back key and touches on older platform
        // versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Both entries share one listener, so the handler has to tell them apart by view id; it
     * returns this for chaining.
     */
    public BottomPopupWindow setOnclickListener(View.OnClickListener listener) {
        save.setOnClickListener(listener);
        rename.setOnClickListener(listener);
        return this;
    }

    @Override
    public void onDismiss() {

    }
}
