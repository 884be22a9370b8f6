/*
 * Shows the logged-in account's phone, full name, login name and role, read from
 * DocApplication.accountInfo, and opens either account management or password change. The role
 * label comes from accountType: exactly "1" shows administrator, and anything else, including an
 * empty value, shows sub-account. A similar test gates the management screen, and non-admins get a
 * toast instead. The screen sends no request, and its network callbacks only log or do nothing.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.widgets.myview.CircleNetworkImage;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import org.json.JSONObject;

/**
 * 账号安全设置界面
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener,
        VolleyUtil.NetWorkCallback {
    private static final String TAG = "AccountSafeActivity";
    private View contentView;
    private CircleNetworkImage image_user;
    private TextView tv_phone;
    private TextView tv_user;
    private TextView tv_name;
    private TextView tv_quanxian;

    @Override
    protected View createContentView(ViewGroup parent) {
        //软键盘弹出时调整布局大小
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_safe, parent);
        contentView.findViewById(R.id.layout_account_manage).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_motify_password).setOnClickListener(this);
        contentView.findViewById(R.id.tv_save).setOnClickListener(this);

        image_user = (CircleNetworkImage) contentView.findViewById(R.id.image_user);
        tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
        tv_user = (TextView) contentView.findViewById(R.id.tv_user);
        tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        tv_quanxian = (TextView) contentView.findViewById(R.id.tv_quanxian);
        // Values are read once, when the view is created, so edits made in other screens show only
        // after this screen is rebuilt.
        tv_phone.setText(DocApplication.accountInfo.getUserPhone());
        tv_user.setText(DocApplication.accountInfo.getAccountFullName());
        tv_name.setText(DocApplication.accountInfo.getAccount());
        String accountType = DocApplication.accountInfo.getAccountType();
        // The empty check runs before the comparison; only the exact string "1" is labelled
        // administrator, so "01" or " 1" show as sub-account.
        if (!StringUtils.isEmpty(accountType) && accountType.equals("1")) {
            tv_quanxian.setText("管理员账号");
        } else {
            tv_quanxian.setText("子账号");
        }
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_acount_safe));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_account_manage:
                //账号管理 只对管理员账号有效
                String accountType = DocApplication.accountInfo.getAccountType();
                // Here the type is parsed as an integer, so "01" also counts as admin; a value
                // that is not numeric makes Integer.valueOf throw NumberFormatException.
                if (!StringUtils.isEmpty(accountType) && Integer.valueOf(accountType) == 1) {
                    Intent managerIntent = new Intent(this, AccountManageActivity.class);
                    startActivity(managerIntent);
                } else {
                    Toast.makeText(this, "你没有管理员权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_account_motify_password:
                //跳转到密码修改界面
                Intent modifyIntent = new Intent(this, AccountMotifyPasswordActivity.class);
                startActivity(modifyIntent);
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
