/*
 * Shows the top-level folders of one task, fetched from the server, written to the local database
 * and listed with a right-swipe menu on each row. Each menu action (delete, rename, new folder,
 * upload) sends a request and, when the server confirms, runs a GreenDaoTask with the matching
 * FILE_CHANGE_TYPE. That task updates the local database in the background and then refreshes the
 * adapter on the UI thread. The fields file_change_type and curPosition carry the pending action
 * and its row from the click, through onResponse, into the background task. The bottom button
 * moves the task status from 1 to 2 or from 2 to 3 once no unsent local files remain, and first
 * creates a type-2 folder if the list has none.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.UploadDataInfo;
import com.renrevik.doc.classification.docclassification.db.DBManager;
import com.renrevik.doc.classification.docclassification.ui.adapter.TaskDetailAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.DeleteDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.TisPopupWindow;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.UploadHandler;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Volley callback for single-action requests, whose replies are routed by
 * file_change_type. It also receives menu refresh calls from its adapter and the reload request
 * from the upload handler.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback, TaskDetailAdapter.RefreshMeau, UploadHandler.ActivityCallback {
    private static final String TAG = "TaskDetailActivity";
    private SwipeRecyclerView task_recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TaskDetailAdapter mAdapter;
    private VolleyUtil volleyUtil;
    /**
     * Set just before each request that uses this activity as its callback, and switched on in
     * onResponse. Only one value is kept, so it always names the most recently sent request.
     */
    private FILE_CHANGE_TYPE file_change_type;
    private LoadingDialog dialog = null;
    private DeleteDialog addDialog;
    private DeleteDialog reNameDialog;
    private TisPopupWindow tisPopupWindow;
    /**
     * Row index of the last swipe-menu click. The ADDDIR, DELETE_FROM_SERVICE, DELETE and UPDATE
     * background cases run later and read it, so the adapter list must not be reordered in
     * between.
     */
    private int curPosition;
    private List<FileInfo> fileInfoList = new ArrayList<>();

    /**
     * Created on the main thread with the activity, so its delayed posts run on the UI thread;
     * QUERY uses it to show the hint popup 200 ms after the list is filled.
     */
    private Handler handler = new Handler();
    private TextView tv_finish;

    /**
     * Task lifecycle values taken from the "status" extra. They choose the bottom button's label
     * and which rows keep their swipe menu.
     */
    private static final int STATUS_CREATE = 1;// 创建
    private static final int STATUS_EXPORT = 2;// 预估
    private static final int STATUS_GETMONEY = 3;// 收费
    private static final int STATUS_FINISH = 4;// 结束

    /**
     * Date chosen in the picker, formatted by Utils.getTime. updateTask sends it as the expected
     * or the real report time.
     */
    private String finishTime;

    private View contentView;
    private String companyId;

    @Override
    public void refreshMeau(int type) {
        if (type == 1) {
            for (int i = 0; i < mAdapter.getItemInfos().size(); ++i) {
                task_recyclerView.setSwipeItemMenuEnabled(i, true);
            }
        } else {
            if (taskStatus == STATUS_CREATE) {

            } else if (taskStatus == STATUS_EXPORT) {
                // The bound size() - 1 skips the last row, which is where QUERY places the type-2
                // folder. For example, with 5 rows, rows 0 to 3 are disabled and row 4 keeps its
                // menu.
                for (int i = 0; i < mAdapter.getItemInfos().size() - 1; ++i) {
                    task_recyclerView.setSwipeItemMenuEnabled(i, false);
                }
            } else if (taskStatus == STATUS_GETMONEY || taskStatus == STATUS_FINISH) {
                for (int i = 0; i < mAdapter.getItemInfos().size(); ++i) {
                    task_recyclerView.setSwipeItemMenuEnabled(i, false);
                }
            }
        }
    }

    /**
     * Takes the first child view of the list as a SwipeMenuLayout and its third child as the menu
     * view. It then sets the first two button containers to vertical centre gravity. The casts
     * rely on the swipe library's fixed child order, and the method returns early when the list
     * has no child yet.
     */
    private void changeItemLayoutParams() {
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) task_recyclerView.getChildAt(0);
        Log.d(TAG, "count = " + task_recyclerView.getChildCount());
        if (swipeMenuLayout == null) {
            Log.d(TAG, "swipeMenuLayout ==null");
            return;
        }
        SwipeMenuView swipeMenuView = (SwipeMenuView) swipeMenuLayout.getChildAt(2);
        Log.d(TAG, "swipeMenuView count =" + swipeMenuView.getChildCount());
        if (swipeMenuView == null) {
            Log.d(TAG, "swipeMenuView ==null");
            return;
        }
        LinearLayout linearLayout_delete = (LinearLayout) swipeMenuView.getChildAt(0);
        LinearLayout.LayoutParams LayoutParams_delete = (LinearLayout.LayoutParams) linearLayout_delete.getLayoutParams();
        LayoutParams_delete.gravity = Gravity.CENTER_VERTICAL;
        linearLayout_delete.setLayoutParams(LayoutParams_delete);
        LinearLayout linearLayout = (LinearLayout) swipeMenuView.getChildAt(1);
        LinearLayout.LayoutParams LayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        LayoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(LayoutParams);
    }

    @Override
    public void toGetAllFile() {
        getFileFromServiceByPid(taskId, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The "title" extra must exist, or toString() throws. The same extra is reused as the task
        // name, the parent name of the type-2 folder and the company name in the upload summary.
        getTitleBar().setMasterTitle(getIntent().getExtras().get("title").toString());
        getTitleBar().setVisibility(View.VISIBLE);
        // The add button is wired only while the task is in status 1. taskStatus is read from the
        // extras in createContentView, so this check sees the real status only if that method has
        // already run; otherwise the value is still 0 and no button is wired.
        if (taskStatus == STATUS_CREATE) {
            getTitleBar().setOnRightImgClicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker screen in TYPE_PICK mode for this task. "title" and
                    // "name_c" share one time reading so they match, while "time" takes a second
                    // reading.
                    Intent intent = new Intent(TaskDetailActivity.this, NewTaskPickActivity.class);
                    Bundle bundle = new Bundle();
                    String name = Utils.getCurrentTime();
                    bundle.putString("taskName", getIntent().getExtras().get("title").toString());
                    bundle.putString("taskId", taskId);
                    bundle.putString("type", NewTaskPickActivity.TYPE_PICK);
                    bundle.putString("title", name);
                    bundle.putString("name_e", Utils.getPictureName());
                    bundle.putString("time", Utils.getCurrentTime());
                    bundle.putString("companyId", companyId);
                    bundle.putInt("status", getIntent().getExtras().getInt("status"));
                    bundle.putString("name_c", name);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }, true);
        }

    }

    private int taskStatus;

    @Override
    protected View createContentView(ViewGroup viewgroup) {
        // This shared instance reports to this activity and is used for create, rename, delete and
        // task-update requests. The list fetch and the upload check build their own instances with
        // inline callbacks, so their replies never pass through file_change_type.
        volleyUtil = new VolleyUtil(this, this);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_task_detail, viewgroup);
        // getExtras() must not be null here; getInt returns 0 when "status" is missing, which
        // matches none of the status cases below.
        taskStatus = getIntent().getExtras().getInt("status");
        companyId = getIntent().getExtras().getString("companyId");
        Log.d(TAG, "taskStatus =" + taskStatus);
        Log.d(TAG, "companyId =" + companyId);
        taskId = getIntent().getExtras().getString("taskId");
        Log.d(TAG, "taskId =" + taskId);
        // swipe_target and swipeToLoadLayout are the ids SwipeToLoadLayout uses to find its
        // scrollable target and its container.
        task_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swipeToLoadLayout);
        tv_finish = (TextView) contentView.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        mAdapter = new TaskDetailAdapter(this, this);
        mAdapter.setTaskStatus(taskStatus);
        mAdapter.setCompanyId(companyId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        task_recyclerView.setLayoutManager(layoutManager); // 布局管理器。
        task_recyclerView.setOnItemMenuClickListener(mItemMenuClickListener); // 监听
        task_recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        task_recyclerView.setAdapter(mAdapter);
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        // Status 1 labels the button to finish picking and status 2 to finish the report. Statuses
        // 3 and 4 hide it, so onClick can only start the finish flow from statuses 1 or 2.
        switch (taskStatus) {
            case STATUS_CREATE:// 创建
                tv_finish.setText(getResources().getString(R.string.str_finish_pick));
                break;
            case STATUS_EXPORT:// 预估
                tv_finish.setText(getResources().getString(R.string.str_finish_report));
                break;
            case STATUS_GETMONEY:// 收费
                tv_finish.setVisibility(View.GONE);
                break;
            case STATUS_FINISH:
                tv_finish.setVisibility(View.GONE);
                break;
        }
        // A pull refresh passes isShow = false, so no loading dialog appears. Every callback path
        // must then stop the spinner itself, either directly or through QUERY.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFileFromServiceByPid(taskId, false);
            }
        });
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        task_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                // canScrollVertically with direction 1 is false once the list cannot move further
                // down. When scrolling stops there, the layout is asked to enter its load-more
                // state.
                if (i == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // Scrolled to the bottom.
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "taskStatus =" + taskStatus);
        getFileFromServiceByPid(taskId, true);
    }

    private String taskId;

    /**
     * Fetches every sub-task folder for this company. The query is keyed by taskCompanyId and
     * createrId, not by the pid argument. On success it writes the result to the database and
     * reloads the adapter through UPDATE_LOCAL_DATABASES and then QUERY.
     */
    private void getFileFromServiceByPid(String pid, final boolean isShow) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean b, String s) {
                // A reply with b false does nothing, so a pull refresh in that case keeps its
                // spinner running. On success the shared list is cleared first, so only this reply
                // is written and shown.
                if (b) {
                    updateFileInfoList.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        Log.d(TAG, "jsonArray.length() =" + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            Log.d(TAG, "fileInfo =" + fileInfo);
                            updateFileInfoList.add(fileInfo);
                        }
                        Log.d(TAG, "updateFileInfoList =" + updateFileInfoList);
                        // With an empty result the adapter keeps its previous rows. Only a pull
                        // refresh needs its spinner stopped here, because no QUERY pass will run.
                        if (updateFileInfoList.size() > 0) {
                            dialog.setText("正在加载...");
                            dialog.show();
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.UPDATE_LOCAL_DATABASES);
                        } else {
                            if (!isShow) {
                                swipeToLoadLayout.setRefreshing(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!isShow) {
                            swipeToLoadLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isShow) {
                    swipeToLoadLayout.setRefreshing(false);
                }
            }
        });
        Map<String, String> params = new HashMap<>();

        // Account type "1" sends createrId "0" and type "0" sends the user's own id; a null or
        // other type sends no createrId at all. Integer.valueOf throws NumberFormatException for a
        // non-numeric type.
        String accountType = DocApplication.accountInfo.getAccountType();
        if (accountType != null && Integer.valueOf(accountType) == 1) {
            params.put("createrId", "0");
        } else if (accountType != null && Integer.valueOf(accountType) == 0) {
            params.put("createrId", String.valueOf(DocApplication.accountInfo.getId()));
        }
        params.put("taskCompanyId", companyId);
        volleyUtil.getFromServiceByString(params, "http://archive-server.example/archive/task/getAllSubTask.do", "正在加载...", this, isShow, isShow);
    }

    @Override
    public void onClick(View view) {
        new GreenDaoTask().execute(FILE_CHANGE_TYPE.IS_EXIT_NOT_STNC);
    }

    /**
     * Builds the task's type-2 folder directly under the task root: pid is taskId, the path is
     * taskId + "/", and the Chinese path starts with the title. The fid joins the account name and
     * Utils.getPictureName(), and the name joins the short time, that fid and a fixed suffix. The
     * server's reply is handled under CREATE_CACHE_DIR, which inserts the record locally and only
     * then calls updateTask.
     */
    private void createCachDir() {
        newFileInfo = new FileInfo();
        newFileInfo.setId(Long.valueOf(taskId));
        newFileInfo.setTaskCompanyId(getIntent().getExtras().getString("companyId"));
        newFileInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        newFileInfo.setUid(DocApplication.accountInfo.getId());
        newFileInfo.setIsTask(1);
        newFileInfo.setTaskId(taskId);
        newFileInfo.setType(2);
        newFileInfo.setTime(Utils.getCurrentTime());
        newFileInfo.setFid(DocApplication.accountInfo.getAccount() + "_" + Utils.getPictureName());
        newFileInfo.setName(Utils.getCurrentShortTime() + "_" + newFileInfo.getFid() + "_留档文件");
        newFileInfo.setTaskName(newFileInfo.getName());
        newFileInfo.setPid(taskId);
        newFileInfo.setPname(getIntent().getExtras().get("title").toString());
        newFileInfo.setPathAddress(taskId + "/");
        newFileInfo.setPathChinessAdress(getIntent().getExtras().get("title").toString() + "/");
        List<FileInfo> uploadList = new ArrayList<>();
        uploadList.add(newFileInfo);
        Map<String, String> data = new HashMap<>();
        data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        // Set before sending, so onResponse knows to treat this reply as the new folder.
        file_change_type = FILE_CHANGE_TYPE.CREATE_CACHE_DIR;
        volleyUtil.getFromServiceByString(data, "http://archive-server.example/archive/archive/createManyFile.do", "正在添加...", this, true, true);
    }

    /**
     * Sends the pending status value. Status 2 carries finishTime as expectReportTime and status 3
     * as realReportTime, so showPickView must have set finishTime before this runs.
     */
    private void updateTask() {
        Map<String, String> data = new HashMap<>();
        data.put("taskId", taskId);
        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        data.put("status", String.valueOf(status));
        if (status == 2) {
            data.put("expectReportTime", finishTime);
        } else if (status == 3) {
            data.put("realReportTime", finishTime);
        }
        // When the reply arrives, the UPDATE_TASK case in onResponse copies status into taskStatus
        // and updates the menus and the button.
        file_change_type = FILE_CHANGE_TYPE.UPDATE_TASK;
        volleyUtil.getFromServiceByString(data, "http://archive-server.example/archive/task/updateTask.do", "正在修改...", this, true, true);
    }

    /**
     * The next status to request. It starts at 2; the finish dialog sets 2 when taskStatus is 1
     * and 3 when it is 2.
     */
    private int status = 2;

    /**
     * Builds a new date picker on each call, with the heading chosen by the current status.
     * Selecting a date stores it in finishTime, then either creates the type-2 folder (which goes
     * on to call updateTask) or calls updateTask directly when that folder already exists.
     */
    private void showPickView(View v) {
        String title = "";
        String content = "";
        if (taskStatus == 1) {
            title = "预计出报告时间";
            content = "设置预计出报告时间？";
        } else if (taskStatus == 2) {
            title = "实际出报告时间";
            content = "设置实际出报告时间？";
        }
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date_s, Date date_e, View v) {// 选中事件回调
                // finishTime takes the second Date passed to the callback, not the first.
                finishTime = Utils.getTime(date_e);
                Log.i(TAG, " finishTime =" + finishTime);
                // isExitCachDir is set by the QUERY pass and set to true again after
                // CREATE_CACHE_DIR, so the folder is created at most once per loaded list.
                if (!isExitCachDir) {
                    createCachDir();
                } else {
                    updateTask();
                }
            }
        })
                .setContentTextSize(14)
                .setTypeView(new boolean[]{false, true})
                .setTvEndText(title)
                .setTitleBgColor(getResources().getColor(R.color.color_0396ff))
                .setTitleText(content)
                .setCancelColor(getResources().getColor(R.color.color_333333))
                .setSubmitColor(getResources().getColor(R.color.color_ff9f11))
                .setTitleColor(getResources().getColor(R.color.colorWhite))
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onCancelClickListener");
                    }
                })
                .build();
        // In dialog mode the picker's container is stretched to full width at the bottom. The
        // window slides in from the bottom and dims the screen only lightly.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
        pvTime.show(v);
    }

    private TimePickerView pvTime;

    /**
     * Names both the server step being awaited (stored in file_change_type) and the local database
     * step run by GreenDaoTask; some values, such as ADDDIR, serve in both roles.
     */
    enum FILE_CHANGE_TYPE {
        ADDDIR, UPDATE, DELETE, DELETE_FROM_SERVICE, QUERY, CLEAR, QUERY_ALL_FILE, QUERY_ALL_FILE_FROM_SERVICE_CALLBACK, QUERY_ALL_FILE_FROM_DATABASE, UPDATE_LOCAL_DATABASES, UPDATE_TASK, CREATE_CACHE_DIR, IS_EXIT_NOT_STNC
    }

    /**
     * Every row gets the same four right-side buttons. Their order of addition gives the menu
     * positions 0 to 3 that mItemMenuClickListener switches on, so reordering them here changes
     * which action a button runs.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int width = 0;
            int height = 0;
            // The two short labels get 48 dp each and the two longer ones 90 dp, all at the full
            // height of the row.
            width = Utils.dp2px(TaskDetailActivity.this, 48);
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            int widthNew = 0;
            widthNew = Utils.dp2px(TaskDetailActivity.this, 90);
            SwipeMenuItem deleteItem = new SwipeMenuItem(TaskDetailActivity.this)
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("删除")
                    .setTextSize(12)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧侧菜单。

            SwipeMenuItem reNameItem = new SwipeMenuItem(TaskDetailActivity.this)
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("重命名")
                    .setTextSize(12)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(reNameItem);// 添加一个按钮到右侧侧菜单

            SwipeMenuItem newDirItem = new SwipeMenuItem(TaskDetailActivity.this)
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("新建文件夹")
                    .setTextSize(12)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(widthNew)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(newDirItem);

            SwipeMenuItem upLoadItem = new SwipeMenuItem(TaskDetailActivity.this)
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("上传文件")
                    .setTextSize(12)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(widthNew)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(upLoadItem);// 添加一个按钮到右侧侧菜单
        }

    };

    /**
     * Handles a swipe-menu button tap. It stores the row in curPosition, closes the menu, and acts
     * only on the right menu (direction -1), the only side the creator fills.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
            // Type 2 marks the folder that createCachDir creates. It cannot be deleted, renamed or
            // given child folders.
            int type = mAdapter.getItemInfos().get(position).getType();
            curPosition = position;
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (direction == -1) {
                switch (menuPosition) {
                    case 0:// delete
                        final NewCommonDialog deleteDialog = new NewCommonDialog(TaskDetailActivity.this);
                        deleteDialog
                                .setTitle("删除文件夹")
                                .setContent("确定要删除文件夹(" + mAdapter.getItemInfos().get(position).getName() + ")吗？")
                                .setCancelBtn("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDialog.dismiss();
                                    }
                                })
                                .setPositiveBtn("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The type is checked again on confirm. Type 2 only shows
                                        // a message and leaves the dialog open. Any other type
                                        // starts DELETE_FROM_SERVICE, which collects fids, sends
                                        // the server delete and then, in DELETE, removes the local
                                        // records.
                                        if (mAdapter.getItemInfos().get(position).getType() == 2) {
                                            Toast.makeText(TaskDetailActivity.this, "留档文件夹不支持删除操作！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.DELETE_FROM_SERVICE);
                                            deleteDialog.dismiss();
                                        }

                                    }
                                }).show();
                        break;
                    case 1:// rename
                        if (type == 2) {
                            Toast.makeText(TaskDetailActivity.this, "文档文件夹不能进行进行重命名操作！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Rows whose adapter view type is 1 are refused for renaming; the
                            // upload branch below is allowed only on that same view type.
                            if (mAdapter.getItemViewType(position) == 1) {
                                Toast.makeText(TaskDetailActivity.this, "顶层文件夹不能进行进行重命名操作！", Toast.LENGTH_SHORT).show();
                            } else {
                                reNameDialog = new DeleteDialog(TaskDetailActivity.this);
                                reNameDialog.setTitle("重命名")
                                        .setEditText(mAdapter.getItemInfos().get(position).getName())
                                        .setPositiveBtn(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (StringUtils.isEmpty(reNameDialog.getName())) {
                                                    Toast.makeText(TaskDetailActivity.this, "名字不能为空", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // An empty or unchanged name is rejected before any
                                                    // request, so the server is only asked for real
                                                    // renames.
                                                    if (reNameDialog.getName().equals(mAdapter.getItemInfos().get(position).getName())) {
                                                        Toast.makeText(TaskDetailActivity.this, "名字没改变！", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        List<FileInfo> uploadList = new ArrayList<>();
                                                        List<FileInfo> list = new ArrayList<>(mAdapter.getItemInfos());
                                                        // The Gson round trip makes a separate copy, so
                                                        // setting the new name does not touch the adapter's
                                                        // row before the server confirms. oldName carries
                                                        // the previous name in the same record.
                                                        FileInfo fileInfo = GSonUtil.createGSon().fromJson(GSonUtil.createGSon().toJson(list.get(position)), FileInfo.class);
                                                        fileInfo.setOldName(fileInfo.getName());
                                                        fileInfo.setName(reNameDialog.getName());
                                                        uploadList.add(fileInfo);
                                                        Map<String, String> data = new HashMap<>();
                                                        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                                                        data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                                                        // The adapter row is renamed only in the UPDATE
                                                        // background case, which reads the name back from
                                                        // reNameDialog after the server confirms.
                                                        file_change_type = FILE_CHANGE_TYPE.UPDATE;
                                                        volleyUtil.getFromServiceByString(data, "http://archive-server.example/archive/archive/updateManyFile.do", "正在保存...", TaskDetailActivity.this, true, true);
                                                        reNameDialog.dismiss();
                                                    }
                                                }

                                            }
                                        }).setCancelBtn(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        reNameDialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                        break;
                    case 2:// new dir
                        if (type == 2) {
                            Toast.makeText(TaskDetailActivity.this, "文档文件夹不能创建子文件夹！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only rows with a view type below 4 may get a child folder; higher
                            // view types are refused with a message.
                            if (mAdapter.getItemViewType(position) < 4) {
                                addDialog = new DeleteDialog(TaskDetailActivity.this);
                                addDialog.setTitle("创建新文件夹")
                                        .setEditTextHint("输入文件夹名称")
                                        .setPositiveBtn(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (StringUtils.isEmpty(addDialog.getName())) {
                                                    Toast.makeText(TaskDetailActivity.this, "名字不能为空", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // curPosition equals position here, since it was set
                                                    // when this menu tap was handled. The server's
                                                    // reply, not this local record, is what the ADDDIR
                                                    // case later inserts.
                                                    newFileInfo = createNewDirInsert(addDialog.getName(), mAdapter.getItemInfos().get(curPosition));
                                                    List<FileInfo> uploadList = new ArrayList<>();
                                                    uploadList.add(newFileInfo);
                                                    Map<String, String> data = new HashMap<>();
                                                    data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                                                    data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                                                    file_change_type = FILE_CHANGE_TYPE.ADDDIR;
                                                    volleyUtil.getFromServiceByString(data, "http://archive-server.example/archive/archive/createManyFile.do", "正在添加...", TaskDetailActivity.this, true, true);
                                                    addDialog.dismiss();
                                                }

                                            }
                                        }).setCancelBtn(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addDialog.dismiss();
                                    }
                                }).show();
                            } else {
                                Toast.makeText(TaskDetailActivity.this, "此类文件夹不能创建子任务！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 3:// upload file
                        // Collects local records whose path address contains the row's fid, with
                        // type 1 and sync flag 0. Each record is kept only if its mobilePath, or
                        // path when mobilePath is empty, names a file that still exists on the
                        // device. Upload starts only if at least one such file is found.
                        if (mAdapter.getItemViewType(position) == 1) {
                            List<FileInfo> list = new ArrayList<>();
                            List<FileInfo> totalFile = new ArrayList<>();
                            List<FileInfo> totalFileTmp = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync("%" + mAdapter.getItemInfos().get(position).getFid() + "%", 1, 0);
                            Log.d(TAG, "totalFileTmp =" + totalFileTmp);
                            for (int i = 0; i < totalFileTmp.size(); ++i) {
                                String path = totalFileTmp.get(i).getMobilePath();
                                if (StringUtils.isEmpty(path)) {
                                    path = totalFileTmp.get(i).getPath();
                                }
                                if (new File(path).exists()) {
                                    totalFile.add(totalFileTmp.get(i));
                                }
                            }
                            if (totalFile.size() > 0) {
                                judgeTaskMoreOrSingle(position, totalFile);
                            } else {
                                Toast.makeText(TaskDetailActivity.this, "没有可上传的文件！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TaskDetailActivity.this, "请操作根目录进行文件上传！", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        }
    };

    /**
     * Builds the record for a child folder of parent. pid is the parent's fid and lPid is the
     * parent's pid. The path extends the parent's path with the parent's fid; for example, path
     * "T/" with fid "u_1" gives "T/u_1/". The Chinese path is built the same way from names. id is
     * set to the task id; onResponse replaces this record with the server's copy before it is
     * stored.
     */
    public FileInfo createNewDirInsert(String name, FileInfo parent) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(name);
        fileInfo.setId(Long.valueOf(taskId));
        fileInfo.setUid(DocApplication.accountInfo.getId());
        fileInfo.setTaskId(taskId);
        fileInfo.setTaskCompanyId(getIntent().getExtras().getString("companyId"));
        fileInfo.setTaskName(parent.getTaskName());
        fileInfo.setSubTaskId(parent.getSubTaskId());
        fileInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        fileInfo.setType(0);
        fileInfo.setTime(Utils.getCurrentTime());
        fileInfo.setFid(DocApplication.accountInfo.getAccount() + "_" + Utils.getPictureName());
        fileInfo.setPid(parent.getFid());
        fileInfo.setPname(parent.getName());
        fileInfo.setPathAddress(parent.getPathAddress() + parent.getFid() + "/");
        fileInfo.setPathChinessAdress(parent.getPathChinessAdress() + parent.getName() + "/");
        fileInfo.setlPid(parent.getPid());
        fileInfo.setIsOpenItSelf(true);
        // String.split drops trailing empty strings. For example, "T/S/X/" splits into three
        // parts, so a child created under that parent is marked with isFoot "1".
        if (parent.getPathAddress().split("/").length == 3) {
            // 根目录
            // 判断 此文件夹是否可以创建子任务
            fileInfo.setIsFoot("1");
        }
        return fileInfo;
    }

    /**
     * Asks the server for the task's user list; more than one entry means the task is not single.
     * It then fills an UploadDataInfo with the company name, the folder name, the number of local
     * children of the row and the file count and total size. It hands all of this to the shared
     * upload handler, registered with this activity as the callback, and opens its pick dialog.
     */
    private void judgeTaskMoreOrSingle(final int position, final List<FileInfo> totalFile) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean b, String s) {
                if (b) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // getJSONArray throws JSONException when "resultObj" is missing, so that
                        // case goes to the catch block and only logs; no dialog opens.
                        if (jsonArray != null) {
                            boolean isSingle = true;
                            if (jsonArray.length() > 1) {
                                isSingle = false;
                            }
                            UploadDataInfo uploadDataInfo = new UploadDataInfo();
                            uploadDataInfo.setSingle(isSingle);
                            uploadDataInfo.setCompanyName(getIntent().getExtras().get("title").toString());
                            uploadDataInfo.setParentDirName(mAdapter.getItemInfos().get(position).getName());
                            // totalType is the number of local records whose pid is this row's
                            // fid, turned into a string.
                            uploadDataInfo.setTotalType(String.valueOf(DocApplication.dbManager.queryUserListByPid(mAdapter.getItemInfos().get(position).getFid()).size()));
                            long totalFileSize = 0;
                            for (FileInfo fileInfo : totalFile) {
                                totalFileSize += fileInfo.getFileSize();
                            }
                            Log.d(TAG, "totalFileSize =" + totalFileSize);
                            uploadDataInfo.setTotalFileNum(String.valueOf(totalFile.size()));
                            // The size is summed as a long over the files that exist on disk, then
                            // turned into a readable string.
                            uploadDataInfo.setTotalFileSize(Utils.getReadableFileSize(totalFileSize));
                            DocApplication.handler.setActivityCallback(TaskDetailActivity.this);
                            DocApplication.handler.setUploadDataInfo(uploadDataInfo);
                            DocApplication.handler.setDatas(getApplicationContext(), TaskDetailActivity.this, mAdapter.getItemInfos().get(position), DocApplication.sendFileService, DocApplication.serviceConnection);
                            DocApplication.handler.showPickPcDialog();
                        } else {
                            Toast.makeText(TaskDetailActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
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
        Map<String, String> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        volleyUtil.getFromServiceByString(params, "http://archive-server.example/archive/archive/getUserListByTaskId.do", "正在检测...", this, true, true);
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean b, String s) {
        Log.d(TAG, "onResponse  --->file_change_type =" + file_change_type);
        if (b) {
            switch (file_change_type) {
                case ADDDIR:
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<FileInfo> savelistFromService = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            savelistFromService.add(fileInfo);
                        }
                        // If the server returns no records, no local step runs and the list stays
                        // unchanged.
                        if (savelistFromService.size() > 0) {
                            Log.d(TAG, "savelistFromService =" + savelistFromService);
                            newFileInfo = savelistFromService.get(0);
                            dialog.setText("正在保存...");
                            dialog.show();
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.ADDDIR);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CREATE_CACHE_DIR:
                    try {
                        List<FileInfo> addfileInfos = new ArrayList<>();
                        JSONArray jsonArray_cache = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray_cache.length(); ++i) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray_cache.getString(i), FileInfo.class);
                            addfileInfos.add(fileInfo);
                        }
                        if (addfileInfos.size() > 0) {
                            Log.d(TAG, "addfileInfos =" + addfileInfos);
                            newFileInfo = addfileInfos.get(0);
                            dialog.setText("正在保存...");
                            dialog.show();
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.CREATE_CACHE_DIR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DELETE:
                    dialog.setText("正在删除...");
                    dialog.show();
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.DELETE);
                    break;
                case UPDATE:
                    dialog.setText("正在保存...");
                    dialog.show();
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.UPDATE);
                    break;
                // Applies the confirmed status locally and repeats the menu rules of refreshMeau
                // for statuses 2 and 3. Any status other than 1 also hides the title bar's add
                // button, since adding folders is only allowed while the task is being created.
                case UPDATE_TASK:
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                    taskStatus = status;
                    mAdapter.setTaskStatus(taskStatus);
                    if (taskStatus != 1) {
                        if (taskStatus == 2) {
                            tv_finish.setText(getResources().getString(R.string.str_finish_report));
                            for (int i = 0; i < mAdapter.getItemInfos().size() - 1; ++i) {
                                task_recyclerView.setSwipeItemMenuEnabled(i, false);
                            }
                        } else if (taskStatus == 3) {
                            tv_finish.setVisibility(View.GONE);
                            for (int i = 0; i < mAdapter.getItemInfos().size(); ++i) {
                                task_recyclerView.setSwipeItemMenuEnabled(i, false);
                            }
                        }
                        getTitleBar().getRightImgLayout().setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        swipeToLoadLayout.setRefreshing(false);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshMeau(1);
        new GreenDaoTask().execute(FILE_CHANGE_TYPE.CLEAR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by the request and the background insert. It is overwritten by createCachDir, by the
     * new-folder dialog and again by onResponse with the server's copy, in that order.
     */
    private FileInfo newFileInfo = new FileInfo();

    /**
     * Filled by the list fetch on the UI thread, then read by UPDATE_LOCAL_DATABASES and QUERY on
     * the background thread.
     */
    private List<FileInfo> updateFileInfoList = new ArrayList<>();

    /**
     * Descendants of the row being deleted, found by a path-address match. DELETE_FROM_SERVICE and
     * DELETE each fill it again by the same query.
     */
    private List<FileInfo> deleteFileInfos = new ArrayList<>();

    private List<String> fids = new ArrayList<>();

    /**
     * True when the last QUERY found a type-2 folder or after CREATE_CACHE_DIR; showPickView uses
     * it to decide whether to create that folder first.
     */
    private boolean isExitCachDir;

    /**
     * Built on the background thread in DELETE_FROM_SERVICE and read in the UI runnable posted at
     * the end of that pass.
     */
    private StringBuffer stringBuffer;

    /**
     * Runs one local database step per execute, as chosen by its argument. Changes to the adapter
     * are posted back with runOnUiThread. AsyncTask must be started from the UI thread, so chained
     * steps start the next task inside a UI runnable. The result is always null.
     */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, Integer, Integer> {

        @Override
        protected Integer doInBackground(FILE_CHANGE_TYPE... params) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + params[0]);
            switch (params[0]) {
                case QUERY:
                    Log.d(TAG, " ---QUERY----  ");
                    Log.d(TAG, " updateFileInfoList size  " + updateFileInfoList.size());
                    List<FileInfo> fileInfos = new ArrayList<>();
                    List<FileInfo> cachDir = new ArrayList<>();
                    // Splits off the type-2 folders; only the first one is added back, at the end
                    // of the list. For example, [A(0), C(2), B(0), D(2)] becomes [A, B, C].
                    for (int i = 0; i < updateFileInfoList.size(); ++i) {
                        FileInfo fileInfo = updateFileInfoList.get(i);
                        if (fileInfo.getType() == 2) {
                            cachDir.add(fileInfo);
                        } else {
                            fileInfos.add(fileInfo);
                        }
                    }
                    Log.d(TAG, " fileInfos =  " + fileInfos);
                    Log.d(TAG, " cachDir =  " + cachDir);
                    if (cachDir.size() > 0) {
                        isExitCachDir = true;
                        fileInfos.add(cachDir.get(0));
                    } else {
                        isExitCachDir = false;
                    }
                    Log.d(TAG, "taskStatus = " + taskStatus);
                    if (taskStatus == 1) {
                        // 创建状态
                    } else if (taskStatus == 2) {
                        // 预估状态
                        for (int i = 0; i < fileInfos.size() - 1; ++i) {
                            task_recyclerView.setSwipeItemMenuEnabled(i, false);
                        }
                    } else if (taskStatus == 3 || taskStatus == 4) {
                        // 收费
                        for (int i = 0; i < fileInfos.size(); ++i) {
                            task_recyclerView.setSwipeItemMenuEnabled(i, false);
                        }
                    }
                    // Both branches stop the dialog and the spinner. Only a non-empty result
                    // replaces the adapter's list, so an empty result leaves the old rows on
                    // screen.
                    if (fileInfos != null && fileInfos.size() > 0) {
                        Log.d(TAG, "fileInfos >0 ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                swipeToLoadLayout.setRefreshing(false);

                                mAdapter.setList(fileInfos);
                                if (fileInfos.size() > 0) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 第一个子项打开提示
                                            String tis = SharedPreferenceUtil.getSahrePreference(TaskDetailActivity.this, "guster_detail_tis");
                                            // The hint popup appears unless the preference
                                            // "guster_detail_tis" holds "1". It is created once
                                            // and not shown again while it is already visible.
                                            if (StringUtils.isEmpty(tis) || !tis.equals("1")) {
                                                if (tisPopupWindow == null) {
                                                    tisPopupWindow = new TisPopupWindow(LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.popupwindow_tis, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                                                            TaskDetailActivity.this, TaskDetailActivity.this, 1, null);
                                                }
                                                if (!tisPopupWindow.isShowing()) {
                                                    tisPopupWindow.show(contentView);
                                                }
                                            }
                                        }
                                    }, 200);

                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "fileInfos <0 ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                swipeToLoadLayout.setRefreshing(false);
                            }
                        });
                    }
                    break;
                case ADDDIR:
                    Log.d(TAG, " ---ADDDIR----  ");
                    // Marks the parent row as open and saves it, then inserts the new folder with
                    // its own open flag set.
                    mAdapter.getItemInfos().get(curPosition).setIsOpenMySelf(true);
                    DocApplication.dbManager.updateUser(mAdapter.getItemInfos().get(curPosition));
                    newFileInfo.setIsOpenItSelf(true);
                    DocApplication.dbManager.insertUser(newFileInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The new folder goes directly after its parent in both the shown list
                            // and the temporary list; for example, a parent at row 2 gets the
                            // child at row 3.
                            mAdapter.getItemInfos().add(curPosition + 1, newFileInfo);
                            mAdapter.getTmpItemInfos().add(curPosition + 1, newFileInfo);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case CREATE_CACHE_DIR:
                    // The server's copy of the type-2 folder is stored and added to the end of the
                    // list, which matches where QUERY places it. updateTask then continues the
                    // status change that showPickView started.
                    DocApplication.dbManager.insertUser(newFileInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            mAdapter.getItemInfos().add(newFileInfo);
                            mAdapter.getTmpItemInfos().add(newFileInfo);
                            mAdapter.notifyDataSetChanged();
                            isExitCachDir = true;
                            updateTask();
                        }
                    });
                    break;
                case DELETE_FROM_SERVICE:
                    // Builds a quoted, comma-separated fid list of the row and every record whose
                    // path address contains "/fid/". For example, row a with descendants b and c
                    // gives "'a','b','c'", and a row with no descendants gives "'a'".
                    stringBuffer = new StringBuffer();
                    deleteFileInfos.clear();
                    deleteFileInfos = DocApplication.dbManager.queryUserListByPathAddress("%/" + mAdapter.getItemInfos().get(curPosition).getFid() + "/%");
                    Log.d(TAG, "deleteFileInfos size =" + deleteFileInfos.size());
                    if (deleteFileInfos.size() > 0) {
                        stringBuffer.append("'" + mAdapter.getItemInfos().get(curPosition).getFid() + "'");
                        stringBuffer.append(",");
                    } else {
                        stringBuffer.append("'" + mAdapter.getItemInfos().get(curPosition).getFid() + "'");
                    }
                    for (int i = 0; i < deleteFileInfos.size(); ++i) {
                        if (i == deleteFileInfos.size() - 1) {
                            stringBuffer.append("'" + deleteFileInfos.get(i).getFid() + "'");
                        } else {
                            stringBuffer.append("'" + deleteFileInfos.get(i).getFid() + "'");
                            stringBuffer.append(",");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Map<String, String> data = new HashMap<>();
                            data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                            data.put("fid", stringBuffer.toString());
                            // The server delete is sent from the UI thread; its reply runs the
                            // local DELETE step, which reads the same curPosition.
                            file_change_type = FILE_CHANGE_TYPE.DELETE;
                            volleyUtil.getFromServiceByString(data, "http://archive-server.example/archive/archive/deleteManyFile.do", "正在删除...", TaskDetailActivity.this, true, true);

                        }
                    });
                    break;
                case DELETE:
                    deleteFileInfos.clear();
                    // Works on a copy of the adapter list so that rows can be removed in the
                    // background; the adapter's own list is replaced only on the UI thread.
                    deleteFileInfos = DocApplication.dbManager.queryUserListByPathAddress("%/" + mAdapter.getItemInfos().get(curPosition).getFid() + "/%");
                    final List<FileInfo> remaining = new ArrayList<>(mAdapter.getItemInfos());
                    DocApplication.dbManager.deleteUser(remaining.get(curPosition));
                    remaining.remove(remaining.get(curPosition));
                    Log.d(TAG, "queryUserListByPathAddress   size =" + deleteFileInfos.size());
                    if (deleteFileInfos != null && deleteFileInfos.size() > 0) {
                        for (int i = 0; i < deleteFileInfos.size(); ++i) {
                            boolean isExit = false;
                            // For each descendant, the first remaining row with the same path
                            // address is removed. The break right after remove leaves the for-each
                            // loop before it advances, so the list is not iterated after being
                            // changed.
                            for (FileInfo fileInfo : remaining) {
                                if (fileInfo.getPathAddress().equals(deleteFileInfos.get(i).getPathAddress())) {
                                    remaining.remove(fileInfo);
                                    DocApplication.dbManager.deleteUser(deleteFileInfos.get(i));
                                    break;
                                }
                            }
                            if (!isExit) {
                                DocApplication.dbManager.deleteUser(deleteFileInfos.get(i));
                            }
                        }
                    }
                    // Copied into a final local so the UI runnable can read it after the
                    // background pass has moved on.
                    final boolean hasChildren = deleteFileInfos != null && deleteFileInfos.size() > 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            mAdapter.getItemInfos().clear();
                            mAdapter.getItemInfos().addAll(remaining);
                            if (hasChildren) {
                                mAdapter.setTmpItemInfos(mAdapter.getItemInfos());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case UPDATE:
                    Log.d(TAG, " ---UPDATE----  ");
                    // Reads the new name from reNameDialog, which therefore must still hold the
                    // text entered before the server confirmed the rename.
                    mAdapter.getItemInfos().get(curPosition).setName(reNameDialog.getName());
                    DocApplication.dbManager.updateUser(mAdapter.getItemInfos().get(curPosition));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case CLEAR:
                    Log.d(TAG, " ---CLEAR----  ");
                    // This local list shadows the field of the same name. Every local record, not
                    // only this task's, has both open flags cleared in a single batch update.
                    List<FileInfo> fileInfoList = DocApplication.dbManager.queryUserList();
                    for (FileInfo fileInfo_c : fileInfoList) {
                        fileInfo_c.setIsOpenMySelf(false);
                        fileInfo_c.setIsOpenItSelf(false);
                    }
                    DocApplication.dbManager.updateUserList(fileInfoList);
                    break;
                case UPDATE_LOCAL_DATABASES:
                    // 更新数据库
                    DBManager.getInstance(TaskDetailActivity.this).updateUserList(updateFileInfoList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY);
                        }
                    });
                    break;
                case IS_EXIT_NOT_STNC:
                    if (mAdapter.getItemInfos().size() > 0) {
                        List<FileInfo> list = new ArrayList<>();
                        List<FileInfo> totalFile = new ArrayList<>();
                        // Searches for type 1 records with sync flag 0 whose path starts with the
                        // first row's pid followed by "/". A record counts as unsent only if its
                        // mobilePath, or path when mobilePath is empty, exists on disk.
                        List<FileInfo> totalFileTmp = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync(mAdapter.getItemInfos().get(0).getPid() + "/%", 1, 0);
                        for (int i = 0; i < totalFileTmp.size(); ++i) {
                            String path = totalFileTmp.get(i).getMobilePath();
                            if (StringUtils.isEmpty(path)) {
                                path = totalFileTmp.get(i).getPath();
                            }
                            if (new File(path).exists()) {
                                list.add(totalFileTmp.get(i));
                            }
                        }
                        Log.d(TAG, "list =" + list);
                        // If any such file exists, the user is told to upload first and no dialog
                        // opens. Otherwise a confirmation dialog is worded for the current status.
                        if (list.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TaskDetailActivity.this, "还有取证文件还没上传，请上传完毕再操作", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final NewCommonDialog finishDialog = new NewCommonDialog(
                                            TaskDetailActivity.this);
                                    String title = "";
                                    String content = "";
                                    if (taskStatus == 1) {
                                        title = "完成年度取证任务";
                                        content = "是否已完成该客户本年度的审计取证？";
                                    } else if (taskStatus == 2) {
                                        title = "完成年度审计报告";
                                        content = "是否已完成该客户本年度的审计报告？";
                                    }
                                    finishDialog.setTitle(title)
                                            .setContent(content)
                                            .setCancelBtn("否",
                                                    new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            finishDialog.dismiss();
                                                        }
                                                    })
                                            .setPositiveBtn("是",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The confirmation sets the next status (1 to 2, 2
                                                            // to 3) before opening the date picker, so
                                                            // updateTask sends the right value together with the
                                                            // picked time.
                                                            if (taskStatus == 1) {
                                                                status = 2;
                                                            } else if (taskStatus == 2) {
                                                                status = 3;
                                                            }
                                                            showPickView(v);
                                                            finishDialog.dismiss();
                                                        }
                                                    }).show();
                                }
                            });
                        }
                    } else {
                        // With an empty list there is nothing to check, so the finish flow stops
                        // with a message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskDetailActivity.this, "取证文件为空！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
            return null;
        }

    }

}
