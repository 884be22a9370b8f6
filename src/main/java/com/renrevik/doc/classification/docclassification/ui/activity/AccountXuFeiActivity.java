/*
 * Runs a renewal screen that loads account and product data from the server and prices a renewal
 * from the options the user picks. createContentView binds the views and calls getMemberTopNum.
 * Its success callback fills the sub-account count and calls refresh. refresh loads the product
 * list, then initProduct seeds orderInfo and onePrice from the user's free type, and caculatePrice
 * fills every price label. Picker dialogs opened from onClick update both the labels and orderInfo
 * and then reprice. The save button hands orderInfo, serialized as JSON, to AccountPayActivity.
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
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.bean.OrderInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountXuFeiActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = AccountXuFeiActivity.class.getSimpleName();

    private View contentView;

    private LinearLayout layout_root;

    private TextView tv_product;//主产品
    private TextView tv_member_num;//从账号数量
    private TextView tv_base_product;//续费产品
    private TextView tv_base_product_num;//续费数量
    private TextView tv_base_product_time;//续费时间单位
    private TextView tv_complete_price;//续费合计
    private TextView tv_base_product_num_z;//从账号续费个数
    private TextView tv_time;//使用时间
    private TextView tv_complete_price_z;//从账号续费总额
    private TextView tv_result_price;//服务合计

    /**
     * The order being built: initProduct seeds it, and each picker callback updates the field
     * matching its label, so the save button always sends the latest picks.
     */
    private OrderInfo orderInfo = new OrderInfo();
    /**
     * Extra days added to the renewal length in caculatePrice; nothing in this class changes it
     * from 0.
     */
    private long day = 0;
    /**
     * Sub-account total from the most recent caculatePrice run, kept as a double.
     */
    private double totalPrice;
    /**
     * Per-day price of one sub-account, set by initProduct from entry 1 or 2 of
     * productUpdateInfos; it stays 0 if the user type matched neither branch.
     */
    private double onePrice;
    /**
     * Replaced on every successful refresh; caculatePrice and initProduct read fixed indexes 1 and
     * 2, so it must hold at least three entries for a team user.
     */
    private List<ProductUpdateInfo> productUpdateInfos;

    @Override
    protected View createContentView(ViewGroup root) {
        // Pans the window instead of resizing it when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_pay_xufei, root);
        contentView.findViewById(R.id.tv_save).setOnClickListener(this);

        layout_root = (LinearLayout) contentView.findViewById(R.id.layout_root);

        tv_product = (TextView) contentView.findViewById(R.id.tv_product);
        tv_member_num = (TextView) contentView.findViewById(R.id.tv_member_num);
        tv_base_product = (TextView) contentView.findViewById(R.id.tv_base_product);
        tv_base_product_num = (TextView) contentView.findViewById(R.id.tv_base_product_num);
        tv_base_product_time = (TextView) contentView.findViewById(R.id.tv_base_product_time);
        tv_complete_price = (TextView) contentView.findViewById(R.id.tv_complete_price);
        tv_base_product_num_z = (TextView) contentView.findViewById(R.id.tv_base_product_num_z);
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_complete_price_z = (TextView) contentView.findViewById(R.id.tv_complete_price_z);
        tv_result_price = (TextView) contentView.findViewById(R.id.tv_result_price);

        contentView.findViewById(R.id.layout_num).setOnClickListener(this);
        contentView.findViewById(R.id.layout_time).setOnClickListener(this);
        contentView.findViewById(R.id.layout_num_z).setOnClickListener(this);

        // Starts the loading chain; the product list and prices are filled only after this request
        // succeeds.
        getMemberTopNum();
        // Resets the flag to "0", which matches the month price type seeded in initProduct;
        // choosing the year unit later sets it to "1".
        SharedPreferenceUtil.setSharedPreference(this, "isShowPaySuccess", "0");
        return contentView;
    }

    private void initProduct() {
        orderInfo.setOrderType("2");//操作类型：产品续费

        orderInfo.setOrderCount("1");
        orderInfo.setPriceType("month");//month/year
        // Type 1 maps to product entry 1 and type 2 to entry 2; any other value leaves the product
        // labels and onePrice unchanged.
        int userType = DocApplication.accountInfo.getFreeType();
        Log.d(TAG, "userType =" + userType);
        if (userType == 1) {
            tv_product.setText("个人专业版");
            tv_base_product.setText("个人专业版");
            orderInfo.setProdVersion("PV");
            orderInfo.setProductId(String.valueOf(productUpdateInfos.get(1).getId()));
            onePrice = Double.valueOf(productUpdateInfos.get(1).getPrice_addSubAccount_PerDay());
        } else if (userType == 2) {
            tv_product.setText("团队专业版");
            tv_base_product.setText("团队专业版");
            orderInfo.setProdVersion("TV");
            orderInfo.setProductId(String.valueOf(productUpdateInfos.get(2).getId()));
            onePrice = Double.valueOf(productUpdateInfos.get(2).getPrice_addSubAccount_PerDay());
        }
        // Starts with zero sub-accounts; the sub-account picker overwrites this value.
        orderInfo.setOrderSubAccountCount("0");
        // Must run after productUpdateInfos is filled, because the price calculation indexes into
        // it.
        caculatePrice();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("续费");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * 获取从账号数量
     */
    private void getMemberTopNum() {
        // The callback reads "resultObj" as a string. It only updates the label when the value is
        // non-empty, but it calls refresh on every successful state even if parsing threw. On
        // error nothing happens, so the product list is never requested.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean state, String description) {
                if (state) {
                    try {
                        String num = response.getString("resultObj");
                        if (!StringUtils.isEmpty(num)) {
                            tv_member_num.setText(num);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refresh();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        // The server counts sub-accounts for the logged-in user, whose id comes from the shared
        // account info.
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        volleyUtil.getFromServiceByString(params, "https://docserver.example/archive/getConfig/getSubAccountCount.do", "正在加载...", this, true, true);
    }

    private void refresh() {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(org.json.JSONObject response, boolean state, String description) {
                if (state) {
                    try {
                        // A fresh list is assigned before parsing, so a failed or empty response
                        // leaves an empty list rather than stale entries.
                        productUpdateInfos = new ArrayList<ProductUpdateInfo>();
                        JSONArray array = response.getJSONArray("resultObj");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is read back as a JSON string and mapped to
                                // ProductUpdateInfo by Gson.
                                ProductUpdateInfo productUpdateInfo = GSonUtil.createGSon().fromJson(array.getString(i), ProductUpdateInfo.class);
                                productUpdateInfos.add(productUpdateInfo);
                            }
                            //存下合法数据到本地
                            SharedPreferenceUtil.setSharedPreference(AccountXuFeiActivity.this, ProductUpdateInfo.localStorageKey, GSonUtil.createGSon().toJson(productUpdateInfos));
                        }
                        // The layout is shown and the order seeded even when the array was empty.
                        layout_root.setVisibility(View.VISIBLE);
                        initProduct();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        });
        // The product list request sends no parameters.
        Map<String, String> params = new HashMap<String, String>();
        volleyUtil.getFromServiceByString(params, "https://docserver.example/archive/getConfig/getProductList.do", "正在加载...", this, true, true);
    }

    /**
     * Computes three figures from the labels' current text. The product cost is the per-year or
     * per-month price times the count. The days are the count times 365 or 30, plus day. The
     * sub-account cost is onePrice times days times the sub-account count. Example, month unit,
     * count 3, 2 sub-accounts, month price 10, onePrice 0.5: product 30.0, days 90.0, sub-accounts
     * 0.5×90×2=90.0, total 120.0.
     */
    private void caculatePrice() {
        double price = 0.0;
        //续费产品费用
        if (tv_base_product.getText().equals("个人专业版")) {
            if (tv_base_product_time.getText().equals("年")) {
                BigDecimal b1 = new BigDecimal(productUpdateInfos.get(1).getPrice_PerYear());
                // The count label must hold an integer string, or the BigDecimal constructor
                // throws NumberFormatException.
                BigDecimal b2 = new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal b3 = b1.multiply(b2);
                price = b3.doubleValue();
                tv_complete_price.setText(String.valueOf(price) + "元");
            } else if (tv_base_product_time.getText().equals("月")) {
                BigDecimal b1 = new BigDecimal(productUpdateInfos.get(1).getPrice_PerMonth());
                BigDecimal b2 = new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal b3 = b1.multiply(b2);
                price = b3.doubleValue();
                tv_complete_price.setText(String.valueOf(price) + "元");
            }
        } else if (tv_base_product.getText().equals("团队专业版")) {
            if (tv_base_product_time.getText().equals("年")) {
                BigDecimal b1 = new BigDecimal(productUpdateInfos.get(2).getPrice_PerYear());
                BigDecimal b2 = new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal b3 = b1.multiply(b2);
                price = b3.doubleValue();
                tv_complete_price.setText(String.valueOf(price) + "元");
            } else if (tv_base_product_time.getText().equals("月")) {
                BigDecimal b1 = new BigDecimal(productUpdateInfos.get(2).getPrice_PerMonth());
                BigDecimal b2 = new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal b3 = b1.multiply(b2);
                price = b3.doubleValue();
                tv_complete_price.setText(String.valueOf(price) + "元");
            }
        }

        //使用天数：续费数量*单位天数 + day
        String day1 = "";
        String num1 = "";
        num1 = tv_base_product_num.getText().toString();
        // The unit label must be one of the two units; otherwise day1 stays empty and new
        // BigDecimal("") throws NumberFormatException.
        if (tv_base_product_time.getText().equals("年")) {
            day1 = "365";
        } else if (tv_base_product_time.getText().equals("月")) {
            day1 = "30";
        }
        BigDecimal day1BigDecimal = new BigDecimal(day1);
        BigDecimal num1BigDecimal = new BigDecimal(num1);
        BigDecimal day1_BigDecimal = day1BigDecimal.multiply(num1BigDecimal);
        BigDecimal day_BigDecimal = new BigDecimal(String.valueOf(day));
        day_BigDecimal = day1_BigDecimal.add(day_BigDecimal);
        // doubleValue always prints a decimal part, so 90 days shows as "90.0".
        tv_time.setText(String.valueOf(day_BigDecimal.doubleValue()) + "天");

        //从账号总价
        BigDecimal oneBigDecimal_Z = new BigDecimal(Double.toString(onePrice));
        // onePrice was turned into a BigDecimal through Double.toString, which keeps its short
        // decimal form instead of the double's exact binary expansion. It is then scaled by the
        // total days and by the sub-account count from the label.
        oneBigDecimal_Z = oneBigDecimal_Z.multiply(day_BigDecimal);
        BigDecimal num1BigDecimal_Z = new BigDecimal(tv_base_product_num_z.getText().toString());
        oneBigDecimal_Z = oneBigDecimal_Z.multiply(num1BigDecimal_Z);
        totalPrice = oneBigDecimal_Z.doubleValue();
        tv_complete_price_z.setText(String.valueOf(totalPrice) + "元");

        // Both doubles go back through Double.toString for the same reason before being added for
        // the grand total.
        BigDecimal priceBigDecimal_Total = new BigDecimal(Double.toString(price));
        BigDecimal totalPriceBigDecimal__Total = new BigDecimal(Double.toString(totalPrice));
        priceBigDecimal_Total = priceBigDecimal_Total.add(totalPriceBigDecimal__Total);
        tv_result_price.setText(String.valueOf(priceBigDecimal_Total.doubleValue()) + "元");
    }

    @Override
    public void onClick(View v) {
        // A fresh option list per click, shared by the count and unit cases; the sub-account case
        // builds its own.
        List<String> data1 = new ArrayList<>();
        switch (v.getId()) {
            case R.id.tv_save:
                Intent intent = new Intent(this, AccountPayActivity.class);
                Bundle bundle = new Bundle();
                // Only orderInfo crosses to the payment screen, as a JSON string under the
                // "orderInfo" key; the displayed prices are not passed.
                bundle.putString("orderInfo", GSonUtil.createGSon().toJson(orderInfo));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.layout_num:
                // Offers counts "1" to "12".
                for (int i = 0; i < 12; i++) {
                    data1.add(String.valueOf(i + 1));
                }
                PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(this, data1, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog.setListener(new OnCreateNewTask() {

                    @Override
                    public void createNewTask(String companyName) {
                        tv_base_product_num.setText(companyName);
                        // The label and orderCount are updated together so that the displayed
                        // count, the price and the submitted order agree.
                        orderInfo.setOrderCount(companyName);
                        caculatePrice();
                    }

                    @Override
                    public void createFormCallBack(MemberInfo mi) {
                    }
                }).setTitle("选择数量").show();
                break;
            case R.id.layout_time:
                data1.add("月");
                data1.add("年");
                PickExitCompanyDialog pickExitCompanyDialog1 = new PickExitCompanyDialog(this, data1, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog1.setListener(new OnCreateNewTask() {

                    @Override
                    public void createNewTask(String companyName) {
                        tv_base_product_time.setText(companyName);

                        // The unit label drives caculatePrice, while orderInfo stores the matching
                        // "month" or "year" value, and the preference flag is set to "0" or "1" to
                        // match.
                        if (companyName.equals("月")) {
                            orderInfo.setPriceType("month");
                            SharedPreferenceUtil.setSharedPreference(AccountXuFeiActivity.this, "isShowPaySuccess", "0");
                        } else if (companyName.equals("年")) {
                            orderInfo.setPriceType("year");
                            SharedPreferenceUtil.setSharedPreference(AccountXuFeiActivity.this, "isShowPaySuccess", "1");
                        }
                        caculatePrice();
                    }

                    @Override
                    public void createFormCallBack(MemberInfo mi) {
                    }
                }).setTitle("选择时间单位").show();
                break;
            case R.id.layout_num_z:
                List<String> data = new ArrayList<>();
                // Starting at -1 makes the options "0" through "20", 21 in all, so zero
                // sub-accounts can be chosen.
                for (int i = -1; i < 20; i++) {
                    data.add(String.valueOf(i + 1));
                }
                PickExitCompanyDialog pickExitCompanyDialog2 = new PickExitCompanyDialog(this, data, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog2.setListener(new OnCreateNewTask() {

                    @Override
                    public void createNewTask(String companyName) {
                        tv_base_product_num_z.setText(companyName);
                        // The sub-account count goes into the order as the picked string;
                        // repricing then reads the same text back from the label.
                        orderInfo.setOrderSubAccountCount(companyName);
                        caculatePrice();
                    }

                    @Override
                    public void createFormCallBack(MemberInfo mi) {
                    }
                }).setTitle("选择数量").show();
                break;
        }
    }
}
