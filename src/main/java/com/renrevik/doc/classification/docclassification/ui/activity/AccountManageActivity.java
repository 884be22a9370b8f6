/*
 * Shows the signed-in user's sub-accounts and their invitation records, and lets the user add,
 * edit and delete sub-accounts through server requests. Loading runs as a chain of callbacks:
 * createContentView starts getMemberTopNum, which hands off to refreshProduct, which calls
 * refresh, which calls refreshInvite. Each step starts the next only on the outcomes its callback
 * handles, so a failed request can stop the chain before both lists are filled.
 * DocApplication.accountInfo supplies the ids sent with every request, and tv_num and the
 * sub-account adapter's list are read back when a new account is added. Each add, edit or delete
 * that succeeds calls refresh, which reloads both lists.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.InviteMessageInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.AccountManagerAdapter;
import com.renrevik.doc.classification.docclassification.ui.adapter.AccountManagerInviteAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.EditAdminDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyStytleDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements NetWorkCallback itself, but every request here builds its own anonymous
 * callback, and those callbacks hold the logic that parses the responses and chains the next load.
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, VolleyUtil.NetWorkCallback {//账号管理

    /**
     * Tag for the Log.d calls in onStart, onResponse and the sub-account numbering trace in the
     * add dialog.
     */
    private static final String TAG = "AccountSafeActivity";

    private View contentView;
    private Handler handler = new Handler();
    private SwipeRecyclerView account_recyclerView;
    private AccountManagerAdapter accountManagerAdapter;
    /**
     * Holds the sub-account limit from getMemberTopNum; the add button parses this text with
     * Long.valueOf, so the limit check sees whatever the view shows when it is clicked.
     */
    private TextView tv_num;//子账号数目上限

    /**
     * The invitation list is read-only: it gets no swipe menu and no item click listener, unlike
     * account_recyclerView.
     */
    private SwipeRecyclerView account_recyclerView_invite;//子账号邀请记录
    private AccountManagerInviteAdapter accountManagerInviteAdapter;

    @Override
    protected View createContentView(ViewGroup parent) {
        //把内容界面添加到模板中
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Because a non-null parent is passed, inflate attaches the layout to the parent and
        // returns the root, so the findViewById lookups below search the whole attached tree.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_account_manager, parent);
        account_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.account_recyclerView);
        account_recyclerView_invite = (SwipeRecyclerView) contentView.findViewById(R.id.account_recyclerView_invite);

        tv_num = (TextView) contentView.findViewById(R.id.tv_num);

        // The activity listens for row taps through onItemClick, which opens the edit dialog for
        // the tapped sub-account.
        accountManagerAdapter = new AccountManagerAdapter(this);
        accountManagerAdapter.setOnItemClickListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        account_recyclerView.addItemDecoration(divider);
        account_recyclerView.setLayoutManager(layoutManager);
        // The menu click listener and the menu creator are set before the adapter, so rows are
        // created with their swipe menu already in place.
        account_recyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        account_recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        account_recyclerView.setAdapter(accountManagerAdapter);


        RecyclerView.LayoutManager layoutManager_invite = new LinearLayoutManager(this);
        DividerItemDecoration divider_invite = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider_invite.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        account_recyclerView_invite.addItemDecoration(divider_invite);
        account_recyclerView_invite.setLayoutManager(layoutManager_invite);
        accountManagerInviteAdapter = new AccountManagerInviteAdapter(this);
        account_recyclerView_invite.setAdapter(accountManagerInviteAdapter);

        // Starts the load chain; both lists stay empty, and tv_num keeps its layout text, until
        // the responses arrive.
        getMemberTopNum();

        return contentView;
    }

    /**
     * Adds one delete button to the right-side menu of every row, regardless of viewType: 90dp
     * wide and as tall as the row.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = Utils.dp2px(AccountManageActivity.this, 90);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int height_heightDP = Utils.dp2px(AccountManageActivity.this, 90);
            SwipeMenuItem deleteItem = new SwipeMenuItem(AccountManageActivity.this).setBackground(R.drawable.dialog_btn_geli_selector)
                    .setText("删除账号").setTextSize(12).setTextColor(getResources().getColor(R.color.colorWhite)).setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。

        }
    };

    /**
     * position is the adapter row index; it is used to look up the sub-account in
     * accountManagerAdapter's list both when the prompt is built and again when it is confirmed.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // The menu is closed first, so the row slides back whether or not the user goes on to
            // confirm.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            menuBridge.getPosition(); // 菜单在Item中的Position。
            // 右侧菜单
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                final NewCommonDialog newCommonDialog = new NewCommonDialog(AccountManageActivity.this);
                // The prompt shows the row's login account name, but the request at confirm time
                // sends the row's numeric id.
                newCommonDialog.setTitle("提示").setContent("确定删除子账号“" + accountManagerAdapter.getItemInfos().get(position).getAccount() + "“吗？")
                        .setPositiveBtn("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The list is read again at confirm time, so the id comes from
                                // whatever row is at this position when the user confirms.
                                deleteFromService(String.valueOf(accountManagerAdapter.getItemInfos().get(position).getId()));
                                newCommonDialog.dismiss();
                            }
                        }).setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newCommonDialog.dismiss();
                    }
                }).show();
            }
        }
    };

    /**
     * Loads the sub-accounts belonging to the current user's company, using userId and
     * accountCompanyId from DocApplication.accountInfo. On success it replaces the adapter list
     * and then loads the invitation records. A JSON or decoding error is only printed, which
     * leaves the old list in place and skips refreshInvite.
     */
    private void refresh() {
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {


            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    try {
                        List<AccountInfo> accountInfoList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AccountInfo accountInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), AccountInfo.class);
                            // Full names arrive URL-encoded and are decoded as UTF-8 before
                            // display; for example "Li%20Ming" and "Li+Ming" both become "Li
                            // Ming".
                            accountInfo.setAccountFullName(URLDecoder.decode(accountInfo.getAccountFullName(), "UTF-8"));
                            accountInfoList.add(accountInfo);
                        }

                        accountManagerAdapter.setList(accountInfoList);
                        // Invitations are reloaded only after the account list has been set, so
                        // both lists reflect the same refresh.
                        refreshInvite();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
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
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        /**用户获取信息**/
        http.getFromServiceByString(params, "http://archive-server.example/archive/user/getUserByUnderAdmin.do", "正在加载...", AccountManageActivity.this, true, true);

    }

    /**
     * Loads the invitation records whose inviteUserId is the current user, decodes each full name,
     * and shows the result in the invitation list.
     */
    private void refreshInvite() {
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    try {
                        List<InviteMessageInfo> accountInfoList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            InviteMessageInfo accountInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), InviteMessageInfo.class);
                            accountInfo.setAccount_fullname(URLDecoder.decode(accountInfo.getAccount_fullname(), "UTF-8"));
                            // Records with acceptStatus "1" are dropped even though "1" is
                            // requested, so the list shows only status "0" and "2" records; for a
                            // response with statuses 0, 1 and 2, two rows are shown.
                            if(!accountInfo.getAcceptStatus().equals("1")){
                                accountInfoList.add(accountInfo);
                            }
                        }


                        accountManagerInviteAdapter.setList(accountInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("inviteUserId", String.valueOf(DocApplication.accountInfo.getId()));
        // The three status codes go as one comma-separated value.
        params.put("acceptStatus", "0,1,2");
        /**用户获取信息**/
        http.getFromServiceByString(params, "http://archive-server.example/archive/inviteUser/getRecordListByInviteUserId.do", "正在加载...", AccountManageActivity.this, true, true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The activity's own NetWorkCallback only logs the response; the per-request callbacks do the
     * parsing.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean success, String exception) {
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    /**
     * Opens the edit dialog prefilled with the tapped row's full name, phone and password. The
     * name and password are captured when the dialog opens and compared with the dialog fields on
     * confirm.
     */
    @Override
    public void onItemClick(final int position, View v) {//当前账号
        final EditAdminDialog editAdminDialog = new EditAdminDialog(this);
        final String account = accountManagerAdapter.getItemInfos().get(position).getAccountFullName();
        String phone = accountManagerAdapter.getItemInfos().get(position).getUserPhone();
        final String password = accountManagerAdapter.getItemInfos().get(position).getPassword();

        editAdminDialog.setPhoneEditText(phone).
                setUserEditText(account).setVertifyEditText(password).
                setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editAdminDialog.dismiss();
                    }
                }).setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is read again from the row, and set to "" when StringUtils.isEmpty
                // reports it empty, so the comparison below has a string to call equals on.
                String phone = accountManagerAdapter.getItemInfos().get(position).getUserPhone();
                if (StringUtils.isEmpty(phone)) {
                    phone = "";
                }
                // A request is sent only if at least one field changed. The last argument is true
                // when the phone is unchanged; for example, editing only the name sends true, and
                // editFromService then leaves phone out.
                if (!account.equals(editAdminDialog.getUser()) || !phone.equals(editAdminDialog.getPhone()) || !password.equals(editAdminDialog.getVertify())) {
                    editFromService(editAdminDialog, editAdminDialog.getUser(), editAdminDialog.getPhone(), editAdminDialog.getVertify(), accountManagerAdapter.getItemInfos().get(position).getId(), phone.equals(editAdminDialog.getPhone()));
                }

                // The dialog closes whether or not a request was sent; the list updates only when
                // the edit succeeds and refresh runs.
                editAdminDialog.dismiss();
            }
        }).show();
    }

    /*获取子账号数目*/
    private void getMemberTopNum() {
        // Fetches the sub-account limit for this user and shows it in tv_num if the value is
        // non-empty. The chain goes on to refreshProduct on success, even after a JSON error, and
        // also on a network error. When the server replies with success false, the chain stops and
        // neither list loads.
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    try {
                        String num = jsonObject.getString("resultObj");
                        if (!StringUtils.isEmpty(num)) {
                            tv_num.setText(num);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshProduct();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshProduct();
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));

        http.getFromServiceByString(params, "http://archive-server.example/archive/getConfig/getSubAccountCount.do", "正在加载...", AccountManageActivity.this, true, true);
    }

    /**
     * Replaced with a new list on every successful product response, and cached in shared
     * preferences as JSON.
     */
    private List<ProductUpdateInfo> productUpdateInfos;

    /**
     * Loads the product list and stores it locally, then continues to refresh when the server
     * reports success. A network error ends the chain here, so the account and invitation lists
     * stay empty.
     */
    private void refreshProduct() {
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    try {
                        productUpdateInfos = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // The cache is written only when the array is non-empty, so an empty
                        // response keeps the previously stored product list.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ProductUpdateInfo productUpdateInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), ProductUpdateInfo.class);
                                productUpdateInfos.add(productUpdateInfo);
                            }
                            SharedPreferenceUtil.setSharedPreference(AccountManageActivity.this, ProductUpdateInfo.localStorageKey, GSonUtil.createGSon().toJson(productUpdateInfos));

                            DocApplication.accountInfo.getFreeType();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // refresh runs after the try/catch, so the account list still loads when the
                    // product JSON fails to parse.
                    refresh();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // The product list request sends no parameters.
        Map<String, String> params = new HashMap<>();
        /**更新产品信息**/
        http.getFromServiceByString(params, "http://archive-server.example/archive/getConfig/getProductList.do", "正在加载...", AccountManageActivity.this, true, true);

    }

    /**
     * userId is the row's numeric id as a string. A success shows a toast and reloads both lists;
     * on failure nothing changes on screen.
     */
    private void deleteFromService(String userId) {
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    Toast.makeText(AccountManageActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                    refresh();
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        /**删除子账号**/
        http.getFromServiceByString(params, "http://archive-server.example/archive/user/deleteUserById.do", "正在删除...", AccountManageActivity.this, true, true);

    }

    /**
     * isExit is true when the phone was not changed, and in that case the phone parameter is left
     * out. The full name and password are always sent, together with the row id and the current
     * company id.
     */
    private void editFromService(final EditAdminDialog editAdminDialog, String user, String phone, String vertify, int id, boolean isExit) {
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    refresh();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String id_admin = String.valueOf(id);
        params.put("id", id_admin);
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        // For example, changing only the password sends id, accountCompanyId, accountFullName and
        // password, without phone.
        if (!isExit) {
            params.put("phone", phone);
        }
        params.put("accountFullName", user);
        params.put("password", vertify);


        /**修改用户信息相关**/
        http.getFromServiceByString(params, "https://archive-server.example/archive/user/modifyAdminInfo.do", "正在加载...", AccountManageActivity.this, true, true);
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

    /**
     * The right title of the title bar becomes the add sub-account button, and its image is
     * hidden.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setRightTitle(getResources().getString(R.string.str_account_distribute));
        getTitleBar().setOnRightTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//子账号添加按钮
                // The add is blocked once the number of rows reaches the limit in tv_num; for
                // example, 3 rows against a limit of "3" opens the upgrade dialog instead of the
                // add dialog.
                long currentSize = accountManagerAdapter.getItemInfos().size();
                long limitSize = Long.valueOf(tv_num.getText().toString());
                if (currentSize >= limitSize) {
                    final MyStytleDialog myStytleDialog_pc = new MyStytleDialog(AccountManageActivity.this);
                    myStytleDialog_pc.setTitle("已达到版本上限！").setContent("当前拥有子账号数已经达到套餐上限！").setKnowBtn("立即购买子账号", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only accountType 1 opens the purchase screen and closes the dialog;
                            // any other type gets a toast and the dialog stays open.
                            if (Integer.valueOf(DocApplication.accountInfo.getAccountType()) == 1) {
                                Intent payIntent = new Intent(AccountManageActivity.this, AccountUpdateProductListActivity.class);
                                Bundle paybundle = new Bundle();
                                payIntent.putExtras(paybundle);
                                startActivity(payIntent);
                                myStytleDialog_pc.dismiss();
                            } else {//子账号没有支付权限
                                Toast.makeText(AccountManageActivity.this, "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                } else {
                    // Add flow: the dialog starts empty, and a new login name is built from the
                    // current account plus a two-digit sequence number.
                    final EditAdminDialog editAdminDialog = new EditAdminDialog(AccountManageActivity.this);
                    editAdminDialog.setPositiveBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String name = editAdminDialog.getUser();
                            String phone = editAdminDialog.getPhone();
                            String verfify = editAdminDialog.getVertify();
                            // All three fields must be non-empty, and the phone must be exactly 11
                            // characters long; only the length is checked.
                            if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(phone) && !StringUtils.isEmpty(verfify)) {
                                if (phone.length() == 11) {
                                    int currentNum = 0;
                                    if (accountManagerAdapter.getItemInfos().size() > 0) {
                                        Log.d(TAG, ">0");
                                        // The next number comes from the last row, not the largest
                                        // one. Its last two characters are parsed, so for a last
                                        // account ending in "07", currentNum is 7 and the new
                                        // suffix is "08". The three substrings logged below are
                                        // for tracing only, and only num is used.
                                        AccountInfo accountInfo = accountManagerAdapter.getItemInfos().get(accountManagerAdapter.getItemInfos().size() - 1);
                                        int length = accountInfo.getAccount().length();
                                        String num = accountInfo.getAccount().substring(length - 2, length);
                                        Log.d(TAG, "num =" + num);
                                        String numOne = accountInfo.getAccount().substring(length - 2, length - 1);
                                        Log.d(TAG, "numOne =" + numOne);
                                        String numLast = accountInfo.getAccount().substring(length - 1, length);
                                        Log.d(TAG, "numLast =" + numLast);

                                        if (!StringUtils.isEmpty(num)) {
                                            currentNum = Integer.valueOf(num);
                                        }
                                    } else {
                                        Log.d(TAG, "==0");
                                        // With no rows the numbering starts from 0, so the first
                                        // sub-account gets the suffix "01".
                                        currentNum = 0;
                                    }

                                    // 新子账号 = 主账号 + 两位序号
                                    String account = "";
                                    // Numbers below 10 are padded to two digits: currentNum 8
                                    // gives "09", 9 gives "10" and 12 gives "13". After 99 the
                                    // suffix becomes three digits.
                                    if (currentNum < 9) {
                                        account += DocApplication.accountInfo.getAccount() + "0" + String.valueOf((currentNum + 1));
                                    } else {
                                        account += DocApplication.accountInfo.getAccount() + String.valueOf((currentNum + 1));
                                    }

                                    // The dialog closes as soon as the request is sent; the new
                                    // row appears only after a successful response triggers
                                    // refresh.
                                    addAccountFromService(phone, name, account, verfify);
                                    editAdminDialog.dismiss();
                                } else {
                                    Toast.makeText(AccountManageActivity.this, "请填写正确的手机号码！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AccountManageActivity.this, "资料没填完整！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setCancelBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editAdminDialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_manage));
    }

    /**
     * Creates a sub-account with accountType "0". It copies the company, freeType, city, area and
     * invite code from the current account and sets inviteUserId to the current user's id, which
     * is the same id refreshInvite uses in its query. On success both lists are reloaded.
     */
    private void addAccountFromService(String userPhone, String accountFullName, String account, String password) {
        VolleyUtil http = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String exception) {
                if (success) {
                    refresh();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("userPhone", userPhone);
        params.put("accountFullName", accountFullName);
        params.put("password", password);
        params.put("account", account);
        params.put("accountType", "0");
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        params.put("freeType", String.valueOf(DocApplication.accountInfo.getFreeType()));
        params.put("cityCode", String.valueOf(DocApplication.accountInfo.getCityCode()));
        params.put("areaCode", String.valueOf(DocApplication.accountInfo.getAreaCode()));
        params.put("inviteCode", String.valueOf(DocApplication.accountInfo.getInviteCode()));
        params.put("inviteUserId", String.valueOf(DocApplication.accountInfo.getId()));
        /**添加子账号相关**/
        http.getFromServiceByString(params, "https://archive-server.example/archive/user/addSubAccount.do", "正在添加...", AccountManageActivity.this, true, true);
    }
}
