/*
 * Shows the current account's invitation messages and lets the user accept or decline an
 * invitation or claim a team trial. On each resume, refresh() fetches records for the cached
 * DocApplication.accountInfo and parses them into InviteMessageInfo objects. If the account has
 * not claimed the trial, it appends a locally built entry, then hands the list to the adapter. A
 * tap opens a MyMessageInfoDialog: the local entry can lead to getVipChangesFromService, which
 * marks and persists the account as beta. Other entries call updateStatus, which reloads the list
 * on success.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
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
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.InviteMessageInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.InviteMessageListAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyMessageInfoDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名： 邀请消息页面
 */

public class AccountInviteMessageListActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Tag for this activity's log output, used in onStart.
     */
    private final static String TAG = AccountInviteMessageListActivity.class.getSimpleName();
    private View contentView;
    private SwipeRecyclerView account_recyclerView;
    private InviteMessageListAdapter inviteMessageListAdapter;

    /**
     * Gives each row one right-side swipe button 90dp wide that fills the row's height.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {

            int width = Utils.dp2px(AccountInviteMessageListActivity.this, 90);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Utils.dp2px(AccountInviteMessageListActivity.this, 90);
            SwipeMenuItem deleteItem = new SwipeMenuItem(AccountInviteMessageListActivity.this).setBackground(R.drawable.dialog_btn_selector).setText("分配账号")
                    .setTextSize(12).setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width).setHeight(height);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }
    };

    /**
     * Closes the open swipe menu first, then reads which side and which button was tapped.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

        }
    };

    /**
     * Inflates the layout into the container supplied by BaseActivity and wires the recycler view
     * to a vertical LinearLayoutManager and the adapter. This activity is passed for both adapter
     * constructor arguments, so its onItemClick receives row taps.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        // Pan rather than resize the window when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_invite_message_list, container);

        account_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.account_recyclerView);

        inviteMessageListAdapter = new InviteMessageListAdapter(this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        account_recyclerView.setLayoutManager(mLayoutManager);

        account_recyclerView.setAdapter(inviteMessageListAdapter);
        return contentView;
    }

    /**
     * Reloading here means the list is fetched again whenever the user returns, for example from
     * the product list opened by the trial dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refresh();
    }

    /**
     * Shows the title bar, which is hidden unless made visible here, and sets its title from
     * resources.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_invite_message));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * Builds a fresh request each time. On success it rebuilds the whole list, so entries the
     * server no longer returns drop out.
     */
    private void refresh() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String errorString) {
                if (isSuccess) {
                    try {
                        List<InviteMessageInfo> data = new ArrayList<>();

                        // Each element of resultObj is read as a JSON string and parsed with Gson.
                        // A JSONException, such as a missing resultObj, skips setList and leaves
                        // the previous list showing.
                        JSONArray objs = response.getJSONArray("resultObj");
                        for (int i = 0; i < objs.length(); i++) {
                            InviteMessageInfo info = GSonUtil.createGSon().fromJson(objs.getString(i), InviteMessageInfo.class);
                            data.add(info);
                        }

                        // Normalises an empty betaType to "0" on the shared account object, so the
                        // equals call below has a value to compare.
                        if (StringUtils.isEmpty(DocApplication.accountInfo.getBetaType())) {
                            DocApplication.accountInfo.setBetaType("0");
                        }
                        // The trial entry is added only when betaType is not "1" and freeType is
                        // 0. For example, betaType "0" with freeType 0 appends it at the end of
                        // the list. Once a claim succeeds, betaType becomes "1" and later
                        // refreshes omit it.
                        if (!DocApplication.accountInfo.getBetaType().equals("1") && DocApplication.accountInfo.getFreeType()== 0) {
                            InviteMessageInfo info = new InviteMessageInfo();
                            info.setCreateTime(Utils.getPictureName());
                            info.setContent("点击领取团队专业版试用权限");
                            // onItemClick compares messageType with "1" to route a tap to the
                            // trial dialog instead of the invite dialog.
                            info.setMessageType("1");
                            data.add(info);
                        }

                        // Replaces the adapter's data with the newly built list.
                        inviteMessageListAdapter.setList(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Requests this account's records with acceptStatus 0, a value distinct from the 1
        // (accept) and 2 (decline) that updateStatus sends.
        Map<String, String> params = new HashMap<>();
        params.put("accepterId", String.valueOf(DocApplication.accountInfo.getId()));
        params.put("acceptStatus", "0");
        volleyUtil.getFromServiceByString(params, "http://docserver.example/archive/inviteUser/getInviteRecordList.do"
                , "正在加载...", this, true, true);
    }

    /**
     * Sends the chosen acceptStatus for one invitation record id. On success it shows a toast and
     * calls refresh, so the list reflects the change.
     */
    private void updateStatus(String	id,String acceptStatus) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String errorString) {
                if (isSuccess) {
                    Toast.makeText(AccountInviteMessageListActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    refresh();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("acceptStatus", acceptStatus);
        volleyUtil.getFromServiceByString(params, "http://docserver.example/archive/inviteUser/updateInviteRecord.do"
                , "正在加载...", this, true, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Asks the server to set this account to betaType 1 and freeType 2 for 5 days, the same five
     * days the trial dialog promises.
     */
    private void getVipChangesFromService() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String errorString) {
                if (isSuccess) {
                    Toast.makeText(AccountInviteMessageListActivity.this, "领取成功！", Toast.LENGTH_SHORT).show();
                    // 更改缓存的AccountInfo信息
                    DocApplication.accountInfo.setBetaType("1");
                    // Stores the whole updated accountInfo as JSON under
                    // AccountInfo.localStorageKey, so the local copy matches what was just set on
                    // the shared object.
                    SharedPreferenceUtil.setSharedPreference(AccountInviteMessageListActivity.this, AccountInfo.localStorageKey, GSonUtil.createGSon().toJson(DocApplication.accountInfo));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(DocApplication.accountInfo.getId()));
        params.put("days", "5");
        params.put("betaType", "1");
        params.put("freeType", "2");
        volleyUtil.getFromServiceByString(params, "http://docserver.example/archive/user/updateAdminToBetaType.do"
                , "正在提交...", this, true, true);
    }

    /**
     * The position indexes the adapter's current list. The handler branches on messageType: "1"
     * opens the trial dialog, and anything else opens the accept/decline dialog.
     */
    @Override
    public void onItemClick(final int position, View view) {

        InviteMessageInfo inviteMessageInfo= inviteMessageListAdapter.getItemInfos().get(position);
        if(inviteMessageInfo.getMessageType().equals("1")){
            final MyMessageInfoDialog myMessageInfoDialog = new MyMessageInfoDialog(this);
            myMessageInfoDialog.setContent("恭喜你获得团队专业版试用5天").setContent2(false).setCancelBtn("查看专业版功能", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountInviteMessageListActivity.this, AccountUpdateProductListActivity.class);
                    startActivity(intent);
                    myMessageInfoDialog.dismiss();
                }
            }).setPositiveBtn("立即领取", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 判断是否有管理员的操作权限
                    if (Integer.valueOf(DocApplication.accountInfo.getAccountType()) == 1) {
                        getVipChangesFromService();
                    } else {
                        Toast.makeText(AccountInviteMessageListActivity.this, "你没有管理员操作权限！", Toast.LENGTH_SHORT).show();
                    }

                    myMessageInfoDialog.dismiss();
                }
            }).show();
        } else{
            // Invitations already accepted (acceptStatus "1") show a toast and open no dialog.
            if(inviteMessageListAdapter.getItemInfos().get(position).getAcceptStatus().equals("1")){
                Toast.makeText(this,"该消息您已经处理为接受！",Toast.LENGTH_SHORT).show();
                return;
            }
            final MyMessageInfoDialog myMessageInfoDialog = new MyMessageInfoDialog(this);
            // The message names the inviter's phone and company and warns that accepting turns
            // this account into their sub-account.
            myMessageInfoDialog.setContent(inviteMessageInfo.getUserphone()+"（"+inviteMessageInfo.getCompany_name()+"）邀请你加入，接受邀请将成为对方的子账号用户，当前账户信息将被注销，当前文件资料将被删除。").setCancelBtn("拒绝邀请", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining sends status "2". The record is looked up again from the adapter
                    // by the captured final position when the button is pressed.
                    updateStatus(inviteMessageListAdapter.getItemInfos().get(position).getId(),"2");
                    myMessageInfoDialog.dismiss();
                }
            }).setPositiveBtn("接受邀请", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting sends status "1" for the same record, then closes the dialog.
                    updateStatus(inviteMessageListAdapter.getItemInfos().get(position).getId(),"1");
                    myMessageInfoDialog.dismiss();
                }
            }).show();
        }

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }
}
