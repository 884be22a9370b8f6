/*
 * Shows the payment-success screen, with an invitation-code field and a confirm button. Confirming
 * only checks that the field is not empty, then shows a notice that the feature is not open yet.
 * The screen sends no request, and its network callbacks only log or do nothing.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import org.json.JSONObject;

/**
 * 缴费成功界面
 */
public class AccountPaySuccessActivity extends BaseActivity implements View.OnClickListener,
        VolleyUtil.NetWorkCallback {
    private static final String TAG = AccountPaySuccessActivity.class.getSimpleName();
    private View contentView;
    /**
     * Holds the invitation code the user types; it is read only when the confirm button is
     * clicked.
     */
    private EditText edit;

    @Override
    protected View createContentView(ViewGroup parent) {
        //软键盘弹出时调整布局大小
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_account_pay_success, parent);
        edit= (EditText) contentView.findViewById(R.id.edit);
        // Only the confirm button gets a listener, so onClick handles just that id.
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_pay_success));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                // An empty code stops here with a prompt; any other text falls through to the
                // not-yet-open notice.
                if(StringUtils.isEmpty(edit.getText().toString())){
                    Toast.makeText(this,"邀请码为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, "该功能还没开放！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean flag, String message) {
        // Only logs the reply.
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
