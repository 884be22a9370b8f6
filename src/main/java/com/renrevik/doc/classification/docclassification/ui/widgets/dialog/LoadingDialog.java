/*
 * Shows a loading dialog whose style and layout are passed by the caller, with a status text that
 * starts as a loading message and can be changed through setText. The given layout must hold a
 * TextView with id tv and a RelativeLayout with id LinearLayout that has a background, because the
 * constructor looks both up and uses them at once.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

/**
 * 自定义加载对话框
 */
public class LoadingDialog extends Dialog {
    private int layoutId;
    private Context context;
    private TextView tv;

    public LoadingDialog(Context context, int stytle, int layoutId) {
        super(context, stytle);
        this.context = context;
        this.layoutId = layoutId;
        setContentView(this.layoutId);

        tv = (TextView) this.findViewById(R.id.tv);
        tv.setText("正在加载...");
        RelativeLayout linearlayout = (RelativeLayout) this.findViewById(R.id.LinearLayout);
        // 210 of 255 leaves the background slightly translucent.
        linearlayout.getBackground().setAlpha(210);//0~255透明度值
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back and menu take no action here and fall through to the default handling below; the
        // home key instead starts the home screen through the stored context.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) { // 点击了返回键或菜单键
        } else if (keyCode == KeyEvent.KEYCODE_HOME) { // 点击了Home键
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Safe to call any time after construction, since tv is bound in the constructor.
     */
    public void setText(String text) {
        tv.setText(text);
    }
}
