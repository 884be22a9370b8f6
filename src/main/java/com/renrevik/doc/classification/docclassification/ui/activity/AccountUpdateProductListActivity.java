/*
 * Builds an account-upgrade comparison screen. It requests the product list from the server,
 * caches the parsed list in shared preferences, and fills a table of eight rows that compares
 * three products side by side, plus a per-day price line for adding sub-accounts.
 * createContentView wires three purchase buttons and starts the load through refresh, and the root
 * layout is made visible only after a successful response has been handled. Clicks are routed by
 * the free type in DocApplication.accountInfo: they open the basic-pay, add-account or pay-ready
 * screen, or show a toast when the type rules the action out.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUpdateProductListActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = AccountUpdateProductListActivity.class.getSimpleName();
    /**
     * These are the row labels, indexed by the row number in refresh, so their order must match
     * the switch cases there: row 0 is the admin-account count and row 7 is the price.
     */
    private final String[] titles = {"管理账号数", "子账号数", "创建客户数","创建任务数","文件总量","OCR","共享云空间","价格标准"};
    private View contentView;
    /**
     * This container receives each comparison row, followed by a divider.
     */
    private LinearLayout layout_items;
    /**
     * It is made visible once a successful response has been handled, even if the product array
     * was empty.
     */
    private LinearLayout layout_root;

    @Override
    protected View createContentView(ViewGroup container) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_update_pay, container);
        layout_root = (LinearLayout) contentView.findViewById(R.id.layout_root);
        contentView.findViewById(R.id.iv_buy_basic).setOnClickListener(this);
        contentView.findViewById(R.id.iv_buy_add_account).setOnClickListener(this);
        contentView.findViewById(R.id.iv_buy_save).setOnClickListener(this);
        layout_items = (LinearLayout) contentView.findViewById(R.id.layout_items);
        // refresh must run after contentView, layout_root and layout_items are assigned, because
        // its callback writes into them.
        refresh();
        SharedPreferenceUtil.setSharedPreference(this,"isShowPaySuccess","0");
        return contentView;
    }

    /**
     * Fetches the product list with an empty parameter map and, on success, parses, caches and
     * renders it. Rows are appended, not replaced, so a second call on the same content would add
     * a second set of rows.
     */
    private void refresh(){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isResultOK, String date) {
                // If the result flag is false, nothing is added and the root layout keeps its
                // visibility. A JSONException, such as one from a missing resultObj array, is
                // printed and has the same outcome.
                if (isResultOK) {
                    try {
                        List<ProductUpdateInfo> list = new ArrayList<ProductUpdateInfo>();
                        JSONArray jArr = jsonObject.getJSONArray("resultObj");
                        // The column order follows the array order: element 0 fills tv_2, element
                        // 1 fills tv_3 and element 2 fills tv_4. A non-empty response must
                        // therefore carry at least three products.
                        if(jArr.length()>0){
                            for (int i = 0;i<jArr.length();i++){
                                // Each element is read as a JSON string and mapped into a
                                // ProductUpdateInfo by Gson.
                                ProductUpdateInfo info = GSonUtil.createGSon().fromJson(jArr.getString(i),ProductUpdateInfo.class);
                                list.add(info);
                            }
                            // The whole list is serialized back to JSON and cached under
                            // ProductUpdateInfo.localStorageKey before any view is built.
                            SharedPreferenceUtil.setSharedPreference(AccountUpdateProductListActivity.this, ProductUpdateInfo.localStorageKey,GSonUtil.createGSon().toJson(list));
                            // There are eight passes, one for each label in titles. Each case
                            // inflates its own row, so an index with no case would leave itemView
                            // null and skip that row.
                            for (int i = 0;i<8;i++){
                                View itemView = null;
                                switch (i){
                                    case 0:
                                        // Rows 0 to 4 each show one count field from the three
                                        // products, exactly as the server returned it and without
                                        // units.
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText(list.get(0).getAdminAccount());
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText(list.get(1).getAdminAccount());
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText(list.get(2).getAdminAccount());
                                        break;
                                    case 1:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText(list.get(0).getSubAccount());
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText(list.get(1).getSubAccount());
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText(list.get(2).getSubAccount());
                                        break;
                                    case 2:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText(list.get(0).getCustomCount());
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText(list.get(1).getCustomCount());
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText(list.get(2).getCustomCount());
                                        break;
                                    case 3:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText(list.get(0).getTaskCount());
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText(list.get(1).getTaskCount());
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText(list.get(2).getTaskCount());
                                        break;
                                    case 4:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText(list.get(0).getFileCount());
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText(list.get(1).getFileCount());
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText(list.get(2).getFileCount());
                                        break;
                                    // The OCR quotas for each column are fixed text in the client,
                                    // not values from the response.
                                    case 5:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText("10次/天");
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText("100次/天");
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText("1000次/天");
                                        break;
                                    // The shared cloud space figures are fixed text in the same
                                    // way.
                                    case 6:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText("100M");
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText("1G/人");
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText("20G");
                                        break;
                                    // The price row uses a layout with six fields. The first
                                    // product shows its monthly price as returned, while the other
                                    // two get both a monthly and a yearly price with unit
                                    // suffixes; for example, a monthly value of 30 becomes 30元/月.
                                    case 7:
                                        itemView = LayoutInflater.from(AccountUpdateProductListActivity.this)
                                                .inflate(R.layout.item_layout_product_double,null);
                                        ((TextView)itemView.findViewById(R.id.tv_1)).setText(titles[i]);
                                        ((TextView)itemView.findViewById(R.id.tv_2)).setText(list.get(0).getPrice_PerMonth());
                                        ((TextView)itemView.findViewById(R.id.tv_3)).setText(list.get(1).getPrice_PerMonth()+"元/月");
                                        ((TextView)itemView.findViewById(R.id.tv_4)).setText(list.get(1).getPrice_PerYear()+"元/年");
                                        ((TextView)itemView.findViewById(R.id.tv_5)).setText(list.get(2).getPrice_PerMonth()+"元/月");
                                        ((TextView)itemView.findViewById(R.id.tv_6)).setText(list.get(2).getPrice_PerYear()+"元/年");
                                        break;
                                }

                                // Every added row is followed by a divider, so the last row also
                                // ends with one.
                                if(itemView != null){
                                    layout_items.addView(itemView);
                                    layout_items.addView(LayoutInflater.from(AccountUpdateProductListActivity.this)
                                            .inflate(R.layout.item_layout_line,null));
                                }
                            }
                            ((TextView) contentView.findViewById(R.id.tv_pri1)).setText(list.get(0).getPrice_addSubAccount_PerDay());
                            ((TextView) contentView.findViewById(R.id.tv_pri2)).setText(list.get(1).getPrice_addSubAccount_PerDay() + "元/天");
                            ((TextView) contentView.findViewById(R.id.tv_pri3)).setText(list.get(2).getPrice_addSubAccount_PerDay() + "元/天");
                        }
                        // This line runs for any successful response, including an empty array.
                        // With an empty array no rows or sub-account prices are written, but the
                        // layout is still shown.
                        layout_root.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> map = new HashMap<String, String>();
        volleyUtil.getFromServiceByString(map, "http://docscan-api.example/archive/getConfig/getProductList.do", "正在加载...", this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("账号升级");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart()");
    }
    @Override
    public void onClick(View view) {
        // The free type is read on every click, so a change to accountInfo after the screen opened
        // is taken into account.
        int userType = DocApplication.accountInfo.getFreeType();
        switch (view.getId()) {
            case R.id.iv_buy_basic:
                // Type 2 cannot buy the basic package; the toast says the account already has the
                // highest plan. Any other value opens AccountPayBasicActivity.
                if (userType == 2)
                    Toast.makeText(this, "该账号已经是最高级套餐！", Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(this, AccountPayBasicActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_buy_add_account:

                // Type 0 is refused with a toast saying ordinary accounts lack permission, and any
                // nonzero type goes on to AccountAddActivity.
                if (userType == 0) {
                    Toast.makeText(this, "普通账户没有操作权限！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, AccountAddActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_buy_save:
                // The storage purchase screen opens whatever the free type is.
                Intent intent = new Intent(this, AccountPayReadyActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * This method only logs the JSON that reaches it; the product data is rendered by the callback
     * built in refresh.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isResultOK, String date) {
        Log.d(TAG, "jsonObject =" + jsonObject);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
