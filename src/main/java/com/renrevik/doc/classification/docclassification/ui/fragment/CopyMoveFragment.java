/*
 * Lets the user pick a destination folder for a set of files, then copies or moves those files
 * there, first on the server and then in the local database. editCopyMove loads the folder list
 * from the server into the adapter. Tapping a folder and confirming starts a GreenDaoTask that
 * builds the changed records, splits them into batches of at most 300 and uploads the first batch.
 * Each server reply reaches onResponse, which reads the shared file_change_type field to decide
 * whether to upload the next batch or to write the result to the database and leave through the
 * callback. Fields such as savelist, savelistGroups, newList and curPosition are shared between
 * the UI thread and the background tasks.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.CopyMoveAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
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
 * Serves as the network callback of the shared volleyUtil and as the adapter's item click
 * listener; the generic onClick reads the view id but acts on no view.
 */
public class CopyMoveFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback, OnItemClickListener {
    private static final String TAG = "CopyMoveFragment";
    private View rootView;
    private VolleyUtil volleyUtil;
    protected TitleBar titleBar;
    private LoadingDialog dialog = null;
    /**
     * Source files handed in by editCopyMove; the move path edits these same objects in place and
     * later writes them to the database.
     */
    private List<FileInfo> copyMoveList = new ArrayList<>();
    /**
     * First holds the copies built locally, then is replaced by the records the server returns for
     * the current batch, which are what COPY inserts.
     */
    private List<FileInfo> newList = new ArrayList<>();
    /**
     * Full file list used to rebuild the local database; QUERY_ALL_FILE_FROM_DATABASE reassigns it
     * off the UI thread.
     */
    private List<FileInfo> fileInfoList = new ArrayList<>();
    /**
     * Collects every fid generated for copies across all copy runs of this fragment; it is only
     * logged.
     */
    List<String> listFid = new ArrayList<>();
    /**
     * Pending upload batches; index 0 is the batch currently being sent, and it is removed once
     * the server accepts it.
     */
    private List<List<FileInfo>> savelistGroups = new ArrayList<>();
    /**
     * Flat list of records to upload; being empty is the signal for the background task to build
     * it from copyMoveList, so each new confirmation resets it.
     */
    private List<FileInfo> savelist = new ArrayList<>();
    private int type;
    private String taskId;
    private String companyId;

    /*目录列表*/
    private SwipeRecyclerView task_recyclerView;
    /**
     * Holds both the destination folders and the copy/move mode that onItemClick reads back.
     */
    private CopyMoveAdapter mAdapter;

    /**
     * Must be called before the view is used: the back arrow and both success paths call this
     * callback, and companyId is sent when the folder list is loaded.
     */
    public void setNewTaskFinishPickFragmentCallBack(NewTaskFinishPickFragment.NewTaskFinishPickFragmentCallBack newTaskFinishPickFragmentCallBack, String companyId) {
        this.newTaskFinishPickFragmentCallBack = newTaskFinishPickFragmentCallBack;
        this.companyId = companyId;
    }

    private NewTaskFinishPickFragment.NewTaskFinishPickFragmentCallBack newTaskFinishPickFragmentCallBack;

