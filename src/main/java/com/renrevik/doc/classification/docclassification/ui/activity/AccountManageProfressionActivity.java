/*
 * Shows the signed-in account's company name, edition and remaining time, all read from the
 * in-memory DocApplication.accountInfo, and asks the server for the sub-account count when the
 * view is built. createContentView inflates the layout, fills the labels from accountInfo and then
 * calls getMemberTopNum, whose own callback writes the count into its label. Three rows open other
 * screens: profile editing, the upgrade product list, and sub-account management, which only
 * account type 1 can open. The activity's own NetWorkCallback methods only log, and the activity
 * is passed to VolleyUtil alongside the inner callback.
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
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManageProfressionActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = AccountManageProfressionActivity.class.getSimpleName();
    private View contentView;
    /**
     * Filled once in createContentView; tv_account_member_num is overwritten later from the
     * network reply, so it keeps its layout default until that request succeeds.
     */
    private TextView tv_company_name, tv_account_type, tv_account_time, tv_account_member_num;

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_account_manager_profression, viewGroup);

        tv_company_name = (TextView) contentView.findViewById(R.id.tv_company_name);
        tv_account_type = (TextView) contentView.findViewById(R.id.tv_account_type);
        tv_account_time = (TextView) contentView.findViewById(R.id.tv_account_time);
        tv_account_member_num = (TextView) contentView.findViewById(R.id.tv_account_member_num);

        contentView.findViewById(R.id.layout_modify_data).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_update).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_manage).setOnClickListener(this);

        tv_company_name.setText(DocApplication.accountInfo.getAccountFullName());
        // getFreeType picks the edition label; values other than 0, 1 and 2 leave both the type
        // and time labels at their layout defaults.
        int userType = DocApplication.accountInfo.getFreeType();
        String duteDate = DocApplication.accountInfo.getDueDate();
        if (userType == 0) {//普通版
            tv_account_type.setText("普通版");
            tv_account_time.setText("长期");
        } else if (userType == 1) {//个人专业
            tv_account_type.setText("个人专业版");
            if (!StringUtils.isEmpty(duteDate)) {
                // Remaining time is whatever Utils.getDaySub returns for the current time and the
                // due date, shown with a days suffix; with no due date the label keeps its layout
                // text.
                tv_account_time.setText(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(), duteDate)) + "天");
            }
        } else if (userType == 2) {//团队专业版
            tv_account_type.setText("团队专业版");
            if (!StringUtils.isEmpty(duteDate)) {
                tv_account_time.setText(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(), duteDate)) + "天");
            }
        }
        // Called after the labels are set, so the count arrives asynchronously and replaces only
        // the member label.
        getMemberTopNum();
        return contentView;
    }


    /**
     * Requests the sub-account count for accountInfo's id. The inner callback handles the result,
     * and this activity is also passed as a callback whose onResponse only logs.
     */
    private void getMemberTopNum() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        // resultObj is read as a string; a missing key throws JSONException, which
                        // is only printed, and an empty value leaves the label unchanged.
                        String num = jsonObject.getString("resultObj");
                        if (!StringUtils.isEmpty(num)) {
                            tv_account_member_num.setText(num);
                        }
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
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        volleyUtil.getFromServiceByString(params, "http://server.example/archive/getConfig/getSubAccountCount.do", "正在加载...", this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The right-hand title image is hidden because this screen has no right-side action.
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_manage_prof));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layout_modify_data:
                intent = new Intent(this, AccountModifyDataActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_account_update:
                intent = new Intent(this, AccountUpdateProductListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_account_manage:
                // getAccountType is parsed as an integer; only 1 opens sub-account management, and
                // any other value shows a no-admin-permission toast.
                if (Integer.valueOf(DocApplication.accountInfo.getAccountType()) == 1) {
                    intent = new Intent(this, AccountManageActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "你没有管理员权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Passed to VolleyUtil as a second listener; it only logs the parsed JSON and does no UI work.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
