/*
 * Tip dialog whose icon and text depend on type. A toggle lets the user choose whether the choice
 * is stored in shared preferences under a per-type key. show fills the content for types 2, 5 and
 * 6, opens the window at the top and dims the activity to 0.3 alpha. Tapping tv_tiss with the
 * default handler writes "1" or "0" for the current type and dismisses the dialog, and onDismiss
 * restores full alpha.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;

public class TisPopupWindow extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    private static final String TAG = "TisPopupWindow";

    private View view;

    private Context context;

    private Activity activity;

    private TextView tv_tiss;

    private ToggleButton know;

    /**
     * type selects both the tip content in show and the preference key written in onClick. Only
     * values 1 to 6 write a key.
     */
    private int type;

    /**
     * When non-null, this listener replaces the built-in tv_tiss handler, so the preference write
     * and dismiss in onClick do not run for that view.
     */
    private View.OnClickListener onclickListener;

    private ImageView iv_tis;

    private TextView tv_tis;

    public TisPopupWindow(View view, int width, int height, boolean b, Context context,
                          Activity activity, int type, View.OnClickListener onclickListener) {
        super(view, width, height, b);
        this.view = view;
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.onclickListener = onclickListener;
        init();
    }

    /**
     * show
     */
    public void show(View layout) {
        // Types 1, 3 and 4, and any other value, keep whatever icon and text the layout already
        // has.
        if(type == 2){
            iv_tis.setBackgroundResource(R.mipmap.icon_modle_tis);
            tv_tis.setText("从模板中勾选相应科目作为任务内容\nPC客户端可对模板进行“增删改”操作");
        }else if(type == 5){
            iv_tis.setBackgroundResource(R.mipmap.icon_tanhao);
            tv_tis.setText("点击最后一级菜单，\n即可进行拍照或上传附件");
        }else if(type == 6){
            iv_tis.setBackgroundResource(R.mipmap.icon_right_corner);
            tv_tis.setText("点击右上角，\n可上传附件或编辑文件");
        }
        this.showAtLocation(layout, Gravity.TOP, 0, 0);
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    /**
     * init
     */
    private void init() {
        Log.d(TAG," init()");
        tv_tiss = (TextView) view.findViewById(R.id.tv_tiss);
        know = (ToggleButton) view.findViewById(R.id.know);
        iv_tis = (ImageView) view.findViewById(R.id.iv_tis);
        tv_tis = (TextView) view.findViewById(R.id.tv_tis);

        if(onclickListener == null){
            tv_tiss.setOnClickListener(this);
        }else{
            tv_tiss.setOnClickListener(onclickListener);
        }
        // Tapping anywhere on the toggle row flips the toggle through onClick, not only the toggle
        // itself.
        view.findViewById(R.id.toggle_layout).setOnClickListener(this);
        setOnDismissListener(this);

        // The dialog ignores outside touches and takes focus, so it closes only through tv_tiss or
        // back.
        setOutsideTouchable(false);
        setFocusable(true);

        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG," onClick()");
        switch (view.getId()) {
            case R.id.toggle_layout:
                // The row click flips the checked state by hand, so each tap alternates between
                // checked and unchecked.
                know.setChecked(!know.isChecked());
                break;
            case R.id.tv_tiss:
                // A checked toggle writes "1" and an unchecked one writes "0". For example, type 4
                // with the toggle checked stores account_manager_tis = "1". A later showing left
                // unchecked writes "0" and clears it.
                if (know.isChecked()) {
                    if(type == 2){
                        SharedPreferenceUtil.setSharedPreference(context,"guster_tis","1");
                    }else if(type ==1 ){
                        SharedPreferenceUtil.setSharedPreference(context,"guster_detail_tis","1");
                    }else if(type == 3){
                        SharedPreferenceUtil.setSharedPreference(context,"main_tis","1");
                    }else if(type == 4){
                        SharedPreferenceUtil.setSharedPreference(context,"account_manager_tis","1");
                    }else if(type == 5){
                        SharedPreferenceUtil.setSharedPreference(context,"finish_pick_tis","1");
                    }else if(type == 6){
                        SharedPreferenceUtil.setSharedPreference(context,"show_picture_tis","1");
                    }
                } else {
                    if(type == 2){
                        SharedPreferenceUtil.setSharedPreference(context,"guster_tis","0");
                    }else if(type ==1 ){
                        SharedPreferenceUtil.setSharedPreference(context,"guster_detail_tis","0");
                    }else if(type == 3){
                        SharedPreferenceUtil.setSharedPreference(context,"main_tis","0");
                    }else if(type == 4){
                        SharedPreferenceUtil.setSharedPreference(context,"account_manager_tis","0");
                    }else if(type == 5){
                        SharedPreferenceUtil.setSharedPreference(context,"finish_pick_tis","0");
                    }else if(type == 6){
                        SharedPreferenceUtil.setSharedPreference(context,"show_picture_tis","0");
                    }
                }
                // Dismissing here triggers onDismiss, which undoes the dimming done in show.
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss() {
        Utils.setBackgroundAlpha(1f, activity);
    }
}
