/*
 * Shows a screen titled as a decode result, inflating the account-balance layout under a title bar
 * with its right icon hidden. Its only button shows a toast that the feature is not open yet.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrevik.doc.classification.docclassification.R;

public class DecodeResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DecodeResultActivity.class.getSimpleName();
    private View contentView;

    @Override
    protected View createContentView(ViewGroup container) {
        // Pan mode shifts the window to keep a focused field visible above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_balance, container);
        contentView.findViewById(R.id.tv_give).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The right image is hidden before the bar is made visible, so it never appears on this
        // screen.
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("解密结果");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_give:
                Toast.makeText(this, "该功能还未开放！", Toast.LENGTH_SHORT).show();
                break;
        }

    }

}
