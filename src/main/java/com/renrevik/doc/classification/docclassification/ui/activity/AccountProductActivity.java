/*
 * Shows the common plan and the professional plan, each filled from its own server config request,
 * and routes to the upgrade, renewal, invitation and exchange screens. createContentView picks
 * which panel is visible from the account's free type, then starts both requests. Each callback
 * parses "resultObj" with Gson, caches it as JSON in shared preferences under the bean's storage
 * key, and writes the counts, price and days into that plan's text views. The professional result
 * is also kept in a field, because the upgrade click needs its account count; until that request
 * succeeds, the click requests it again instead of opening payment.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.ProductDescribleNormalInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductDescribleProfressionInfo;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品说明界面
 */
public class AccountProductActivity extends BaseActivity implements View.OnClickListener,
        VolleyUtil.NetWorkCallback {
    private static final String TAG = "AccountProductActivity";
    /**
     * Values of the account's free type; the switch tests only NORMAL_USER, so PROFRESSION_USER,
     * NOT_MONEY_USER and any other value all take the default branch.
     */
    public static final int NORMAL_USER = 0;
    public static final int PROFRESSION_USER = 1;
    public static final int NOT_MONEY_USER=2;

    private View contentView;
    private RelativeLayout layout_normal;
    private LinearLayout layout_vip;

    /**
     * Text views of the common-plan panel, filled by refreshNormal.
     */
    private TextView tv_pc_account;
    private TextView tv_mobile_account;
    private TextView tv_task_num;
    private TextView tv_file_num;
    private TextView tv_money;
    private TextView tv_user_time;

    /**
     * Text views of the professional-plan panel, filled by refreshProfression.
     */
    private TextView tv_pc_account_p;
    private TextView tv_mobile_account_p;
    private TextView tv_task_num_p;
    private TextView tv_file_num_p;
    private TextView tv_money_p;
    private TextView tv_user_time_p;
    /**
     * Stays null until a professional config reply succeeds; onClick checks it before starting an
     * upgrade.
     */
    ProductDescribleProfressionInfo productDescribleProfressionInfo;

    private int userType;

    @Override
    protected View createContentView(ViewGroup parent) {
        //软键盘弹出时调整布局大小
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_product, parent);
        layout_normal = (RelativeLayout) contentView.findViewById(R.id.layout_normal);
        layout_vip = (LinearLayout) contentView.findViewById(R.id.layout_vip);
        //普通用户
        tv_pc_account = (TextView) contentView.findViewById(R.id.tv_pc_account);
        tv_mobile_account = (TextView) contentView.findViewById(R.id.tv_mobile_account);
        tv_task_num = (TextView) contentView.findViewById(R.id.tv_task_num);
        tv_file_num = (TextView) contentView.findViewById(R.id.tv_file_num);
        tv_money = (TextView) contentView.findViewById(R.id.tv_money);
        tv_user_time = (TextView) contentView.findViewById(R.id.tv_user_time);
        //专业用户
        tv_pc_account_p = (TextView) contentView.findViewById(R.id.tv_pc_account_p);
        tv_mobile_account_p = (TextView) contentView.findViewById(R.id.tv_mobile_account_p);
        tv_task_num_p = (TextView) contentView.findViewById(R.id.tv_task_num_p);
        tv_file_num_p = (TextView) contentView.findViewById(R.id.tv_file_num_p);
        tv_money_p = (TextView) contentView.findViewById(R.id.tv_money_p);
        tv_user_time_p = (TextView) contentView.findViewById(R.id.tv_user_time_p);
        layout_normal.setOnClickListener(this);
        contentView.findViewById(R.id.layout_invite).setOnClickListener(this);
        contentView.findViewById(R.id.tv_submit_monet).setOnClickListener(this);
        contentView.findViewById(R.id.tv_exchange_money).setOnClickListener(this);

        // Read once when the view is created, so a change of plan shows only after the screen is
        // rebuilt.
        userType = DocApplication.accountInfo.getFreeType();
        // A common user sees the common panel; every other type sees the VIP panel and its sync
        // icon.
        switch (userType) {
            case NORMAL_USER:
                //普通用户
                layout_normal.setVisibility(View.VISIBLE);
                break;
            default:
                contentView.findViewById(R.id.iv_sync_p).setVisibility(View.VISIBLE);
                layout_vip.setVisibility(View.VISIBLE);
                break;
        }
        // Both configs are fetched whatever the user type, so both panels are filled and both
        // cache keys are written, even though only one panel is visible.
        refreshNormal();
        refreshProfression();
        return contentView;
    }

    private void refreshNormal() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean flag, String message) {
                try {
                    if (flag) {
                        // "resultObj" is read as a JSON string and then parsed by Gson into the
                        // common-plan bean.
                        String jsonString = jsonObject.getString("resultObj");
                        //产品说明
                        ProductDescribleNormalInfo productDescribleNormalInfo = GSonUtil.createGSon().fromJson(jsonString,
                                ProductDescribleNormalInfo.class);
                        //存储下来
                        SharedPreferenceUtil.setSharedPreference(AccountProductActivity.this,
                                ProductDescribleNormalInfo.localStorageKey,
                                GSonUtil.createGSon().toJson(productDescribleNormalInfo));
                        // The PC and mobile rows both show the same common account count, with 个
                        // appended; for example, 5 becomes "5个".
                        tv_pc_account.setText(productDescribleNormalInfo.getCommonAccountCount() + "个");
                        tv_mobile_account.setText(productDescribleNormalInfo.getCommonAccountCount() + "个");
                        tv_task_num.setText(productDescribleNormalInfo.getCommonTaskCount() + "个");
                        tv_file_num.setText(productDescribleNormalInfo.getCommonFileCount() + "个");
                        // A price containing 免费 is shown as returned; any other price gets 元
                        // appended, so "30" becomes "30元".
                        if(productDescribleNormalInfo.getCommonCost().contains("免费")){
                            tv_money.setText(productDescribleNormalInfo.getCommonCost());
                        }else {
                            tv_money.setText(productDescribleNormalInfo.getCommonCost() + "元");
                        }
                        // The days value is shown as returned, with no unit added.
                        tv_user_time.setText(productDescribleNormalInfo.getCommonDays() );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> params = new HashMap<>();
        // Both config requests are keyed by the account's company id.
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        volleyUtil.getFromServiceByString(params, "http://archive-service.example/archive/getConfig/getCommonProdConfig",
                "正在加载...", this, true, true);
    }

    private void refreshProfression() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean flag, String message) {
                try {
                    if (flag) {
                        String jsonString = jsonObject.getString("resultObj");
                        //产品说明
                        productDescribleProfressionInfo = GSonUtil.createGSon().fromJson(jsonString,
                                ProductDescribleProfressionInfo.class);
                        //存储下来
                        SharedPreferenceUtil.setSharedPreference(AccountProductActivity.this,
                                ProductDescribleProfressionInfo.localStorageKey,
                                GSonUtil.createGSon().toJson(productDescribleProfressionInfo));
                        // The PC and mobile rows both show the major account count, formatted the
                        // same way as the common plan.
                        tv_pc_account_p.setText(productDescribleProfressionInfo.getMajorAccountCount() + "个");
                        tv_mobile_account_p.setText(productDescribleProfressionInfo.getMajorAccountCount() + "个");
                        tv_task_num_p.setText(productDescribleProfressionInfo.getMajorTaskCount() + "个");
                        tv_file_num_p.setText(productDescribleProfressionInfo.getMajorFileCount() + "个");
                        // Same price rule as the common plan: text containing 免费 is shown as is,
                        // and anything else gets 元.
                        if(productDescribleProfressionInfo.getMajorCost().contains("免费")){
                            tv_money_p.setText(productDescribleProfressionInfo.getMajorCost());
                        }else {
                            tv_money_p.setText(productDescribleProfressionInfo.getMajorCost() + "元");
                        }
                        tv_user_time_p.setText(productDescribleProfressionInfo.getMajorDays() );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> params = new HashMap<>();
        // Uses the same company-id key as refreshNormal, but a different config endpoint.
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        volleyUtil.getFromServiceByString(params, "http://archive-service.example/archive/getConfig/getMajorProdConfig",
                "正在加载...", this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_product));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //从普通免费用户切换到专业vip用户
            case R.id.layout_normal:
                // Without the professional config there is no account count to pass on, so the tap
                // only requests the config again; the user must tap again once it has arrived.
                if (productDescribleProfressionInfo == null) {
                    refreshProfression();
                    break;
                }
                Intent payIntent = new Intent(this, AccountPayActivity.class);
                Bundle paybundle = new Bundle();
                // Type 0 tells the payment screen this is an upgrade; the professional account
                // count goes with it as an int.
                paybundle.putInt("type", 0);
                paybundle.putInt("majorAccountCount",Integer.valueOf(productDescribleProfressionInfo.getMajorAccountCount()));
                payIntent.putExtras(paybundle);
                startActivity(payIntent);
                break;
            //vip用户  续费
            case R.id.tv_submit_monet:
                Intent payAgainIntent = new Intent(this,AccountPayActivity.class);
                Bundle bundle = new Bundle();
                // Type 1 marks a renewal; no account count is passed.
                bundle.putInt("type",1);
                payAgainIntent.putExtras(bundle);
                startActivity(payAgainIntent);
                break;
            //邀请用户
            case R.id.layout_invite:
                // Opens the screen for sending invitation codes.
                Intent inviteIntent= new Intent(this,AccountSendInviteCodeActivity.class);
                startActivity(inviteIntent);
                break;
            case R.id.tv_exchange_money:
                // Opens the exchange screen.
                Intent exIntent = new Intent(this,AccountExchangeMoneyActivity.class);
                startActivity(exIntent);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean flag, String message) {
        // Only logs; the panels are filled by the two anonymous callbacks.
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

}
