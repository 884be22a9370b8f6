/*
 * Lists the user's commission records and the total days they add up to. Each time the screen
 * resumes, refresh posts the user id to the commission-list endpoint and turns every entry of
 * yongJinList into an AccountAwradRecordInfo stamped with the shared exchangeDays value. It then
 * hands the list to the adapter and shows exchangeDays times the record count in tv_day. A swipe
 * menu with one right-side item is defined for rows; the row click callbacks are empty.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountAwradRecordInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.AccountAwardRecordListAdapter;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountAwardRecordActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private static final String TAG = AccountAwardRecordActivity.class.getSimpleName();
    private View contentView;
    private SwipeRecyclerView account_recyclerView;
    private AccountAwardRecordListAdapter accountAwardRecordListAdapter;

    //动态配置菜单
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            int width = Utils.dp2px(AccountAwardRecordActivity.this, 90);
                    /*
                     * MATCH_PARENT : 和控件本身身高一样。
                     */
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Utils.dp2px(AccountAwardRecordActivity.this, 90);

            // 添加右侧的，如果不添加，则右侧不会出现菜单。
            {
                SwipeMenuItem deleteItem;
                deleteItem = new SwipeMenuItem(AccountAwardRecordActivity.this)
                        .setBackground(R.drawable.dialog_btn_selector)
                        .setText("分配账号") // 文字，还可以设置文字颜色，大小等。。
                        .setTextSize(12)
                        .setTextColor(getResources().getColor(R.color.colorWhite))
                        .setWidth(width)
                        .setHeight(height);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Closes the open menu when one of its items is tapped.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧点击菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的位置。
        }
    };
    private TextView tv_day;


    @Override
    protected View createContentView(ViewGroup group) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_account_award_record, group);
        account_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.account_recyclerView);
        tv_day = (TextView) contentView.findViewById(R.id.tv_day);
        // The activity serves as both the adapter's context and its item click listener.
        accountAwardRecordListAdapter = new AccountAwardRecordListAdapter(this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        account_recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Separates rows with the record divider drawable in place of the default divider.
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_record_award));
        account_recyclerView.addItemDecoration(itemDecoration);
        account_recyclerView.setLayoutManager(layoutManager);
        account_recyclerView.setAdapter(accountAwardRecordListAdapter);

        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, rather than once in createContentView, fetches the list and total again
        // every time the screen comes back to the front.
        refresh();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_award_recod));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    private void refresh() {
        // Results come back through this callback; when result is false, nothing on screen
        // changes.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean result, String failReason) {
                if (result) {
                    try {
                        // Expects resultObj to hold a single exchangeDays value and the
                        // yongJinList array. A missing key throws JSONException, which is only
                        // printed, leaving the old list and total in place.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("resultObj");
                        String exchangeDays = jsonObject1.getString("exchangeDays");
                        List<AccountAwradRecordInfo> infos = new ArrayList<>();
                        JSONArray jsonArray = jsonObject1.getJSONArray("yongJinList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is read back as a JSON string and mapped by Gson,
                            // then given the same exchangeDays so every row carries it.
                            AccountAwradRecordInfo info = GSonUtil.createGSon().fromJson(jsonArray.getString(i), AccountAwradRecordInfo.class);
                            info.setExchangeDays(exchangeDays);
                            infos.add(info);
                        }
                        // BigDecimal multiplies the text as written: exchangeDays 30 with 4
                        // records shows 120, and an empty list shows 0.
                        tv_day.setText(new BigDecimal(exchangeDays).multiply(new BigDecimal(String.valueOf(infos.size()))) + "天");
                        accountAwardRecordListAdapter.setList(infos);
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
        // The only parameter is the logged-in user's id, taken from the application-wide account
        // info.
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        volleyUtil.getFromServiceByString(params, "http://doc-archive.example/archive/yongJin/searchYongJinList.do", "正在加载...", this, true, true);
    }

    @Override
    public void onItemClick(int childPosition, View v) {

    }

    @Override
    public void onItemLongClick(int childPosition, View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