    /**
     * Inflates without a parent, creates the shared VolleyUtil that reports to this fragment,
     * wires the adapter click listener and prepares a loading dialog that touches outside cannot
     * cancel.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_move_copy, null);
        volleyUtil = new VolleyUtil(getActivity(), this);
        titleBar = (TitleBar) rootView.findViewById(R.id.titlebar_layout);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.getRightImg().setVisibility(View.GONE);

        titleBar.setOnLeftTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newTaskFinishPickFragmentCallBack.back(NewTaskPickActivity.TYPE_MOVE_COPY);
            }
        });

        /*任务项目*/
        task_recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.task_detail_recyclerView);
        mAdapter = new CopyMoveAdapter(getActivity());
        mAdapter.setOnItemClickListener(CopyMoveFragment.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        task_recyclerView.setLayoutManager(layoutManager);
        task_recyclerView.setAdapter(mAdapter);

        /*进度条*/
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        return rootView;
    }

    /**
     * @param copyMoveList 待复制或移动的文件列表
     * @param type         0:复制,其他:移动
     */
    public void editCopyMove(List<FileInfo> copyMoveList, String taskName, int type) {
        Log.d(TAG, "editCopyMove : " + copyMoveList);
        this.copyMoveList = copyMoveList;
        // The mode lives in the adapter; onItemClick and the confirm button read it back from
        // there.
        mAdapter.setType(type);
        titleBar.setMasterTitle(taskName);
        // taskId comes from the hosting activity's intent extras and is used later by the QUERY
        // task to list files by parent.
        taskId = getActivity().getIntent().getExtras().getString("taskId");
        Log.d(TAG, "taskName =" + taskName);
        Log.d(TAG, "taskId =" + taskId);
        getFileFromServiceByPid();
    }

    /**
     * 从服务端获取所有子项目
     */
    private void getFileFromServiceByPid() {
        // Uses its own VolleyUtil with an anonymous callback, so this reply never passes through
        // onResponse and does not depend on file_change_type; on a network error the adapter keeps
        // its current list.
        VolleyUtil volleyUtil = new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String errorMsg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        Log.d(TAG, "jsonArray.length() =" + jsonArray.length());

                        List<FileInfo> fileInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            Log.d(TAG, "fileInfo =" + fileInfo);
                            fileInfoList.add(fileInfo);
                        }

                        // Any successful reply, even one with an empty array, replaces the adapter
                        // list.
                        mAdapter.setList(fileInfoList);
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

        // Account type 1 sends createrId 0, type 0 sends the user's own id, and a null or any
        // other type sends no createrId at all.
        String accountType = DocApplication.accountInfo.getAccountType();
        if (accountType != null && Integer.valueOf(accountType) == 1) {
            params.put("createrId", "0");
        } else if (accountType != null && Integer.valueOf(accountType) == 0) {
            params.put("createrId", String.valueOf(DocApplication.accountInfo.getId()));
        }
        // companyId is the value given to setNewTaskFinishPickFragmentCallBack.
        params.put("taskCompanyId", companyId);
        volleyUtil.getFromServiceByString(params, "http://docserver.example/archive/task/getAllSubTask.do", "正在加载...", getActivity(), true, true);
    }

    /**
     * 从服务端获取所有文件
     */
    private void getAllfileFromService() {
        // The same account-type rule picks createrId here; accountCompanyId is the account's
        // company for type 1 and 0 for type 0.
        Map<String, String> data = new HashMap<>();

        String accountType = DocApplication.accountInfo.getAccountType();
        if (accountType != null && Integer.valueOf(accountType) == 1) {
            data.put("createrId", "0");
            data.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        } else if (accountType != null && Integer.valueOf(accountType) == 0) {
            data.put("createrId", String.valueOf(DocApplication.accountInfo.getId()));
            data.put("accountCompanyId", "0");
        }
        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        data.put("taskCompanyId", "0");
        // Set before sending, so onResponse routes the reply to the QUERY_ALL_FILE branch, which
        // stores the list and rebuilds the database.
        file_change_type = FILE_CHANGE_TYPE.QUERY_ALL_FILE;
        volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/archive/getAllFile.do", "正在获取...", getActivity(), true, true);
    }

    /**
     * 从本地读取目录列表
     */
    private void getAllfile() {
        // Starts a local-first load: the task shows the local list if the database has rows and
        // otherwise falls back to the server.
        dialog.setText("正在加载...");
        dialog.show();
        new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY_ALL_FILE_FROM_DATABASE);
    }

    /*点击目标目录，确认复制或移动*/
    @Override
    public void onItemClick(int childPosition, View view) {
        Log.d(TAG, "onItemClick");
        // Stored for the background task, which reads the destination folder from the adapter at
        // this position.
        curPosition = childPosition;
        NewCommonDialog commonDialog = new NewCommonDialog(getActivity());
        // Type 0 means copy and any other value means move, as documented on editCopyMove.
        if (mAdapter.getType() == 0) {
            commonDialog.setContent("确认复制到(" + mAdapter.getItemInfos().get(childPosition).getName() + ")" + "文件夹吗？")
                    .setTitle("复制文件");
        } else {
            commonDialog.setContent("确认移动到(" + mAdapter.getItemInfos().get(childPosition).getName() + ")" + "文件夹吗？")
                    .setTitle("移动文件");
        }
        commonDialog.setPositiveBtn("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.getType() == 0) {
                    // Clearing savelist makes the COPY_FROM_SERVICE task rebuild the copies from
                    // copyMoveList; later batches skip that rebuild.
                    savelist = new ArrayList<>();
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.COPY_FROM_SERVICE);
                } else {
                    savelist = new ArrayList<>();
                    // The loading dialog is shown here only for a move; for a copy the task
                    // dismisses it before the upload, and onResponse shows it again.
                    dialog.setText("正在移动...");
                    dialog.show();
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.MOVE_FROM_SERVICE);
                }
                commonDialog.dismiss();
            }
        }).setCancelBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "TalkFragment onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        /*退出清空所有任务的点击记录*/
        new GreenDaoTask().execute(FILE_CHANGE_TYPE.CLEAR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 将列表分组存储，上限为300条/组
     */
    private void divideGroups() {
        Log.d(TAG, "divideGroups start -->savelist size =" + savelist.size());
        // Rebuilds the groups from scratch; an empty savelist leaves no groups at all.
        savelistGroups = new ArrayList<>();
        int num = 0;
        List<FileInfo> memberList = new ArrayList<>();
        for (int i = 0; i < savelist.size(); i++) {
            // The check runs before an item is added, so a group closes only when a further item
            // arrives. For example, 650 items give groups of 300, 300 and 50, while exactly 300
            // items give one group of 300, added by the last-item branch.
            if (num == 300) {
                Log.d(TAG, "num == 300 --> memberList size =" + memberList.size());
                savelistGroups.add(memberList);
                num = 0;
                memberList = new ArrayList<>();
            }
            memberList.add(savelist.get(i));
            num++;
            // Adds the final, possibly partial group once the last item is in.
            if (i == savelist.size() - 1) {
                Log.d(TAG, "is the last --> memberList size =" + memberList.size());
                savelistGroups.add(memberList);
            }
        }
        Log.d(TAG, "divideGroups end  -->savelistGroups size = " + savelistGroups.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String errorMsg) {
        Log.d(TAG, "onResponse --> file_change_type=" + file_change_type);
        if (isSuccess) {
            switch (file_change_type) {
                case COPY_FROM_SERVICE:
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // The server's returned records replace the locally built copies, so the
                        // database gets the server's version of each file.
                        newList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            newList.add(fileInfo);
                        }
                        // An empty reply is treated as a failed copy, and any remaining batches
                        // are not sent.
                        if (newList.size() > 0) {
                            Log.d(TAG, "newList =" + newList);
                            dialog.setText("正在复制...");
                            dialog.show();
                            // Stores this batch in the database on a background task; COPY then
                            // sends the next batch or finishes.
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.COPY);
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "复制失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "复制失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MOVE_FROM_SERVICE:
                    // Drops the batch the server just accepted; if batches remain, the task runs
                    // again and, because savelist is not empty, uploads the next one without
                    // rebuilding.
                    savelistGroups.remove(0);
                    if (savelistGroups.size() > 0) {
                        //存在拆分部分，应该是对于300条以上
                        new GreenDaoTask().execute(FILE_CHANGE_TYPE.MOVE_FROM_SERVICE);
                    } else {
                        // After the last batch, the whole moved list is written to the local
                        // database.
                        new GreenDaoTask().execute(FILE_CHANGE_TYPE.MOVE);
                    }
                    break;
                case QUERY_ALL_FILE:
                    // Cleared before parsing so a reply never mixes with an older list; only a
                    // non-empty list triggers the database rebuild.
                    fileInfoList.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        Log.d(TAG, "jsonArray.length() =" + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            Log.d(TAG, "fileInfo =" + fileInfo);
                            fileInfoList.add(fileInfo);
                        }
                        Log.d(TAG, "fileInfoList =" + fileInfoList);
                        if (fileInfoList.size() > 0) {
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY_ALL_FILE_FROM_SERVICE_CALLBACK);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // On a failed reply the dialog closes and the pending batches stay as they are.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A network error only closes the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*当前点击事件Position*/
    private int curPosition;
    /*当前时间，上次时间*/
    String curTime, lastTime;

    /*当前选择的目标目录*/
    FileInfo selectCopyInfoDir;

    /**
     * Tag of the last request sent on the shared volleyUtil; it is written on the UI thread just
     * before each such request and read in onResponse.
     */
    private FILE_CHANGE_TYPE file_change_type;

    /*数据库操作异步任务*/
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, Integer, Integer> {

        /**
         * Runs the requested database or build step off the UI thread; anything that touches
         * views, dialogs or network requests is posted back with runOnUiThread. The result is
         * always null.
         */
        @Override
        protected Integer doInBackground(FILE_CHANGE_TYPE... changeTypes) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + changeTypes[0]);
            switch (changeTypes[0]) {
                case QUERY:
                    //查询数据库
                    Log.d(TAG, " ---QUERY----  ");
                    final List<FileInfo> fileInfos = DocApplication.dbManager.queryUserListByPid(taskId);
                    Log.d(TAG, " fileInfos =  " + fileInfos);
                    // An empty result leaves both the list and the dialog unchanged.
                    if (fileInfos != null && fileInfos.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                mAdapter.setList(fileInfos);
                            }
                        });
                    }
                    break;
                case QUERY_ALL_FILE_FROM_DATABASE:
                    fileInfoList.clear();
                    // Replaces the field with the database list, so the posted runnable sees the
                    // new list.
                    fileInfoList = DocApplication.dbManager.queryUserList();
                    //通知主线程渲染列表
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Local rows take priority; only an empty database triggers a server
                            // fetch.
                            if (fileInfoList.size() > 0) {
                                //获取本地列表成功
                                new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY);
                            } else {
                                getAllfileFromService();
                            }
                        }
                    });
                    break;
                case QUERY_ALL_FILE_FROM_SERVICE_CALLBACK:
                    //清空数据库
                    DocApplication.dbManager.deleteAllUserList();
                    DocApplication.dbManager.insertUserList(fileInfoList);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY);
                        }
                    });
                    break;
                case COPY_FROM_SERVICE:
                    // Builds copies only on the first run after a confirmation; savelist is
                    // non-empty afterwards.
                    if (savelist.size() < 1) {
                        selectCopyInfoDir = mAdapter.getItemInfos().get(curPosition);
                        newList = new ArrayList<>();
                        for (int i = 0; i < copyMoveList.size(); i++) {
                            FileInfo fileInfo = new FileInfo();
                            // Each copy goes under the chosen folder: its paths append the
                            // folder's name and fid (pathAddress "a/" with fid "b" gives "a/b/"),
                            // its parent becomes the folder's fid and its upper parent becomes the
                            // folder's pid.
                            fileInfo.setPathChinessAdress(selectCopyInfoDir.getPathChinessAdress() + selectCopyInfoDir.getName() + "/");
                            fileInfo.setPathAddress(selectCopyInfoDir.getPathAddress() + selectCopyInfoDir.getFid() + "/");
                            fileInfo.setlPid(selectCopyInfoDir.getPid());
                            fileInfo.setTime(Utils.getCurrentTime());
                            fileInfo.setPname(selectCopyInfoDir.getName());
                            fileInfo.setPid(selectCopyInfoDir.getFid());
                            fileInfo.setTaskName(selectCopyInfoDir.getTaskName());
                            fileInfo.setTaskId(selectCopyInfoDir.getTaskId());

                            /*最终项目的唯一标识*/
                            if (selectCopyInfoDir.getType() == 2) {
                                fileInfo.setSubTaskId(String.valueOf(selectCopyInfoDir.getId()));
                            } else {
                                fileInfo.setSubTaskId(selectCopyInfoDir.getSubTaskId());
                            }

                            /*保证每个新文件的fid时间戳不重复*/
                            curTime = Utils.getPictureName();
                            // Loops until the timestamp differs from the previous one, so two
                            // copies made in the same tick do not share a fid; lastTime persists
                            // between runs.
                            while (curTime.equals(lastTime)) {
                                Log.d(TAG, "curTime == lastTime");
                                curTime = Utils.getPictureName();
                            }
                            fileInfo.setFid(DocApplication.accountInfo.getAccount() + "_" + curTime);
                            lastTime = curTime;
                            listFid.add(DocApplication.accountInfo.getAccount() + "_" + curTime);
                            fileInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
                            fileInfo.setTaskCompanyId(copyMoveList.get(i).getTaskCompanyId());
                            fileInfo.setPath(copyMoveList.get(i).getPath());
                            // The copy's id is the source's taskId parsed as a long.
                            fileInfo.setId(Long.valueOf(copyMoveList.get(i).getTaskId()));
                            fileInfo.setTemplateId(copyMoveList.get(i).getTemplateId());
                            fileInfo.setUid(copyMoveList.get(i).getUid());
                            fileInfo.setFileSize(copyMoveList.get(i).getFileSize());
                            fileInfo.setMobilePath(copyMoveList.get(i).getMobilePath());

                            /* 名字由三部分组成时，最后一部分换成新的时间戳*/
                            String[] strings = copyMoveList.get(i).getName().split("_");
                            // A name such as "a_b_c" becomes "a_b_" plus a new timestamp. Names
                            // with any other number of underscore parts are kept; String.split
                            // drops trailing empty parts, so "a_b_" counts as two parts.
                            if (strings.length == 3) {
                                //系统命名
                                Log.d(TAG, "strings.length == 3");
                                fileInfo.setName(strings[0] + "_" + strings[1] + "_" + Utils.getPictureName());
                            } else {
                                //用户自己命名
                                fileInfo.setName(copyMoveList.get(i).getName());
                            }

                            fileInfo.setType(copyMoveList.get(i).getType());
                            newList.add(fileInfo);
                        }

                        // The built copies are copied into savelist and split into batches of at
                        // most 300.
                        savelist = new ArrayList<>(newList);
                        divideGroups();
                    }
                    Log.d(TAG, "listFid =" + listFid);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            //上传当前分组
                            List<FileInfo> uploadList = new ArrayList<FileInfo>(savelistGroups.get(0));
                            Map<String, String> data = new HashMap<>();
                            data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                            data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                            file_change_type = FILE_CHANGE_TYPE.COPY_FROM_SERVICE;
                            volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/archive/createManyFile.do", "正在保存...", getActivity(), false, true);
                        }
                    });
                    break;
                case COPY:
                    //服务端返回的新文件保存到数据库
                    Log.d(TAG, " ---COPY----  ");
                    // Inserts the server's records for the batch just accepted, then drops that
                    // batch.
                    DocApplication.dbManager.insertUserList(newList);
                    savelistGroups.remove(0);
                    // Further batches are uploaded straight from here without running
                    // COPY_FROM_SERVICE again; after the last one the dialog closes and the
                    // callback returns to the previous screen.
                    if (savelistGroups.size() > 0) {
                        //存在拆分部分，应该是对于300条以上
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //上传下一分组
                                List<FileInfo> uploadList = new ArrayList<FileInfo>(savelistGroups.get(0));
                                Map<String, String> data = new HashMap<>();
                                data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                                data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                                file_change_type = FILE_CHANGE_TYPE.COPY_FROM_SERVICE;
                                volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/archive/createManyFile.do", "正在保存...", getActivity(), false, true);
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
                                newTaskFinishPickFragmentCallBack.back(NewTaskPickActivity.TYPE_MOVE_COPY);
                            }
                        });
                    }
                    break;
                case MOVE_FROM_SERVICE:
                    // As with copy, changes are applied only on the first run; later runs only
                    // upload the next batch.
                    if (savelist.size() < 1) {
                        FileInfo selectMoveInfoDir = mAdapter.getItemInfos().get(curPosition);
                        for (int i = 0; i < copyMoveList.size(); i++) {
                            // A move re-parents the caller's own FileInfo objects under the chosen
                            // folder with the same path rules as copy, keeps each fid and name,
                            // and marks each record unsynced with isSync 0.
                            copyMoveList.get(i).setPathChinessAdress(selectMoveInfoDir.getPathChinessAdress() + selectMoveInfoDir.getName() + "/");
                            copyMoveList.get(i).setPathAddress(selectMoveInfoDir.getPathAddress() + selectMoveInfoDir.getFid() + "/");
                            copyMoveList.get(i).setlPid(selectMoveInfoDir.getPid());
                            copyMoveList.get(i).setPid(selectMoveInfoDir.getFid());
                            copyMoveList.get(i).setPname(selectMoveInfoDir.getName());
                            copyMoveList.get(i).setIsSync(0);
                            copyMoveList.get(i).setTaskName(selectMoveInfoDir.getTaskName());
                            copyMoveList.get(i).setTaskId(selectMoveInfoDir.getTaskId());

                            /*最终项目的唯一标识*/
                            if (selectMoveInfoDir.getType() == 2) {
                                copyMoveList.get(i).setSubTaskId(String.valueOf(selectMoveInfoDir.getId()));
                            } else {
                                copyMoveList.get(i).setSubTaskId(selectMoveInfoDir.getSubTaskId());
                            }

                        }
                        savelist = new ArrayList<>(copyMoveList);
                        divideGroups();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //上传当前分组
                            List<FileInfo> uploadList = new ArrayList<FileInfo>(savelistGroups.get(0));
                            Map<String, String> data = new HashMap<>();
                            data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                            data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                            file_change_type = FILE_CHANGE_TYPE.MOVE_FROM_SERVICE;
                            volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/archive/updateManyFile.do", "正在保存...", getActivity(), false, true);
                        }
                    });
                    break;
                case MOVE:
                    //移动后的文件更新到数据库
                    Log.d(TAG, " ---MOVE----  ");
                    // Writes the whole edited copyMoveList to the database, not only the last
                    // batch.
                    DocApplication.dbManager.updateUserList(copyMoveList);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "移动成功！", Toast.LENGTH_SHORT).show();
                            newTaskFinishPickFragmentCallBack.back(NewTaskPickActivity.TYPE_MOVE_COPY);
                        }
                    });
                    break;
                case CLEAR:
                    //更新所有的任务标签点击记录为默认
                    Log.d(TAG, " ---CLEAR----  ");
                    // A local list, separate from the fileInfoList field; every local record has
                    // both open flags reset and is written back.
                    List<FileInfo> fileInfoList = DocApplication.dbManager.queryUserList();
                    for (FileInfo fileInfo : fileInfoList) {
                        fileInfo.setIsOpenMySelf(false);
                        fileInfo.setIsOpenItSelf(false);
                    }
                    DocApplication.dbManager.updateUserList(fileInfoList);
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * The values act both as commands to GreenDaoTask and as tags for onResponse. QUERY_ALL_FILE
     * is only a tag, COPY and MOVE are only commands, and COPY_FROM_SERVICE and MOVE_FROM_SERVICE
     * are both.
     */
    enum FILE_CHANGE_TYPE {
        //copy
        /*按任务ID查询数据库*/
        QUERY,
        /*复制结果保存到数据库*/
        COPY,
        /*复制服务端（用于服务端创建目录文件）*/
        COPY_FROM_SERVICE,

        //move
        /*移动结果更新到数据库*/
        MOVE,
        /*移动（用于服务端更新目录文件）*/
        MOVE_FROM_SERVICE,
        /*更新所有的任务点击清空*/
        CLEAR,

        //获取最新的目录列表
        /*服务端获取最新的目录列表*/
        QUERY_ALL_FILE,
        /*服务端获取成功之后更新数据库*/
        QUERY_ALL_FILE_FROM_SERVICE_CALLBACK,
        /*从本地获取*/
        QUERY_ALL_FILE_FROM_DATABASE,
    }


}
