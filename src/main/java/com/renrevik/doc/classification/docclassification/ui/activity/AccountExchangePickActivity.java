/*
 * Lets the current user hand admin rights to another user identified by phone number. Pressing
 * save checks that the entered number is non-empty and exactly 11 characters long, then asks for
 * confirmation in a dialog. On confirm, exChangeFromService sends the current user id and the
 * phone to the server. A successful reply sets RESULT_OK and finishes, so the launching screen can
 * react through its activity-result callback.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转换账号页面
 */
public class AccountExchangePickActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AccountExchangePickActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_save;
    private EditText edit;

    @Override
    protected View createContentView(ViewGroup container) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_account_exchange_manger, container);
        tv_save = (TextView) contentView.findViewById(R.id.tv_save);
        edit = (EditText) contentView.findViewById(R.id.edit);
        tv_save.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        /**
         * 设置标题栏
         */
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);

        getTitleBar().setMasterTitle("转换账号");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:

                // Declared final so the confirm listener below can capture it.
                final String phone = edit.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    Toast.makeText(this, "手机号码为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the length is checked, so any 11 characters pass here, whatever they
                    // are.
                    if (phone.length() != 11) {
                        Toast.makeText(this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
                    } else {
                        final NewCommonDialog newCommonDialog = new NewCommonDialog(this);
                        newCommonDialog.setTitle("转换账号")
                                .setContent("确定要把管理权限转换给用戶" + phone + "吗？")
                                .setPositiveBtn("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends the request, then closes the dialog; the dialog
                                        // reference is final so its own button listeners can
                                        // dismiss it.
                                        exChangeFromService(phone);
                                        newCommonDialog.dismiss();
                                    }
                                })
                                .setCancelBtn("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        newCommonDialog.dismiss();
                                    }
                                }).show();
                    }

                }
                break;

        }
    }

    /**
     * Posts fromUserId from DocApplication.accountInfo with the target phone; an unsuccessful
     * reply leaves the screen open.
     */
    private void exChangeFromService(String phone) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonResponse, boolean success, String errorString) {
                if (success) {
                    // The result intent carries no extras, so the caller learns only that the
                    // transfer succeeded.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        Map<String, String> parmas = new HashMap<>();
        parmas.put("fromUserId", String.valueOf(DocApplication.accountInfo.getId()));
        parmas.put("userPhone", phone);

        volleyUtil.getFromServiceByString(parmas, "http://docserver.example/archive/user/updateAdminToOne.do", "正在处理...",
                AccountExchangePickActivity.this, true, true);
    }
}
