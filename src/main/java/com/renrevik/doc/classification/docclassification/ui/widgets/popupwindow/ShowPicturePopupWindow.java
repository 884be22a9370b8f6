/*
 * Two-item popup with edit and append entries, shown near the top-right corner of the anchor's
 * window. Each item gets its own listener through a setter that returns this, so calls can be
 * chained. The window closes on an outside touch, takes no focus and does not dim the activity.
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

public class ShowPicturePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private static final String TAG = "ShowPicturePopupWindow";

	private View view;

	private Context context;

	private Activity activity;

	private TextView edit;

	private TextView append_dix;

	public View line;

	public ShowPicturePopupWindow(View view, int width, int height, boolean b, Context context,
			Activity activity) {
		super(view, width, height, b);
		this.view = view;
		this.context = context;
		this.activity = activity;
		init();
	}

	public void show(View layout) {
		// The offsets move the window 40 px in from the right edge and 150 px down from the top
		// edge.
		this.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT, 40, 150);
	}

	/**
	 * init
	 */
	private void init() {
		edit = (TextView) view.findViewById(R.id.edit);
		append_dix = (TextView) view.findViewById(R.id.append_dix);

		setOnDismissListener(this);

		// An outside touch closes the menu. Without focus, back presses go to the activity.
		setOutsideTouchable(true);
		setFocusable(false);

		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popwin_anim_style);
	}

	/**
	 * Both setters return this, so setEditBtn(a).setAppendDixBtn(b).show(anchor) works in one
	 * chain.
	 */
	public ShowPicturePopupWindow setEditBtn(View.OnClickListener listener) {
		edit.setOnClickListener(listener);
		return this;
	}
	
	public ShowPicturePopupWindow setAppendDixBtn(View.OnClickListener listener) {
		append_dix.setOnClickListener(listener);
		return this;
	}

	@Override
	public void onDismiss() {

	}

	public void backPressed() {

	}
}
