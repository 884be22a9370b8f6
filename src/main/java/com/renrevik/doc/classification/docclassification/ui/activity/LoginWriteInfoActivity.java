/*
 * Collects company details and a password to register an account for a phone number passed in the
 * launching intent, or registers with the phone number alone when the user skips. Both paths post
 * to the register endpoint through one VolleyUtil whose replies come back to this activity's
 * onResponse. A full registration then opens LoginActivity. A skipped registration, where both
 * password fields are empty, shows a popup instead. From the popup's click, the activity logs in
 * directly with the phone number, stores the returned account, and then moves on to either the
 * main screen or data initialisation.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Build;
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
import com.renrevik.doc.classification.docclassification.callback.OnGreenDaoSuccess;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.TisPopupWindow;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.GreenDaoTaskUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWriteInfoActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "LoginWriteInfoActivity";
    /**
     * Inputs for the full company name, the short name, an optional invite code, and the password
     * with its confirmation.
     */
    private EditText company_edit;
    private EditText company_simple_edit;
    private EditText invite_edit;
    /**
     * Shared by both register requests; its callback is this activity, so every reply to it is
     * handled by onResponse below.
     */
    private VolleyUtil volleyUtil;
    private EditText num_edit;
    private EditText verify_edit;
    /**
     * Built once in createContentView and shown only after a registration that had empty password
     * fields.
     */
    private TisPopupWindow tisPopupWindow;
    /**
     * Kept so the popup can be shown against the inflated layout after a network reply.
     */
    private View contentView;

    @Override
    protected View createContentView(ViewGroup contentRoot) {
        // Pan mode moves the window up rather than resizing it, so the focused field stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_write_info_login, contentRoot);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.skip).setOnClickListener(this);
        num_edit = (EditText) contentView.findViewById(R.id.num_edit);
        verify_edit = (EditText) contentView.findViewById(R.id.verify_edit);
        company_edit = (EditText) contentView.findViewById(R.id.company_edit);
        company_simple_edit = (EditText) contentView.findViewById(R.id.company_simple_edit);
        invite_edit = (EditText) contentView.findViewById(R.id.invite_edit);
        volleyUtil = new VolleyUtil(this, this);
        // The popup is given this activity in its constructor, together with an inflated popup
        // layout that fills the screen.
        tisPopupWindow = new TisPopupWindow(LayoutInflater.from(this).inflate(R.layout.popupwindow_tis_password, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this, 7, this);

        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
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
                String name = company_edit.getText().toString();
                String companySimple = company_simple_edit.getText().toString();
                // Assumes the intent was started with extras; if there were none, getExtras()
                // returns null and this call throws.
                String phone = getIntent().getExtras().getString("phone");
                String password = num_edit.getText().toString();
                String passwordSure = verify_edit.getText().toString();

                // Every field except the invite code must be non-empty; the phone number comes
                // from the intent, not from the form.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(companySimple) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordSure)) {
                    Toast.makeText(this, "资料没有填完整，请完善！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The short name must have 2 to 6 characters inclusive, so "AB" passes and a
                // 7-character name is rejected.
                if( companySimple.length()>=2 && companySimple.length()<=6){
                    ;
                } else {
                    Toast.makeText(this, "企业简称长度不符合！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password.equals(passwordSure)) {
                    Toast.makeText(this, "二次确认密码有误，请检查！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The request is refused when Utils.isLegal returns true for either the full
                    // name or the short name.
                    if (Utils.isLegal(name) || Utils.isLegal(companySimple)) {
                        Toast.makeText(this, "企业名称或简称含有非法字符！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("accountFullName", name);
                    // The short name is sent as the account name, and the confirmed password is
                    // sent as the password.
                    map.put("account", companySimple);
                    map.put("userPhone", phone);
                    map.put("password", passwordSure);
                    // The invite code is sent even when it is empty, since it is not validated
                    // above.
                    map.put("invitedCode", invite_edit.getText().toString());
                    map.put("accountType", "1");
                    map.put("deviceId", Build.SERIAL);
                    volleyUtil.getFromServiceByString(map, "https://archive-server.example/archive/user/register.do", "正在注册...", this, true, true);

                }
                break;
            // Skip sends only the phone number, account type and device id. The password fields
            // stay empty, which onResponse later uses to tell this path apart.
            case R.id.skip:
                String phone1 = getIntent().getExtras().getString("phone");
                Map<String, String> map = new HashMap<>();
                map.put("userPhone", phone1);
                map.put("accountType", "1");
                map.put("deviceId", Build.SERIAL);
                volleyUtil.getFromServiceByString(map, "http://archive-server.example/archive/user/register.do", "正在注册...", this, true, true);
                break;
            // Closes the popup if it is open and then logs in with the intent's phone number.
            // Without that number, a toast is shown and nothing is sent.
            case R.id.tv_tiss:
                if (tisPopupWindow != null && tisPopupWindow.isShowing()) {
                    tisPopupWindow.dismiss();
                }
                String phone_two = getIntent().getExtras().getString("phone");
                if (StringUtils.isEmpty(phone_two)) {
                    Toast.makeText(this, "手机号码获取失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(phone_two);
                break;
            default:
                break;
        }

    }


    /**
     * Uses its own VolleyUtil with an inline callback, so the login reply is handled here and
     * never reaches the activity's registration onResponse.
     */
    private void login(String phone) {

        VolleyUtil volleyUtil_two = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        // Throws JSONException when the reply has no resultObj; the catch below
                        // only prints it, and the user stays on this screen.
                        String jsonString = jsonObject.getString("resultObj");
                        Log.d(TAG, "jsonString =" + jsonString);

                        AccountInfo accountInfo = GSonUtil.createGSon().fromJson(jsonString, AccountInfo.class);
                        // The parsed account is stored in a static application field so other
                        // screens can read it.
                        DocApplication.accountInfo = accountInfo;
                        Log.d(TAG, "accountInfo =" + accountInfo);
                        // An empty account type defaults to "0" before the account is saved.
                        if (StringUtils.isEmpty(DocApplication.accountInfo.getAccountType())) {
                            DocApplication.accountInfo.setAccountType("0");
                        }
                        // The account is saved as JSON under AccountInfo.localStorageKey, so it
                        // can be read back after a restart.
                        SharedPreferenceUtil.setSharedPreference(LoginWriteInfoActivity.this, AccountInfo.localStorageKey, GSonUtil.createGSon().toJson(DocApplication.accountInfo));
                        GreenDaoTaskUtil greenDaoTaskUtil = new GreenDaoTaskUtil(new OnGreenDaoSuccess() {
                            @Override
                            public void isSuccess(boolean isSuccess) {
                                // A successful database task leads to the main screen, and a
                                // failed one leads to InitDataActivity. Either way this activity
                                // finishes, so back does not return here.
                                if (isSuccess) {
                                    Intent intent = new Intent(LoginWriteInfoActivity.this, Main_New_Activity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(LoginWriteInfoActivity.this, InitDataActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, LoginWriteInfoActivity.this);
                        greenDaoTaskUtil.execute(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Login errors are ignored here, so a failed login leaves the user on this screen with
            // no message.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("account", phone);
        map.put("password", "123456");
        map.put("clientType", "1");
        map.put("deviceId", Build.SERIAL);
        volleyUtil_two.getFromServiceByString(map, "https://archive-server.example/archive/user/loginByPassword", "正在登录...", this, true, true);
    }


    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "onResponse");
        Log.d(TAG, "jsonObject =" + jsonObject);
        Log.d(TAG, "isSuccess =" + isSuccess);
        Log.d(TAG, "json =" + json);

        // A failed registration does nothing beyond the logging above.
        if (isSuccess) {
            if (isSuccess) {
                Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();
                // Empty password fields mark a skipped registration: it shows the popup, while a
                // full one goes to LoginActivity and finishes.
                if (StringUtils.isEmpty(verify_edit.getText().toString()) || StringUtils.isEmpty(num_edit.getText().toString())) {

                    tisPopupWindow.show(contentView);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

        }
    }

    /**
     * Registration network errors are only logged, and no message is shown to the user.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.d(TAG, "onErrorResponse");

    }
}
