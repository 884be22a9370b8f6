/*
 * Shows a message popup at the top of a root view with optional confirm and cancel buttons,
 * dimming the activity until it is dismissed. Callers chain setText, setPositiveBtn and
 * setNegativeBtn to fill the text and attach handlers. The public line view is there for callers
 * to change directly.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.Utils;

public class DialogPopupWindow extends PopupWindow implements
        PopupWindow.OnDismissListener {

	private static final String TAG = "DialogPopupWindow";
	private View view;
	public View  line;
	private Context context;
	private Activity activity;
	private RelativeLayout dialog_layout;
	private LinearLayout bottom_layout;
	private TextView text;
	private Button sure,cancel;

	public DialogPopupWindow(View view, int w, int h, boolean focus, Context context, Activity activity) {
		super(view, w, h, focus);
		this.view = view;
		this.context = context;
		this.activity = activity;
		init();
	}
	public void show(View rootView) {
		showAtLocation(rootView, Gravity.TOP, 0, 0);
		Utils.setBackgroundAlpha(0.3f,activity);
	}

	private void init() {
		dialog_layout = view.findViewById(R.id.dialog_layout);
		bottom_layout = view.findViewById(R.id.bottom_layout);
		text = view.findViewById(R.id.text);
		sure = view.findViewById(R.id.sure);
		cancel = view.findViewById(R.id.cancel);
		line = view.findViewById(R.id.line);
		setOnDismissListener(this);
		setOutsideTouchable(false);
		// Unlike the other popups this one is not focusable, so key events such as back go to the
		// activity window rather than to this popup.
		setFocusable(false);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popwin_anim_style);
	}

	public DialogPopupWindow setText(String txt){
		text.setText(txt);
		return this;
	}

	/**
	 * Each button setter sets the label and handler and makes the button visible, returning this
	 * for chaining.
	 */
	public DialogPopupWindow setPositiveBtn(String txt,View.OnClickListener listener){
		sure.setText(txt);
		sure.setOnClickListener(listener);
		sure.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogPopupWindow setNegativeBtn(String txt,View.OnClickListener listener){
		cancel.setText(txt);
		cancel.setOnClickListener(listener);
		cancel.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onDismiss() {
		// Undoes the 0.3 dimming applied in show whenever the popup closes.
		Utils.setBackgroundAlpha(1f,activity);
	}

}
