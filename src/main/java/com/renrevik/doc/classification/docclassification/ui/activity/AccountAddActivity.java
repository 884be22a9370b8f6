/*
 * Shows the price of adding sub-accounts to the current paid plan and builds the order that
 * AccountPayActivity receives. createContentView works out the days left until the account's due
 * date and reads the product list cached as JSON in shared preferences. It fills orderInfo and the
 * per-account price from the list entry that matches the account's free type. Picking a count in
 * the dialog updates the order's sub-account count and recomputes totalPrice from onePrice. The
 * add button then hands orderInfo over as JSON, while the network callbacks only log.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.bean.OrderInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountAddActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = AccountAddActivity.class.getSimpleName();
    private View contentView;

    private TextView tv_add_account_day;
    private TextView tv_add_account_add_num;
    private TextView tv_base_product;
    private TextView tv_add_account_one;
    private TextView tv_add_account_total;

    /**
     * Shared by createContentView, the count dialog and the add button; whatever it holds when add
     * is tapped is what gets sent on.
     */
    private OrderInfo orderInfo = new OrderInfo();
    private Double totalPrice;
    /**
     * Price of one sub-account for all remaining days, formed as the per-day price times day; for
     * example, 0.5 per day over 30 days gives 15.0.
     */
    private Double onePrice;
    /**
     * Days the sub-accounts are bought for; stays 100 when the account has no due date.
     */
    private long day = 100;
    private String jsonString;

    @Override
    protected View createContentView(ViewGroup group) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_pay_add_account, group);
        tv_base_product = (TextView) contentView.findViewById(R.id.tv_base_product);
        tv_add_account_add_num = (TextView) contentView.findViewById(R.id.tv_add_account_add_num);
        tv_add_account_day = (TextView) contentView.findViewById(R.id.tv_add_account_day);
        tv_add_account_one = (TextView) contentView.findViewById(R.id.tv_add_account_one);
        tv_add_account_total = (TextView) contentView.findViewById(R.id.tv_add_account_total);

        contentView.findViewById(R.id.add).setOnClickListener(this);
        contentView.findViewById(R.id.layout_add).setOnClickListener(this);
        String dueDay = DocApplication.accountInfo.getDueDate();
        if (!StringUtils.isEmpty(dueDay)) {
            // Replaced by the day count that Utils.getDaySub returns between the current time and
            // the due date.
            day = Utils.getDaySub(Utils.getCurrentTime(), dueDay);
        }
        tv_add_account_day.setText(String.valueOf(day) + "天");
        List<ProductUpdateInfo> productUpdateInfos = new ArrayList<>();
        jsonString = SharedPreferenceUtil.getSahrePreference(this, ProductUpdateInfo.localStorageKey);
        // With no cached product list the whole order setup is skipped, so orderInfo keeps its
        // defaults and the price views are left unset.
        if (!StringUtils.isEmpty(jsonString)) {
            productUpdateInfos = GSonUtil.createGSon().fromJson(jsonString, new TypeToken<List<ProductUpdateInfo>>() {
            }.getType());
            orderInfo.setOrderType("3");
            int userType = DocApplication.accountInfo.getFreeType();
            Log.d(TAG,"userType ="+userType);
            // Only free types 1 and 2 set the version, product and price. They read the entries at
            // index 1 and 2 of the cached list, so type 2 needs that list to hold at least three
            // entries.
            if (userType == 1) {//个人专业版
                tv_base_product.setText("单人专业版");
                orderInfo.setProdVersion("PV");
                orderInfo.setProductId(String.valueOf(productUpdateInfos.get(1).getId()));
                onePrice = Double.valueOf(productUpdateInfos.get(1).getPrice_addSubAccount_PerDay()) * day;
            } else if (userType == 2) {//团队专业版
                tv_base_product.setText("团队专业版");
                orderInfo.setProdVersion("TV");
                orderInfo.setProductId(String.valueOf(productUpdateInfos.get(2).getId()));
                onePrice = Double.valueOf(productUpdateInfos.get(2).getPrice_addSubAccount_PerDay()) * day;
            }
            // The order starts at one sub-account, which is why totalPrice is simply set to
            // onePrice below.
            orderInfo.setOrderSubAccountCount("1");
            // the sub-accounts are bought for the days left, at the price per day the screen shows
            orderInfo.setOrderCount(String.valueOf(day));
            orderInfo.setPriceType("day");
            tv_add_account_one.setText(onePrice + "元/个");
            totalPrice = onePrice;
            tv_add_account_total.setText(totalPrice + "元");
        }
        Log.d(TAG,"productUpdateInfos ="+productUpdateInfos);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_add));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                Intent intent = new Intent(this, AccountPayActivity.class);
                Bundle bundle = new Bundle();
                // The order travels as a JSON string under the key orderInfo, serialized from its
                // state at the moment of the tap.
                bundle.putString("orderInfo", GSonUtil.createGSon().toJson(orderInfo));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.layout_add:
                List<String> strings = new ArrayList<>();
                // Offers counts 1 to 20 as strings, which is why the picked value can be passed
                // straight to BigDecimal below.
                for (int i = 0; i < 20; i++) {
                    strings.add(String.valueOf(i + 1));
                }
                PickExitCompanyDialog dialog = new PickExitCompanyDialog(this, strings, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                dialog.setListener(new OnCreateNewTask() {
                    @Override
                    public void createNewTask(String name) {
                        tv_add_account_add_num.setText(name);
                        orderInfo.setOrderSubAccountCount(name);
                        // Going through Double.toString multiplies the decimal digits as they
                        // print. For example, onePrice 0.1 times 3 gives 0.3, where a plain double
                        // multiply gives 0.30000000000000004.
                        BigDecimal b1 = new BigDecimal(Double.toString(onePrice));
                        BigDecimal b2 = new BigDecimal(name);
                        BigDecimal b3 = b1.multiply(b2);
                        totalPrice = b3.doubleValue();
                        tv_add_account_total.setText(String.valueOf(totalPrice) + "元");
                    }

                    @Override
                    public void createFormCallBack(MemberInfo info) {

                    }
                }).setTitle("选择数量").show();
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response, boolean requestResult, String failReason) {
        Log.d(TAG, "jsonObject =" + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
