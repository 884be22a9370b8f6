/*
 * Title bar that inflates layout_titlebar into itself, keeps references to its back, title, right
 * text and right image views, and offers setters that show or hide them. Text setters hide a view
 * for a null or empty string and show it otherwise. Click setters take a listener and make their
 * target visible. The back area falls back to this class's own onClick, which finishes the hosting
 * Activity, so the bar's context must be an Activity when that default is used.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

/**
 * @description 标题栏 成员变量封装

 */

public class TitleBar extends LinearLayout implements View.OnClickListener {


    public RelativeLayout getBackImgLayout() {
        return backImgLayout;
    }

    private TextView masterTitle, titleRight;
    private ImageView backImg, rightImg;
    private RelativeLayout backImgLayout;
    private RelativeLayout rightImgLayout;
    private TextView title_iv_right;

    private Context mContext;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this bar as root attaches the layout's children directly to it, so init
        // finds them through the returned view.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_titlebar, this);
        init(contentView);
    }

    /**
     * 查找资源id
     *
     * @param contentView 前面inflate过来的view
     */
    private void init(View contentView) {
        backImg = (ImageView) contentView.findViewById(R.id.title_back);
        masterTitle = (TextView) contentView.findViewById(R.id.title);
        rightImg = (ImageView) contentView.findViewById(R.id.title_rightimg);
        titleRight = (TextView) contentView.findViewById(R.id.title_right);
        backImgLayout = (RelativeLayout) contentView.findViewById(R.id.title_back_layout);
        rightImgLayout = (RelativeLayout) contentView.findViewById(R.id.title_rightimg_layout);
        title_iv_right = (TextView) contentView.findViewById(R.id.title_iv_right);
        // Installs the default back handler right after the views are found.
        setOnLeftTitleClicked(null);
    }

    /**
     * masterTitle
     *
     * @param masterTitleStr 设置titlebar的titlebar中心文本
     */
    public void setMasterTitle(String masterTitleStr) {
        // Null and empty strings both hide the title instead of showing blank text.
        if (TextUtils.isEmpty(masterTitleStr)) {
            masterTitle.setVisibility(GONE);
        } else {
            masterTitle.setVisibility(VISIBLE);
            masterTitle.setText(masterTitleStr);
        }
    }

    public RelativeLayout getRightImgLayout() {
        return rightImgLayout;
    }

    //设置右侧文字
    public void setRightTitle(String titleRightStr) {
        if (TextUtils.isEmpty(titleRightStr)) {
            titleRight.setVisibility(GONE);
        } else {
            titleRight.setVisibility(VISIBLE);
            titleRight.setText(titleRightStr);
        }
    }

    public ImageView getBackImg() {
        return backImg;
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    /**
     * A null listener restores the default finish handler and leaves visibility unchanged; a real
     * listener also makes the back area visible.
     */
    public void setOnLeftTitleClicked(OnClickListener listener) {
        if (backImgLayout != null) {
            //未设置监听时，触发默认操作
            if (listener == null) {
                backImgLayout.setOnClickListener(this);
            } else {
                backImgLayout.setVisibility(VISIBLE);
                backImgLayout.setOnClickListener(listener);
            }
        }
    }

    public void setOnRightTitleClicked(OnClickListener listener) {
        // A null listener is ignored, leaving visibility and any earlier listener as they were.
        if (titleRight != null && listener != null) {
            titleRight.setVisibility(VISIBLE);
            titleRight.setOnClickListener(listener);
        }
    }

    public void setOnRightImgClicked(OnClickListener listener, boolean isShowText) {
        if (rightImgLayout != null && listener != null) {
            rightImgLayout.setVisibility(VISIBLE);
            rightImgLayout.setOnClickListener(listener);
            // isShowText can only show the text beside the image; false leaves its current
            // visibility alone.
            if (isShowText) {
                title_iv_right.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The cast throws ClassCastException if the bar was built with a context that is not an
     * Activity.
     */
    @Override
    public void onClick(View v) {
        ((Activity) mContext).finish();
    }

}
