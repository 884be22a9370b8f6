/*
 * Shows the logged-in user's order list, fetched from the server, in a swipeable list. When the
 * screen is opened with type 1, tapping a row opens the billing screen for that order.
 * createContentView reads the "type" extra and sets up the adapter, and initTitleBar and
 * onItemClick both read that same field, so it must be set before either runs. Each onResume calls
 * refresh, which swaps the adapter's list for the parsed "resultObj" array. A row tap turns the
 * adapter's entry back into JSON and passes it on as "info".
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountPayRecordInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.AccountPayRecordAdapter;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款订单记录界面
 * <p>
 * type 为 1 时用于选择申请的订单，否则显示消费记录
 */
public class AccountPayRecordActivity extends BaseActivity implements View.OnClickListener,
        VolleyUtil.NetWorkCallback, OnItemClickListener {
    private static final String TAG = AccountPayRecordActivity.class.getSimpleName();
    private View contentView;
    private AccountPayRecordAdapter accountPayRecordAdapter;
    private SwipeRecyclerView account_recyclerView;
    /**
     * Launch mode: 1 means picking an order to apply for; any other value shows the
     * consumption-record view.
     */
    private int type;

    @Override
    protected View createContentView(ViewGroup parent) {
        //软键盘弹出时调整布局大小
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        // Read before the title bar is built, because the title depends on it; Bundle.getInt
        // returns 0 when the key is absent, which falls into the record view.
        type = getIntent().getExtras().getInt("type");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_pay_record, parent);
        account_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.account_recyclerView);
        // The activity itself is the item listener, so row taps reach onItemClick with the row's
        // adapter position.
        accountPayRecordAdapter = new AccountPayRecordAdapter(this,this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        account_recyclerView.setLayoutManager(layoutManager);
        account_recyclerView.setAdapter(accountPayRecordAdapter);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        if (type == 1) {
            getTitleBar().setMasterTitle("选择申请的订单");
        } else {
            getTitleBar().setMasterTitle("消费记录");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including on return from the billing screen, so the list is
        // fetched again each time the screen comes back to the front.
        refresh();
    }

    private void refresh() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean flag, String message) {
                // Only a successful reply touches the list; on failure the rows already shown stay
                // as they were.
                if (flag) {
                    try {
                        List<AccountPayRecordInfo> itemInfos = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // Each array element is read as a JSON string and parsed by Gson into one
                        // record, in server order; for example, an array of 3 objects gives 3
                        // rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AccountPayRecordInfo accountPayRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.
                                    getString(i), AccountPayRecordInfo.class);
                            itemInfos.add(accountPayRecordInfo);
                        }
                        // The list is handed over only after every element has parsed, so a
                        // JSONException partway through leaves the adapter's previous contents
                        // unchanged.
                        accountPayRecordAdapter.setList(itemInfos);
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
        // The query is keyed by the id of the account held in DocApplication.accountInfo, so that
        // account must be loaded before this screen resumes.
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        volleyUtil.getFromServiceByString(params, "http://archive-service.example/archive/order/searchOrderList.do",
                "正在加载...", this, true, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // The add action only shows a "not yet available" notice.
                Toast.makeText(this, "此功能暂未开放！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean flag, String message) {
        // Only logs the reply; the list itself is filled by the anonymous callback in refresh.
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onItemClick(int position, View view) {
        // Rows react only in selection mode; in the record view a tap does nothing.
        if (type == 1) {
            Intent intent = new Intent(this, AccountPayBillActivity.class);
            Bundle bundle = new Bundle();
            // The position indexes the adapter's current list, so the order passed on is the one
            // shown in that row; it is sent as JSON for the billing screen to rebuild.
            bundle.putString("info", GSonUtil.createGSon().toJson(accountPayRecordAdapter.getItemInfos().
                    get(position)));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }
}
