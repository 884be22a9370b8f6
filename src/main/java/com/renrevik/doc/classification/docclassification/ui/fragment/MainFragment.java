/*
 * Shows the user's archive tasks as four status tabs (to sort, to report, to collect payment,
 * finished) and lets the user create, rename, delete and advance or roll back tasks through HTTP
 * calls made with VolleyUtil. refresh asks the server for every task, onResponse parses the reply
 * into taskInfoList, and GreenDaoTask sorts that list into the four tab lists and hands the
 * selected one to MainTaskAdapter. Each write request made with the shared volleyUtil first sets
 * file_change_type, and onResponse reads that field to decide what to do with the reply. The
 * message badge, the task-limit check and the client list each use their own VolleyUtil and
 * callback, so they never touch file_change_type. The swipe menu's items and their actions depend
 * on accountType.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.InviteMessageInfo;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.bean.SaveCompanyInfo;
import com.renrevik.doc.classification.docclassification.bean.TaskInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountInviteMessageListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountXuFeiActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountUpdateProductListActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.MainTaskAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.AddDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.DeleteDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyStytleDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页界面
 */

public class MainFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback,
        OnCreateNewTask, OnItemClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Selected tab, holding one of the STATUS_* values and starting at STATUS_CREATE. The tab
     * click handler writes it. GreenDaoTask.onPostExecute reads it to pick the list to display,
     * and the swipe menu listeners read it to decide whether an action is allowed.
     */
    private int status = 1;
    private RelativeLayout task_add;
    private TextView tv_ready_to;
    private TextView tv_ready_report;
    private TextView tv_ready_money;
    private TextView tv_finished;
    private View rootView;
    private SwipeRecyclerView task_recyclerView;
    /**
     * Holds the raw result of the last task query in server order. GreenDaoTask splits it into the
     * four lists below by TaskInfo.getStatus(). refresh clears all five lists before each new
     * query.
     */
    private List<TaskInfo> taskInfoList = new ArrayList();//所有任务集合
    private List<TaskInfo> taskInfoListOne = new ArrayList();//待整理
    private List<TaskInfo> taskInfoListTwo = new ArrayList();//待出报表
    private List<TaskInfo> taskInfoListThree = new ArrayList();//待收款
    private List<TaskInfo> taskInfoListFour = new ArrayList();//已完成

    private List<FileInfo> fileInfoList = new ArrayList();

    /**
     * These values must match the status numbers the server returns in TaskInfo.getStatus(),
     * because onPostExecute sorts tasks by comparing against them. updateTask sends the same
     * numbers back when it changes a task's state.
     */
    private static final int STATUS_CREATE = 1;
    private static final int STATUS_EXPORT = 2;
    private static final int STATUS_GETMONEY = 3;
    private static final int STATUS_FINISH = 4;
    private RecyclerView.LayoutManager layoutManager;
    private MainTaskAdapter mAdapter;
    private String companyName;
    private TaskInfo addTaskInfo;
    private VolleyUtil volleyUtil;
    private AddDialog addDialog;
    /**
     * Tag for the request most recently sent on the shared volleyUtil. It must be set before each
     * getFromServiceByString call on that instance, because onResponse uses whatever value the
     * field holds when the reply arrives.
     */
    private FILE_CHANGE_TYPE file_change_type;
    private EditText search_input;
    private LoadingDialog dialog = null;
    /**
     * Row index saved by onItemClick, so that the delete dialog's confirm handler can read the
     * task from mAdapter.getItemInfos() later.
     */
    private int curPosition;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Prevents onResume from refreshing a second time right after onCreateView has already loaded
     * the list. onDestroyView resets it to false, so a recreated view again skips its first
     * resume.
     */
    private boolean isOnCreate = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Integer.valueOf throws NumberFormatException if the stored account type is null or not a
        // number. A value of 0 selects the rename/confirm swipe menu; any other value selects the
        // roll-back/confirm menu.
        accountType = Integer.valueOf(DocApplication.accountInfo.getAccountType());
        Log.d(TAG, "accountType =" + accountType);
        rootView = inflater.inflate(R.layout.fragment_main, null);
        volleyUtil = new VolleyUtil(getActivity(), this);
        tv_ready_to = (TextView) rootView.findViewById(R.id.tv_ready_to);
        tv_ready_report = (TextView) rootView.findViewById(R.id.tv_ready_report);
        tv_ready_money = (TextView) rootView.findViewById(R.id.tv_ready_money);
        tv_finished = (TextView) rootView.findViewById(R.id.tv_finished);

        tv_ready_to.setOnClickListener(this);
        tv_ready_report.setOnClickListener(this);
        tv_ready_money.setOnClickListener(this);
        tv_finished.setOnClickListener(this);
        rootView.findViewById(R.id.layout_message).setOnClickListener(this);

        task_add = (RelativeLayout) rootView.findViewById(R.id.task_add);
        task_add.setOnClickListener(this);
        task_recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        search_input = (EditText) rootView.findViewById(R.id.search_input);
        // The adapter receives this fragment as its OnItemClickListener, which routes row clicks
        // to onItemClick (the delete dialog).
        mAdapter = new MainTaskAdapter(getActivity(), this);
        layoutManager = new LinearLayoutManager(getContext());
        task_recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_main));
        task_recyclerView.addItemDecoration(divider);
        // The creator and the click listener must be set as a matching pair: position 0 in
        // mSwipeMenuCreator is rename, while position 0 in mSwipeMenuCreatorManage is roll back.
        // Each listener reads menu position 0 accordingly.
        if (accountType == 0) {
            task_recyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
            task_recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        } else {
            task_recyclerView.setOnItemMenuClickListener(onItemMenuClickListenerManager);
            task_recyclerView.setSwipeMenuCreator(mSwipeMenuCreatorManage);
        }
        task_recyclerView.setAdapter(mAdapter);

        // Each keystroke passes the whole current text to mAdapter.search. Tab switches call
        // setText(""), which fires this watcher and passes an empty query to the adapter.
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "onTextChanged  charSequence =" + charSequence);
                mAdapter.search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //初始化加载对话框
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        // A pull-to-refresh calls refresh(false), which skips the loading dialog because the pull
        // gesture already shows its own indicator. onResponse and onErrorResponse both call
        // setRefreshing(false) to stop that indicator.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        task_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only after scrolling stops and the list can no longer scroll down, meaning
                // the last row is visible. In that state it switches the layout into its
                // loading-more state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // This first load shows the loading dialog. The onResume call that follows is skipped
        // through isOnCreate.
        refresh(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "MainFragment onResume");
        // On every resume after the first one, the list is reloaded quietly, without the loading
        // dialog, so changes made in other screens appear. The unread badge is refreshed on every
        // resume.
        if (isOnCreate) {
            refresh(false);
        } else {
            isOnCreate = true; //首次onResume时onCreateView已经刷新过，不再重复刷新
        }

        getMessagesFromService();
    }

    /**
     * 获取最新消息
     */
    private void getMessagesFromService() {
        // Asks the server for invitations addressed to this user whose acceptStatus is 0. The
        // callback turns the number returned into the unread badge on layout_message.
        Log.d(TAG, "getMessagesFromService ");
        final VolleyUtil volleyUtil = new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        List<InviteMessageInfo> inviteMessageInfos = new ArrayList();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            InviteMessageInfo inviteMessageInfo = GSonUtil.createGSon()
                                    .fromJson(jsonArray.getString(i), InviteMessageInfo.class);
                            inviteMessageInfos.add(inviteMessageInfo);
                        }
                        // The badge count starts as the number of returned invitations.
                        int count = jsonArray.length();
                        // A missing beta type is written back into the shared account info as "0",
                        // so later reads through getBetaType never see it empty.
                        if (StringUtils.isEmpty(DocApplication.accountInfo.getBetaType())) {
                            DocApplication.accountInfo.setBetaType("0");
                        }
                        // Non-beta users on the free plan (freeType 0) get one extra badge count.
                        // Example: two pending invitations for such a user show a badge of 3; the
                        // same invitations for a beta user show 2. With zero invitations, a paying
                        // user sees no badge.
                        if (!DocApplication.accountInfo.getBetaType().equals("1") && DocApplication.accountInfo.getFreeType() == 0) {
                            ++count;
                        }
                        if (count > 0) {
                            ((TextView) rootView.findViewById(R.id.unread_number)).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.unread_number)).setText(String.valueOf(count));
                        } else {
                            ((TextView) rootView.findViewById(R.id.unread_number)).setVisibility(View.GONE);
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
        // No loading dialog is shown (the two false flags), so the badge updates silently in the
        // background on each resume.
        Map<String, String> params = new HashMap();
        params.put("accepterId", String.valueOf(DocApplication.accountInfo.getId()));
        params.put("acceptStatus", "0");
        volleyUtil.getFromServiceByString(params, "http://doc-archive.example/archive/inviteUser/getInviteRecordList.do",
                "正在加载...", getActivity(), false, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isOnCreate = false;
    }

    /**
     * Routes clicks on the add button, the four status tabs and the message entry. Each tab case
     * highlights its own button, resets the other three, swaps the adapter to that tab's list,
     * sets swipe-menu availability per row and clears the search box.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_add://创建客户
                judgeToCreateTask();
                break;
            case R.id.tv_ready_to:
                task_recyclerView.smoothCloseMenu();
                status = STATUS_CREATE;
                tv_ready_to.setBackgroundResource(R.mipmap.icon_main_btn_d);
                tv_ready_to.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_ready_report.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_report.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_ready_money.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_money.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_finished.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_finished.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                mAdapter.setList(taskInfoListOne);
                // Swipe menus on the to-sort tab are enabled only for accountType 0, whose menu
                // offers rename. For other account types the menu is off here, because rolling
                // back from the first status would go below it.
                if (accountType == 0) {
                    for (int i = 0; i < taskInfoListOne.size(); i++) {
                        task_recyclerView.setSwipeItemMenuEnabled(i, true);
                    }
                } else {
                    for (int i = 0; i < taskInfoListOne.size(); i++) {
                        task_recyclerView.setSwipeItemMenuEnabled(i, false);
                    }
                }
                // Clearing the search text fires the TextWatcher, which sends an empty query to
                // the adapter for the newly shown list.
                search_input.setText("");
                break;
            case R.id.tv_ready_report:
                status = STATUS_EXPORT;
                tv_ready_report.setBackgroundResource(R.mipmap.icon_main_btn_d);
                tv_ready_report.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_ready_money.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_money.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_ready_to.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_to.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_finished.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_finished.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                mAdapter.setList(taskInfoListTwo);
                // The to-report and to-collect tabs enable swipe menus for every account type. The
                // listeners then decide per action whether the current tab allows it.
                for (int i = 0; i < taskInfoListTwo.size(); i++) {
                    task_recyclerView.setSwipeItemMenuEnabled(i, true);
                }
                search_input.setText("");
                break;
            case R.id.tv_ready_money:
                status = STATUS_GETMONEY;
                tv_ready_money.setBackgroundResource(R.mipmap.icon_main_btn_d);
                tv_ready_money.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_ready_report.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_report.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_ready_to.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_to.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_finished.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_finished.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                mAdapter.setList(taskInfoListThree);
                for (int i = 0; i < taskInfoListThree.size(); i++) {
                    task_recyclerView.setSwipeItemMenuEnabled(i, true);
                }
                search_input.setText("");
                break;
            case R.id.tv_finished:
                status = STATUS_FINISH;
                tv_finished.setBackgroundResource(R.mipmap.icon_main_btn_d);
                tv_finished.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_ready_money.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_money.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_ready_report.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_report.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                tv_ready_to.setBackgroundResource(R.mipmap.icon_main_btn_u);
                tv_ready_to.setTextColor(getResources().getColor(R.color.color_2c2c2c));
                mAdapter.setList(taskInfoListFour);
                // On the finished tab, the reverse of the to-sort tab applies: accountType 0 has
                // no menu, while other types can roll a finished task back or see the confirm
                // item.
                if (accountType == 0) {
                    for (int i = 0; i < taskInfoListFour.size(); i++) {
                        task_recyclerView.setSwipeItemMenuEnabled(i, false);
                    }
                } else {
                    for (int i = 0; i < taskInfoListFour.size(); i++) {
                        task_recyclerView.setSwipeItemMenuEnabled(i, true);
                    }
                }
                search_input.setText("");
                break;
            case R.id.layout_message:
                Intent meeageIntent = new Intent(getActivity(), AccountInviteMessageListActivity.class);
                startActivity(meeageIntent);
                break;
        }
    }


    /**
     * Plan type copied from getFreeType by judgeToCreateTask. judgeFromService and its callback
     * read it later to choose a query and interpret the reply. In judgeToCreateTask, 0 means free,
     * while 1 or 2 skip the limit check.
     */
    private int userType;

    /**
     * For any plan value other than 0, 1 or 2, tapping add does nothing.
     */
    private void judgeToCreateTask() {
        userType = DocApplication.accountInfo.getFreeType();
        if (userType == 0) {//普通用户
            judgeFromService();//判断在云服务器上的任务数量是否已经达到上限
        } else if (userType == 1 || userType == 2) {//专业版标准版
            showClientDilog();//显示一个客户列表提示框，新建客户或选取同个客户创建新的年
        }
    }

    /**
     * Shows the suspended-account notice. Only accountType 1 can open the renewal screen, which
     * receives an extra "type" of 1; other account types get a toast saying they lack payment
     * rights, and the dialog stays open.
     */
    private void showNoMoneyDialog() {
        MyStytleDialog myStytleDialog_pc = new MyStytleDialog(getActivity());
        myStytleDialog_pc.setTitle("温馨提示").setContent("你的账号已欠费停用，如需恢复使用，请续费。")
                .setKnowBtn("续费", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                        if (type == 1) {
                            Intent payIntent = new Intent(getActivity(), AccountXuFeiActivity.class);
                            Bundle paybundle = new Bundle();
                            paybundle.putInt("type", 1);
                            payIntent.putExtras(paybundle);
                            startActivity(payIntent);
                            myStytleDialog_pc.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }

    /**
     * Used only for free-plan users before creating a client. It fetches the free product
     * configuration for the account's company, then compares the existing task count with the
     * limit, either opening the client list or showing the upgrade prompt.
     */
    private void judgeFromService() {//判断在云服务器上的任务数量是否已经达到上限
        final VolleyUtil volleyUtil = new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("resultObj");

                        if (userType == 0) {//普通用户
                            String taskCount = jsonObject1.getString("existTaskCount");//已添加任务数量
                            ProductUpdateInfo productUpdateInfo = GSonUtil.createGSon().fromJson(jsonObject1
                                    .getJSONArray("productList").getString(0), ProductUpdateInfo.class);
                            // The limit comes from the first entry of productList. An empty
                            // customCount leaves the limit at 0.
                            int customCount = 0;
                            if (!StringUtils.isEmpty(productUpdateInfo.getCustomCount())) {
                                customCount = Integer.valueOf(productUpdateInfo.getCustomCount());//免费用户可以创建的客户数量
                            }
                            // An empty existTaskCount counts as under the limit. Example:
                            // customCount "2" with existTaskCount "1" opens the client list, while
                            // existTaskCount "2" fails 2 < 2 and shows the upgrade dialog. A limit
                            // of 0 blocks any non-negative count.
                            if (StringUtils.isEmpty(taskCount)
                                    || Integer.valueOf(taskCount) < customCount) {//小于免费用户可以创建的客户数量，显示一个客户列表提示框，新建客户或选取同个客户创建新的年
                                showClientDilog();
                            } else {//已经达到上限，显示免费版弹窗，提示升级
                                MyStytleDialog myStytleDialog_pc = new MyStytleDialog(getActivity());
                                myStytleDialog_pc.setTitle("已达到免费版本上限！").setContent("普通版用户仅可建立客户数x2，文件数x100；" +
                                        "继续使用请删除文件或升级为专业版。").setKnowBtn("立即升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // As in the renewal dialog, only accountType 1 is taken to
                                        // the upgrade product list. Other types get the
                                        // no-payment-rights toast.
                                        int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                                        if (type == 1) {
                                            Intent payIntent = new Intent(getActivity(), AccountUpdateProductListActivity.class);
                                            Bundle paybundle = new Bundle();
                                            payIntent.putExtras(paybundle);
                                            startActivity(payIntent);
                                            myStytleDialog_pc.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                            }
                        } else if (userType == 1) {//专业版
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
        Map<String, String> params = new HashMap();
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        //普通版查询
        if (userType == 0) {
            // Both true flags show the loading dialog during this check.
            volleyUtil.getFromServiceByString(params, "http://doc-archive.example/archive/getConfig/getCommonProdConfig",
                    "正在加载...", getActivity(),
                    true, true);
        } else if (userType == 1) {//专业版
        }
    }

    /**
     * Asks for a new client name. On confirm, it stores the name in companyName before calling
     * createTaskFromService, which checks that field and not its argument.
     */
    private void createTask() {
        addDialog = new AddDialog(getActivity());
        addDialog.setTitle("新建客户").setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyName = addDialog.getName();
                createTaskFromService(companyName);
                addDialog.dismiss();
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        }).show();
    }

    /**
     * Loads the saved companies for the account and shows them in PickExitCompanyDialog, with
     * names in server order. The dialog gets this fragment as its OnCreateNewTask listener, and
     * its create entry opens the new-client name dialog.
     */
    private void showClientDilog() {//客户列表
        final VolleyUtil volleyUtil = new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    List<SaveCompanyInfo> list = new ArrayList();
                    List<String> stringList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SaveCompanyInfo saveCompanyInfo = GSonUtil.createGSon()
                                    .fromJson(jsonArray.getString(i), SaveCompanyInfo.class);
                            list.add(saveCompanyInfo);
                            stringList.add(saveCompanyInfo.getCompanyName());
                        }
                        PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(getActivity(),
                                stringList, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                        pickExitCompanyDialog.setListener(MainFragment.this).setTitle("客户列表")
                                .setTvCreate(null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        createTask();
                                        pickExitCompanyDialog.dismiss();
                                    }
                                }).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // createrId "0" is sent together with the company id, the same pair that refresh uses for
        // account type 1.
        Map<String, String> params = new HashMap();
        Integer.valueOf(DocApplication.accountInfo.getAccountType());
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        params.put("createrId", "0");
        volleyUtil.getFromServiceByString(params, "http://doc-archive.example/archive/taskCompany/searchTaskCompany.do",
                "正在加载...", getActivity(), true, true);
    }

    /**
     * Called by the adapter with the row index. It opens a dialog that requires a deletion reason
     * before it sends the delete request.
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        curPosition = childPosition;
        final DeleteDialog deleteDialog = new DeleteDialog(getActivity());
        deleteDialog.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reason keeps the dialog open and shows a toast, so no request is sent.
                if (StringUtils.isEmpty(deleteDialog.getName())) {
                    Toast.makeText(getActivity(), "请输入删除原因！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Map<String, String> data = new HashMap<>();
                    try {
                        // The task id is read from mAdapter.getItemInfos() at the stored index, so
                        // the index must still point to the same row when the user confirms.
                        data.put("taskId", String.valueOf(mAdapter.getItemInfos().get(curPosition).getId()));
                        data.put("isDelete", "1");
                        // The reason is URL-encoded as UTF-8 before it goes into the parameter
                        // map. Java always supports UTF-8, so in practice the catch below does not
                        // run.
                        data.put("deleteReason", URLEncoder.encode(deleteDialog.getName(), "UTF-8"));
                        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                        // DELETE tells onResponse to reload the full list once the server
                        // confirms.
                        file_change_type = FILE_CHANGE_TYPE.DELETE;
                        volleyUtil.getFromServiceByString(data, "http://doc-archive.example/archive/task/deleteTask.do", "正在删除...", getActivity(), true, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    deleteDialog.dismiss();
                }
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    /**
     * Values for file_change_type and for the GreenDaoTask parameter. QUERY marks the task list
     * fetch, and QUERY_FROM_SERVICE_CALLBACK tells GreenDaoTask to regroup. ADDDIR, DELETE, UPDATE
     * and UPDATE_TASK all lead to refresh(true) after a successful reply.
     */
    enum FILE_CHANGE_TYPE {
        QUERY, QUERY_FROM_SERVICE_CALLBACK, ADDDIR, DELETE, UPDATE, UPDATE_TASK
    }


    /**
     * Shared callback for the fragment's own volleyUtil. The refresh indicator is stopped whatever
     * the outcome. A failed reply (isSuccess false) changes nothing else, and the old lists stay
     * cleared by refresh.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "onResponse ---> file_change_type =" + file_change_type);
        swipeToLoadLayout.setRefreshing(false);
        if (isSuccess) {
            switch (file_change_type) {
                case QUERY:
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        Log.d(TAG, "jsonArray.length() =" + jsonArray.length());
                        taskInfoList.clear();
                        // Each item of resultObj is parsed with Gson into a TaskInfo. Its numeric
                        // id is also copied into taskId as a string, because updateTask and the
                        // rename request read getTaskId.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TaskInfo taskInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), TaskInfo.class);
                            taskInfo.setCompanyName(taskInfo.getCompanyName());
                            taskInfo.setTaskId(String.valueOf(taskInfo.getId()));
                            taskInfoList.add(taskInfo);
                        }
                        //按状态分组任务
                        new GreenDaoTask().execute(MainFragment.FILE_CHANGE_TYPE.QUERY_FROM_SERVICE_CALLBACK);
                        Log.d(TAG, "taskInfoList =" + taskInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // This value is never set on file_change_type. It is only passed to GreenDaoTask,
                // so a reply does not reach this branch through the shown calls.
                case QUERY_FROM_SERVICE_CALLBACK:
                    break;
                // Creating, deleting, renaming and status changes do not patch the lists in place.
                // Each one reloads everything from the server and shows the loading dialog.
                case ADDDIR:
                    refresh(true);
                    break;
                case DELETE:
                    refresh(true);
                    break;
                case UPDATE_TASK:
                    Toast.makeText(getActivity(), "设置成功！", Toast.LENGTH_SHORT).show();
                    refresh(true);
                    break;
                case UPDATE:
                    refresh(true);
                    break;
            }
        }
    }

    /**
     * A network error only stops the pull-to-refresh indicator. Lists that refresh cleared stay
     * empty until the next successful load.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * doInBackground only passes the type through, so the grouping work runs in onPostExecute on
     * the main thread. That lets it touch the adapter and the RecyclerView directly.
     */
    public class GreenDaoTask extends AsyncTask<MainFragment.FILE_CHANGE_TYPE, MainFragment.FILE_CHANGE_TYPE, MainFragment.FILE_CHANGE_TYPE> {

        @Override
        protected MainFragment.FILE_CHANGE_TYPE doInBackground(MainFragment.FILE_CHANGE_TYPE... integers) {
            Log.d(TAG, " doInBackground--->FILE_CHANGE_TYPE  =   " + integers[0]);
            return integers[0];
        }

        @Override
        protected void onPostExecute(MainFragment.FILE_CHANGE_TYPE integer) {
            Log.d(TAG, " onPostExecute--->FILE_CHANGE_TYPE =   " + integer);
            super.onPostExecute(integer);
            // Dismisses the shared loading dialog if it is open, before the lists are rebuilt.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (integer) {
                case QUERY:
                    break;
                // Rebuilds the four tab lists from taskInfoList. A task whose status is not 1
                // through 4 goes into no tab.
                case QUERY_FROM_SERVICE_CALLBACK:
                    taskInfoListOne.clear();
                    taskInfoListTwo.clear();
                    taskInfoListThree.clear();
                    taskInfoListFour.clear();
                    for (TaskInfo taskInfo : taskInfoList) {
                        // This local shadows the tab field only inside the loop. The switches
                        // after the loop read the fragment's selected tab.
                        int status = taskInfo.getStatus();
                        switch (status) {
                            case STATUS_CREATE:
                                taskInfoListOne.add(taskInfo);
                                break;
                            case STATUS_EXPORT:
                                taskInfoListTwo.add(taskInfo);
                                break;
                            case STATUS_GETMONEY:
                                taskInfoListThree.add(taskInfo);
                                break;
                            case STATUS_FINISH:
                                taskInfoListFour.add(taskInfo);
                                break;
                        }
                    }
                    Log.d(TAG, "taskInfoListOne =" + String.valueOf(taskInfoListOne));
                    Log.d(TAG, "taskInfoListTwo =" + String.valueOf(taskInfoListTwo));
                    Log.d(TAG, "taskInfoListThree =" + String.valueOf(taskInfoListThree));
                    Log.d(TAG, "taskInfoListFour =" + String.valueOf(taskInfoListFour));
                    //根据状态设置侧滑菜单是否可用
                    switch (status) {
                        case STATUS_CREATE:
                            if (accountType == 0) {
                                for (int i = 0; i < taskInfoListOne.size(); i++) {
                                    task_recyclerView.setSwipeItemMenuEnabled(i, true);
                                }
                            } else {
                                for (int i = 0; i < taskInfoListOne.size(); i++) {
                                    task_recyclerView.setSwipeItemMenuEnabled(i, false);
                                }
                            }
                            break;
                        case STATUS_EXPORT:
                            break;
                        case STATUS_GETMONEY:
                            break;
                        case STATUS_FINISH:
                            break;
                    }
                    // Shows the freshly grouped list for whichever tab is selected. Example: a
                    // reload while on the to-collect tab hands taskInfoListThree to the adapter.
                    switch (status) {
                        case STATUS_CREATE:
                            mAdapter.setList(taskInfoListOne);
                            break;
                        case STATUS_EXPORT:
                            mAdapter.setList(taskInfoListTwo);
                            break;
                        case STATUS_GETMONEY:
                            mAdapter.setList(taskInfoListThree);
                            break;
                        case STATUS_FINISH:
                            mAdapter.setList(taskInfoListFour);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Single status-change request, used both to roll a task back and to mark it finished. The
     * current time is always sent as getMoneyTime, whatever the target status.
     */
    private void updateTask(String taskId, int status) {
        Map<String, String> data = new HashMap<>();
        data.put("taskId", taskId);
        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        data.put("status", String.valueOf(status));
        data.put("getMoneyTime", Utils.getCurrentTime());

        // UPDATE_TASK makes onResponse show the success toast and then reload every list.
        file_change_type = MainFragment.FILE_CHANGE_TYPE.UPDATE_TASK;
        volleyUtil.getFromServiceByString(data, "http://doc-archive.example/archive/task/updateTask.do", "正在修改...", getActivity(), true, true);
    }

    /**
     * Swipe menu for accountType 0: two 60dp items stacked vertically, rename at position 0 and
     * confirm payment at position 1. mItemMenuClickListener maps these two positions to actions.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int width = Utils.dp2px(getActivity(), 60);
            int height = 0;
            Utils.dp2px(getActivity(), 90);
            swipeRightMenu.setOrientation(LinearLayout.VERTICAL);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("重命名")
                    .setTextSize(14)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height)
                    .setWeight(1);
            swipeRightMenu.addMenuItem(deleteItem);

            SwipeMenuItem sureItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("确认收款")
                    .setTextSize(14)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height)
                    .setWeight(1);
            swipeRightMenu.addMenuItem(sureItem);
        }
    };
    /**
     * Swipe menu for other account types: the same layout with 130dp items, roll back to the
     * previous state at position 0 and confirm payment at position 1, handled by
     * onItemMenuClickListenerManager.
     */
    private SwipeMenuCreator mSwipeMenuCreatorManage = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int width = Utils.dp2px(getActivity(), 130);
            int height = 0;
            Utils.dp2px(getActivity(), 90);
            swipeRightMenu.setOrientation(LinearLayout.VERTICAL);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("退回到上一个状态")
                    .setTextSize(14)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height)
                    .setWeight(1);
            swipeRightMenu.addMenuItem(deleteItem);

            SwipeMenuItem sureItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("确认收款")
                    .setTextSize(14)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height)
                    .setWeight(1);
            swipeRightMenu.addMenuItem(sureItem);
        }
    };

    /**
     * Parsed once in onCreateView from the shared account info. It chooses the swipe menu pair and
     * sets per-tab menu availability in onClick and onPostExecute.
     */
    private int accountType;

    /**
     * Handles swipe actions for non-zero account types. The menu closes first, and only right-side
     * items are handled.
     */
    private OnItemMenuClickListener onItemMenuClickListenerManager = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, final int position) {
            swipeMenuBridge.closeMenu();

            int direction = swipeMenuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = swipeMenuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                if (menuPosition == 0) {
                    // Rolling back sends the task's own status minus one. Example: a finished task
                    // with status 4 goes back to 3 (to collect). The menu is disabled on the
                    // to-sort tab for these accounts, so status 1 is not rolled back from there.
                    int oldStatus = mAdapter.getItemInfos().get(position).getStatus();
                    String taskId = mAdapter.getItemInfos().get(position).getTaskId();
                    updateTask(taskId, oldStatus - 1);
                } else if (menuPosition == 1) {//确认收款
                    // Payment is confirmed only from the to-collect tab. After the user agrees in
                    // the dialog, the task is moved to STATUS_FINISH; on other tabs a toast
                    // explains the action is not allowed.
                    if (status == MainFragment.STATUS_GETMONEY) {
                        final NewCommonDialog finishDialog = new NewCommonDialog(getActivity());
                        finishDialog.setTitle("更新任务状态").setContent("确认已经完成收款？")
                                .setCancelBtn("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finishDialog.dismiss();
                                    }
                                }).setPositiveBtn("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {//finish
                                updateTask(mAdapter.getItemInfos().get(position).getTaskId(), STATUS_FINISH);
                                finishDialog.dismiss();
                            }
                        }).show();
                    } else {
                        Toast.makeText(getActivity(), "此阶段的任务不能进行此操作！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Handles swipe actions for accountType 0: rename at position 0 and confirm payment at
     * position 1, each limited to certain tabs.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                if (menuPosition == 0) {
                    // Renaming is allowed only on the to-sort and to-report tabs. The dialog
                    // reuses DeleteDialog with a new title and hint, and an empty name keeps it
                    // open.
                    if (status == MainFragment.STATUS_CREATE || status == MainFragment.STATUS_EXPORT) {
                        final DeleteDialog deleteDialog = new DeleteDialog(getActivity());
                        deleteDialog.setTitle("更改公司名字").setEditTextHint("输入公司名字").setPositiveBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (StringUtils.isEmpty(deleteDialog.getName())) {
                                    Toast.makeText(getActivity(), "名字不能为空！", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // An unchanged name closes the dialog without a request. A
                                    // different name is sent as companyName for that taskId, with
                                    // UPDATE so that the list is reloaded afterwards.
                                    if (!deleteDialog.getName().equals(mAdapter.getItemInfos().get(position).getCompanyName())) {
                                        Map<String, String> data = new HashMap<>();
                                        data.put("companyName", deleteDialog.getName());
                                        data.put("taskId", mAdapter.getItemInfos().get(position).getTaskId());
                                        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                                        file_change_type = FILE_CHANGE_TYPE.UPDATE;
                                        volleyUtil.getFromServiceByString(data,
                                                "http://doc-archive.example/archive/task/updateTask.do", "正在修改...", getActivity(), true, true);
                                    }
                                    deleteDialog.dismiss();
                                }
                            }
                        }).setCancelBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        }).show();
                    } else {
                        Toast.makeText(getActivity(), "此阶段的任务不能进行此操作！", Toast.LENGTH_SHORT).show();
                    }
                } else if (menuPosition == 1) {//确认收款
                    // Same rule as the other listener: only the to-collect tab can mark a task as
                    // finished.
                    if (status == MainFragment.STATUS_GETMONEY) {
                        final NewCommonDialog finishDialog = new NewCommonDialog(getActivity());
                        finishDialog.setTitle("更新任务状态").setContent("确认已经完成收款？")
                                .setCancelBtn("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finishDialog.dismiss();
                                    }
                                }).setPositiveBtn("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {//finish
                                updateTask(mAdapter.getItemInfos().get(position).getTaskId(), STATUS_FINISH);
                                finishDialog.dismiss();
                            }
                        }).show();
                    } else {
                        Toast.makeText(getActivity(), "此阶段的任务不能进行此操作！", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };


    /**
     * The check reads the companyName field. Both callers set it before calling, so an empty name
     * means no request is sent and no message is shown. The request always starts the task with
     * fileTotalNum 0 and an empty expected report time.
     */
    private void createTaskFromService(String companyName) {
        if (!StringUtils.isEmpty(this.companyName)) {
            addTaskInfo = new TaskInfo();
            addTaskInfo.setCompanyName(companyName);
            addTaskInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
            addTaskInfo.setCreateTime("");
            addTaskInfo.setExpectReportTime("");
            addTaskInfo.setRealReportTime("");
            addTaskInfo.setGetMoneyTime("");
            Map<String, String> data = new HashMap<>();
            data.put("companyName", addTaskInfo.getCompanyName());
            data.put("expectReportTime", "");
            data.put("fileTotalNum", "0");
            data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
            data.put("accountCompanyId", String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
            // ADDDIR makes onResponse reload every list once the server confirms the new task.
            file_change_type = FILE_CHANGE_TYPE.ADDDIR;
            volleyUtil.getFromServiceByString(data, "http://doc-archive.example/archive/task/saveYearTask.do",
                    "正在创建...", getActivity(), true, true);
        }
    }

    /**
     * Clears every tab list and the adapter's totals, then asks the server for all tasks. ishow
     * controls whether the loading dialog appears. Before onCreateView has created the adapter, it
     * does nothing.
     */
    public void refresh(boolean ishow) {
        Log.d(TAG, "refresh");
        if (mAdapter != null) {
            mAdapter.getTotalNumList().clear();
            taskInfoListOne.clear();
            taskInfoListTwo.clear();
            taskInfoListThree.clear();
            taskInfoListFour.clear();
            taskInfoList.clear();
            fileInfoList.clear();

            Map<String, String> data = new HashMap<>();
            // This local string shadows the int field. Type 1 queries the whole company (createrId
            // "0" plus the company id). Type 0 queries only tasks created by this user, with
            // company id "0". Any other value sends only userId.
            String accountType = DocApplication.accountInfo.getAccountType();
            if (accountType != null && Integer.valueOf(accountType) == 1) {
                data.put("createrId", "0");
                data.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
            } else if (accountType != null && Integer.valueOf(accountType) == 0) {
                data.put("createrId", String.valueOf(DocApplication.accountInfo.getId()));
                data.put("accountCompanyId", "0");
            }
            data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
            // QUERY routes the reply to parsing and regrouping in onResponse.
            file_change_type = FILE_CHANGE_TYPE.QUERY;
            volleyUtil.getFromServiceByString(data, "http://doc-archive.example/archive/task/getArchYearTaskByStatus.do",
                    "正在加载...", getActivity(), ishow, true);
        }
    }

    /**
     * Appends one task to the adapter's current list without contacting the server, then scrolls
     * to that new last row.
     */
    public void refreshNewTask(TaskInfo taskInfo) {
        List<TaskInfo> list = new ArrayList<>();
        list.add(taskInfo);
        mAdapter.append(list);
        Toast.makeText(getActivity(), "任务创建成功", Toast.LENGTH_SHORT).show();
        task_recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * OnCreateNewTask entry point; PickExitCompanyDialog is given this fragment as its listener.
     * The field is stored first, because createTaskFromService checks the field and not its
     * argument.
     */
    @Override
    public void createNewTask(String companyName) {
        this.companyName = companyName;
        createTaskFromService(companyName);
    }

    @Override
    public void createFormCallBack(MemberInfo memberInfo) {

    }
}
