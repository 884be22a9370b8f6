/*
 * Changes the account password after checking the three inputs locally, then refreshes the cached
 * account record from the server's reply. The save button requires all three fields, compares the
 * old password with the copy held in DocApplication.accountInfo, and checks that the two new
 * entries match and differ from the old one. Only then are the id and new password sent. On
 * success the returned account JSON replaces DocApplication.accountInfo and is saved to shared
 * preferences, so the next local old-password check uses the new value.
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
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMotifyPasswordActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "MotifyPasswordActivity";
    private View contentView;
    private EditText ed_old, ed_new, ed_new_s;

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_modify_password, viewGroup);
        ed_old = (EditText) contentView.findViewById(R.id.ed_old);
        ed_new = (EditText) contentView.findViewById(R.id.ed_new);
        ed_new_s = (EditText) contentView.findViewById(R.id.ed_new_s);
        contentView.findViewById(R.id.tv_save).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_modify_password));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                String old = ed_old.getText().toString();
                String newS = ed_new.getText().toString();
                String newS_again = ed_new_s.getText().toString();
                // If any field is empty, all checks are skipped and the incomplete-form toast is
                // shown instead.
                if (!StringUtils.isEmpty(old) && !StringUtils.isEmpty(newS) && !StringUtils.isEmpty(newS_again)) {
                    // The old password is checked only against the locally cached account, not by
                    // the server.
                    if (!old.equals(DocApplication.accountInfo.getPassword())) {
                        Toast.makeText(this, "旧密码错误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, new "abc1" with confirm "abc2" stops here, while "abc1" in both
                    // continues.
                    if (!newS.equals(newS_again)) {
                        Toast.makeText(this, "两次输入的密码不一样！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only when both new entries are equal, so old, new and confirm all
                    // set to "abc1" are rejected here.
                    if (newS.equals(old) || newS_again.equals(old)) {
                        Toast.makeText(this, "新密码与旧密码相同！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                            if (isSuccess) {
                                Toast.makeText(AccountMotifyPasswordActivity.this, "修改成功！", Toast
                                        .LENGTH_SHORT).show();
                                try {
                                    // resultObj must hold the full account as JSON. A missing key
                                    // throws JSONException, which is only printed and leaves the
                                    // old cache in place, although the success toast has already
                                    // been shown.
                                    String jsonString = jsonObject.getString("resultObj");
                                    AccountInfo accountInfo = GSonUtil.createGSon().fromJson
                                            (jsonString, AccountInfo.class);
                                    DocApplication.accountInfo = accountInfo;
                                    // Storing the same string under AccountInfo.localStorageKey
                                    // keeps the saved account in step with the in-memory one.
                                    SharedPreferenceUtil.setSharedPreference
                                            (AccountMotifyPasswordActivity.this, AccountInfo.localStorageKey, jsonString);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(DocApplication.accountInfo.getId()));
                    // The confirmation value is sent; after the checks above it equals newS.
                    params.put("password", newS_again);
                    volleyUtil.getFromServiceByString(params, "https://server.example/archive/user/modifyAdminInfo.do",
                            "正在提交...", this, true, true);
                } else {
                    Toast.makeText(this, "资料还没填写完毕，请补充完成！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Passed to VolleyUtil alongside the inner callback; it only logs and does not touch the
     * cached account.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
