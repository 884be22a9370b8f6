/*
 * Shows how many bonus days the user can cash in and what they are worth, and links to the record,
 * cash-in and invite screens. createContentView fires one request for the price config. On
 * success, its resultObj string becomes the per-day unit, and setDatas fills every figure and
 * reveals the root layout. setDatas stores the raw numbers as view tags beside the formatted text,
 * and onClick reads those tags to pass day and money to AccountExchangeMoneyActivity.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountExchangeMoneyAccountsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AccountExchangeMoneyAccountsActivity.class.getSimpleName();
    private View contentView;

    private LinearLayout layout_root;
    private TextView tv_get_days;
    private TextView tv_residue_days;
    private TextView tv_can_exchange_days;
    private TextView tv_charge_unit;
    private TextView tv_charge_money;

    @Override
    protected View createContentView(ViewGroup group) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_exchange_money_accounts, group);
        contentView.findViewById(R.id.tv_charge).setOnClickListener(this);
        contentView.findViewById(R.id.tv_send).setOnClickListener(this);
        contentView.findViewById(R.id.layout_record).setOnClickListener(this);

        layout_root = (LinearLayout) contentView.findViewById(R.id.layout_root);
        tv_get_days = (TextView) contentView.findViewById(R.id.tv_get_days);
        tv_residue_days = (TextView) contentView.findViewById(R.id.tv_residue_days);
        tv_can_exchange_days = (TextView) contentView.findViewById(R.id.tv_can_exchange_days);
        tv_charge_unit = (TextView) contentView.findViewById(R.id.tv_charge_unit);
        tv_charge_money = (TextView) contentView.findViewById(R.id.tv_charge_money);
        getYonJinUnit();
        return contentView;
    }

    /**
     * Exchangeable days are the bonus days minus the days by which the remaining time falls short
     * of 365, never below zero. With 100 bonus days and 300 days left, 100 - (365 - 300) = 35;
     * with 20 bonus days, the result -45 becomes 0.
     */
    private void setDatas(String unit) {
        if (!StringUtils.isEmpty(DocApplication.accountInfo.getBonusDays())) {
            tv_get_days.setText(DocApplication.accountInfo.getBonusDays() + "天");
            // The tag keeps the bare number so the BigDecimal math below does not have to strip
            // the unit text.
            tv_get_days.setTag(DocApplication.accountInfo.getBonusDays());
        } else {
            tv_get_days.setText("0天");
            tv_get_days.setTag("0");
        }
        String dueDay = DocApplication.accountInfo.getDueDate();
        if (!StringUtils.isEmpty(dueDay)) {
            double residueDay = Double.valueOf(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(), dueDay)));
            tv_residue_days.setText(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(), dueDay)) + "天");
            // Remaining days are capped at 365 for the calculation only, while the text still
            // shows the full count. With 400 days left, all bonus days become exchangeable.
            if (residueDay < 366) {
                tv_residue_days.setTag(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(), dueDay)));
            } else {
                tv_residue_days.setTag("365");
            }
        } else {
            tv_residue_days.setText("0天");
            tv_residue_days.setTag("0");
        }
        // intValue drops any fraction, so 35.8 days would count as 35.
        int day = Math.max(0, new BigDecimal(tv_get_days.getTag().toString()).subtract(new BigDecimal("365").subtract(new BigDecimal(tv_residue_days.getTag().toString()))).intValue());
        String dayString = String.valueOf(day);
        tv_can_exchange_days.setText(dayString + "天");
        tv_can_exchange_days.setTag(dayString);

        tv_charge_unit.setText(unit + "元/天");
        // Money is the unit times the days; a unit of 0.5 with 35 days gives 17.5. The string form
        // goes into the tag for the next screen.
        double money = new BigDecimal(unit).multiply(new BigDecimal(dayString)).doubleValue();
        String moneyString = String.valueOf(money);
        tv_charge_money.setText(moneyString + "元");
        tv_charge_money.setTag(moneyString);
        // The figures appear only once a config response has filled them.
        layout_root.setVisibility(View.VISIBLE);
    }

    private void getYonJinUnit() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean result, String failReason) {
                if (result) {
                    try {
                        // resultObj is used as a plain numeric string, the price per day.
                        String resultObj = jsonObject.getString("resultObj");
                        setDatas(resultObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        // No parameters are sent, so the same config is fetched for every user.
        volleyUtil.getFromServiceByString(params, "http://doc-archive.example/archive/getConfig/getPriceConf.do", "正在加载...", this, true, true);

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("佣金结算");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_record:
                Intent intent1 = new Intent(this, AccountAwardRecordActivity.class);
                startActivity(intent1);
                break;
            // day and canDay both carry the exchangeable-day tag; these tags exist only after
            // setDatas has run.
            case R.id.tv_charge:
                Intent intent = new Intent(this, AccountExchangeMoneyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("day", tv_can_exchange_days.getTag().toString());
                bundle.putString("money", tv_charge_money.getTag().toString());
                bundle.putString("canDay", tv_can_exchange_days.getTag().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_send:
                Intent intent2 = new Intent(this, AccountSendInviteCodeActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
