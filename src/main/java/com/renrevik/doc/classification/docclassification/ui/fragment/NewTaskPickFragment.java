/*
 * Builds a new task's folder tree from server templates, lets the user edit and tick the folders,
 * then uploads the ticked ones and stores what the server returns. onCreateView requests the
 * template list; onResponse parses it and GreenDaoTask orders it off the main thread before the
 * adapter shows it. Pressing the confirm view starts a chain: a background step gives every ticked
 * item a fid, parent and path; a dialog confirms; the items go up in groups of 300, and each
 * group's server reply is written to the local database before the next group is sent. The single
 * field file_change_type tells onResponse which request is pending, so only one request may be
 * outstanding at a time. When the last group is stored, the collected server records go to the
 * registered callback.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.renrevik.doc.classification.docclassification.ui.adapter.NewTaskPickAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.DeleteDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.TisPopupWindow;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click handler of the confirm view and the network callback of its own
 * VolleyUtil, so every request result comes back through onResponse.
 */
public class NewTaskPickFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = "NewTaskPickFragment";
    /**
     * One loading dialog is reused for every step; each step sets its text before showing it.
     */
    private LoadingDialog dialog = null;
    private VolleyUtil volleyUtil;
    private SwipeRecyclerView task_recyclerView;
    private NewTaskPickAdapter mAdapter;
    private String taskId;//任务id
    /**
     * Set just before each request and read in onResponse to choose how the reply is parsed; a
     * reply that arrives after the field has changed is handled under the newer type.
     */
    private FILE_CHANGE_TYPE file_change_type;

    private TisPopupWindow tisPopupWindow;
    /**
     * Static, so every instance shares it; onCreateView overwrites it with the task name, and that
     * name becomes the first entry of pidChinessList and the Chinese path of the root folder.
     */
    public static String ROOTFID = "root";
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * it; used only to delay the tips popup.
     */
    private Handler handler = new Handler();
    /**
     * Parent fid that createNewDir gives the next folder; it tracks the last entry of pidList.
     */
    private String currentFid = ROOTFID;//当前最新的文件夹的Fid
    private String currentChinessName = ROOTFID;//当前最新文件夹的名称
    /**
     * Stack of fids from the task down to the current parent, kept index for index with
     * pidChinessList; entry k is the parent of items at list depth k+1, and joining the entries
     * gives an item's path.
     */
    List<String> pidList = new ArrayList<>();
    List<String> pidChinessList = new ArrayList<>();
    /**
     * Template folders whose isAdd is not "1"; after sortModleList it also holds the added
     * folders, placed under their parents.
     */
    private List<FileInfo> dirModleList = new ArrayList<>();
    /**
     * Template folders flagged isAdd "1"; sortModleList inserts them into dirModleList next to
     * their parents.
     */
    List<FileInfo> dirModleAddList = new ArrayList<>();
    private GreenDaoTask greenDaoTask;
    //generate a parent folder as the root folder
    private FileInfo parentDir;
    //new dir item for insert position item of the list
    private FileInfo createFileInfo;
    //list to save all check items
    private List<FileInfo> savelist = new ArrayList<>();
    /**
     * Records parsed from the latest server reply; savelistFromServiceGroups gathers these replies
     * across all groups.
     */
    private List<FileInfo> savelistFromService = new ArrayList<>();
    /**
     * Previous time-based name; createFileDirs and createNewDir keep asking for a new one until it
     * differs, so two folders made one after another never get the same fid.
     */
    private String lastTime = "";
    private String curTime = "";
    /**
     * Fids produced by the latest createFileDirs run, in the same order as savelist.
     */
    List<String> listFid = new ArrayList<>();
    //template id of each checked item, taken before its id is replaced
    private Map<FileInfo, String> templateIds = new IdentityHashMap<>();
    /**
     * savelist cut into groups of at most 300; group 0 is always the one being uploaded, and it is
     * removed once its reply is stored.
     */
    private List<List<FileInfo>> savelistGroups = new ArrayList<>();
    /**
     * Every record returned by the server for all groups of one confirm, handed to the callback at
     * the end.
     */
    private List<FileInfo> savelistFromServiceGroups = new ArrayList<>();
    private View contentView;

    /**
     * Reads the task from the activity's intent extras, so taskId, taskName, name_c, name_e,
     * companyId, time and title must all be present; a missing extra throws here or later. It sets
     * up the list with its swipe menu and starts the template request.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "taskId = " + getActivity().getIntent().getExtras().getString("taskId"));
        super.onCreateView(inflater, container, savedInstanceState);
        volleyUtil = new VolleyUtil(getActivity(), this);
        // From here ROOTFID holds the task name, and the root of both stacks is the task itself:
        // pidList starts as [taskId] and pidChinessList as [task name].
        ROOTFID = getActivity().getIntent().getExtras().getString("taskName");
        taskId = getActivity().getIntent().getExtras().getString("taskId");
        currentFid = taskId;
        currentChinessName = ROOTFID;
        contentView = inflater.inflate(R.layout.fragment_new_task_pick, null);
        contentView.findViewById(R.id.tv_sure).setOnClickListener(this);
        initTitleBar(contentView);
        pidList.add(currentFid);
        pidChinessList.add(currentChinessName);
        task_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.task_detail_recyclerView);
        mAdapter = new NewTaskPickAdapter(getActivity());
        mAdapter.setTitleBar(titleBar);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        task_recyclerView.setLayoutManager(layoutManager);
        task_recyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        task_recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        task_recyclerView.setAdapter(mAdapter);
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        // createrId "0" and the account's company id select the template list the server returns.
        Map<String, String> data = new HashMap<>();
        data.put("createrId", "0");
        data.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        // Must be set before the request is sent so that onResponse parses the reply as templates.
        file_change_type = FILE_CHANGE_TYPE.LOAD_MODEL;
        volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/template/getAllTemplateList.do", "正在加载模板...", getActivity(), true, true);
        return contentView;
    }

    /**
     * Names the step that is pending; GreenDaoTask receives one value, runs the matching
     * background work, and returns the same value so onPostExecute can branch on it.
     */
    enum FILE_CHANGE_TYPE {
        QUERY, SAVE, LOAD_MODEL, CREATE_NEW_FILES
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the folder that holds the whole upload and pushes its fid and name, so the stacks
     * become [taskId, root fid]. num is the number of stored records whose name already matches;
     * any match adds the name_e suffix to the new name.
     */
    private void createParentDir(int num) {
        Log.d(TAG, "createParentDir ---> " + num);
        parentDir = new FileInfo();
        parentDir.setTaskId(getActivity().getIntent().getExtras().getString("taskId"));
        if (num > 0) {
            parentDir.setName(getActivity().getIntent().getExtras().getString("name_c").split(" ")[0] + "_" + DocApplication.accountInfo.getAccount() + "(" + getActivity().getIntent().getExtras().getString("name_e") + ")");
        } else {
            parentDir.setName(getActivity().getIntent().getExtras().getString("name_c").split(" ")[0] + "_" + DocApplication.accountInfo.getAccount());
        }
        parentDir.setAccountCompanyId(DocApplication.accountInfo.getAccountCompanyId() + "");
        parentDir.setTaskCompanyId(getActivity().getIntent().getExtras().getString("companyId"));
        parentDir.setType(0);
        parentDir.setTime(getActivity().getIntent().getExtras().getString("time"));
        // The fid is the account joined to name_e, so it does not depend on time.
        parentDir.setFid(DocApplication.accountInfo.getAccount() + "_" + getActivity().getIntent().getExtras().getString("name_e"));
        parentDir.setPid(taskId);
        parentDir.setTemplateId(String.valueOf(0));
        // Long.valueOf requires taskId to be a decimal number; otherwise it throws
        // NumberFormatException.
        parentDir.setId(Long.valueOf(taskId));
        parentDir.setUid(DocApplication.accountInfo.getId());
        parentDir.setPname(ROOTFID);
        parentDir.setPathAddress(taskId + "/");
        parentDir.setPathChinessAdress(ROOTFID + "/");
        parentDir.setIsFoot("0");
        parentDir.setTaskName(parentDir.getName());
        parentDir.setIsTask(1);
        currentFid = parentDir.getFid();
        currentChinessName = parentDir.getName();
        pidList.add(currentFid);
        pidChinessList.add(currentChinessName);
    }

    /**
     * 创建文件夹
     */
    private void createFileDirs() {
        // Turns the ticked items into uploadable folders. savelist must be in pre-order (each
        // parent before its children) with correct depths, because the parent comes from pidList.
        // Example: with stacks [T, P], items A(depth 1), A-1(2), B(1) get parents P, A, P; paths
        // "T/P/", "T/P/A/", "T/P/"; and pidList ends as [T, P, B].
        Log.d(TAG, "createFileDirs");
        listFid.clear();
        //fill in ids and paths of all checked items
        for (int i = 0; i < savelist.size(); i++) {
            // List depth is one more than the template depth, because index 0 holds the task and
            // index 1 holds the root folder that createParentDir added.
            int depth = savelist.get(i).getDepth() + 1;
            // Pops the stacks back to the item's parent level: for B above, [T, P, A, A1] is
            // trimmed to [T, P]. An item deeper than its predecessor plus one would read past the
            // end of the stack.
            if (pidList.size() - 1 >= depth) {
                for (int j = pidList.size() - 1; j > depth - 1; j--) {
                    pidList.remove(j);
                    pidChinessList.remove(j);
                }
            }
            savelist.get(i).setTaskName(parentDir.getName());
            savelist.get(i).setName(savelist.get(i).getName());
            savelist.get(i).setTaskId(getActivity().getIntent().getExtras().getString("taskId"));
            savelist.get(i).setType(0);
            savelist.get(i).setTime(Utils.getCurrentTime());
            savelist.get(i).setUid(DocApplication.accountInfo.getId());
            // The template id is taken from getId before the id is overwritten with taskId. The
            // map keys on object identity, so running this again on the same objects keeps their
            // first template id instead of the task id.
            if (!templateIds.containsKey(savelist.get(i))) {
                templateIds.put(savelist.get(i), String.valueOf(savelist.get(i).getId()));
            }
            savelist.get(i).setTemplateId(templateIds.get(savelist.get(i)));
            savelist.get(i).setTaskCompanyId(getActivity().getIntent().getExtras().getString("companyId"));
            savelist.get(i).setAccountCompanyId(DocApplication.accountInfo.getAccountCompanyId() + "");
            // Every folder carries the task id as its id; the template's own id survives only in
            // templateId.
            savelist.get(i).setId(Long.valueOf(taskId));
            // Fid suffix from Utils.getPictureName, asked again while it equals the previous one.
            curTime = Utils.getPictureName();
            while (curTime.equals(lastTime)) {
                Log.d(TAG, "curTime == lastTime");
                curTime = Utils.getPictureName();
            }
            Log.d(TAG, "curTime =" + curTime);
            savelist.get(i).setFid(DocApplication.accountInfo.getAccount() + "_" + curTime);
            listFid.add(DocApplication.accountInfo.getAccount() + "_" + curTime);
            lastTime = curTime;
            // After the trim, entry depth-1 is the parent; for A at depth 2 with [T, P] that is P.
            savelist.get(i).setPid(pidList.get(depth - 1));
            savelist.get(i).setPname(pidChinessList.get(depth - 1));
            // Both paths are built from the stacks before this item is pushed, so they list every
            // ancestor, each followed by "/", and not the item itself.
            setPathAddress(savelist.get(i));
            setChinessPathAddress(savelist.get(i));
            // The second-to-last stack entry is the grandparent; for A with [T, P] that is T.
            if (pidList.size() > 1) {
                savelist.get(i).setlPid(pidList.get(pidList.size() - 2));
            }
            // After the trim the stack normally ends at the parent, so the item is pushed at index
            // depth and becomes the parent for a deeper item that follows.
            if (depth > pidList.size() - 1) {
                pidList.add(savelist.get(i).getFid());
                pidChinessList.add(savelist.get(i).getName());
            } else {
                pidList.remove(depth);
                pidList.add(depth, savelist.get(i).getFid());
                pidChinessList.remove(depth);
                pidChinessList.add(depth, savelist.get(i).getName());
            }
            currentFid = savelist.get(i).getFid();
            currentChinessName = savelist.get(i).getName();
        }
        Log.d(TAG, "savelist size =" + savelist.size());
        Log.d(TAG, "parentDir  =" + parentDir);
        Log.d(TAG, "savelist  =" + savelist);
        Log.d(TAG, "listFid =" + listFid);
    }

    @Override
    public void onClick(View view) {
        // Works on a copy of the adapter items, so unticked ones can be dropped without changing
        // what the list shows.
        List<FileInfo> list = new ArrayList<>(mAdapter.getItemInfos());
        Iterator<FileInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            FileInfo temp = iterator.next();
            if (!temp.getIsCheck()) {
                iterator.remove();
            }
        }
        // Replies from an earlier confirm are discarded so that the callback receives only this
        // run's records.
        savelistFromServiceGroups = new ArrayList<>();
        savelistFromService = new ArrayList<>();
       savelist = new ArrayList<>(list);
        if (savelist.size() > 0) {
            dialog.setText("正在创建....");
            dialog.show();
            // Creates a new task for each press; the upload starts only after the user confirms in
            // onPostExecute.
            new GreenDaoTask().execute(FILE_CHANGE_TYPE.CREATE_NEW_FILES);
        } else {
            Toast.makeText(getActivity(), "勾选的项目为空！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits savelist into groups of 300 in order. Example: 650 items give 300, 300 and 50;
     * exactly 300 give one group. An empty savelist gives no groups.
     */
    private void divideGroups(){
        Log.d(TAG, "divideGroups start -->savelist size ="+ savelist.size());
        savelistGroups = new ArrayList<>();
        List<FileInfo> memberList = new ArrayList<>();
        int num = 0;
        for(int i = 0; i <savelist.size(); i++){
            // A full group is closed only when another item arrives, so a list of exactly 300 does
            // not end with an empty group.
            if(num == 300){
                Log.d(TAG, "num == 300 --> memberList size =" + memberList.size());
                savelistGroups.add(memberList);
                num = 0;
                memberList = new ArrayList<>();
            }
            memberList.add(savelist.get(i));
            num++;
            // The last item closes whatever group is open, however small it is.
            if(i == savelist.size()-1){
                Log.d(TAG, "is the last --> memberList size =" + memberList.size());
                savelistGroups.add(memberList);
            }
        }
        Log.d(TAG, "divideGroups end  -->savelistGroups size = " +  savelistGroups.size());
    }

    /**
     * Failed replies and types other than SAVE and LOAD_MODEL are ignored; a JSONException only
     * prints its stack trace, and the loading state set by the request stays as it is.
     */
    @Override
    public void onResponse(JSONObject response, boolean isSuccess, String errorMessage) {
        JSONArray jsonArray = null;
        Log.d(TAG, "onResponse");
        if (isSuccess) {
            // Only SAVE and LOAD_MODEL replies are handled here.
            switch (file_change_type) {
                case SAVE:
                    try {
                        jsonArray = response.getJSONArray("resultObj");
                        savelistFromService = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            savelistFromService.add(fileInfo);
                        }
                        // An empty reply starts no SAVE task, so no further group is sent and the
                        // callback is not reached.
                        if (savelistFromService.size() > 0) {
                            // Collects this group's reply; onPostExecute later hands the whole
                            // collection on.
                            savelistFromServiceGroups.addAll(savelistFromService);
                            Log.d(TAG, "savelistFromService =" + savelistFromService);
                            dialog.setText("正在保存本地数据...");
                            dialog.show();
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.SAVE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_MODEL:
                    try {
                        dirModleAddList.clear();
                        dirModleAddList = new ArrayList<>();
                        jsonArray = response.getJSONArray("resultObj");
                        dirModleList = new ArrayList<>();
                        // Largest template depth in the reply, stored as text under "maxDepth";
                        // with no items it stays 0.
                        int maxDepth = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            fileInfo.setIsCheck(true);
                            if (fileInfo.getDepth() > maxDepth) {
                                maxDepth = fileInfo.getDepth();
                            }
                            String isAdd = fileInfo.getIsAdd();
                            // Only an isAdd of exactly "1" marks an added folder; null, empty or
                            // any other value keeps the item in the main list.
                            if (!StringUtils.isEmpty(isAdd) && isAdd.equals("1")) {
                                dirModleAddList.add(fileInfo);
                            } else {
                                dirModleList.add(fileInfo);
                            }
                            Log.d(TAG, "fileInfo =" + fileInfo);
                        }
                        // Written on every template load, so the stored value always reflects the
                        // latest list.
                        SharedPreferenceUtil.setSharedPreference(getActivity(), "maxDepth", String.valueOf(maxDepth));
                        Log.d(TAG, "size =" + dirModleList.size());
                        Log.d(TAG, "dirModleList =" + dirModleList);
                        dialog.setText("正在加载....");
                        dialog.show();
                        // Ordering runs in the background; the adapter is filled in onPostExecute.
                        new GreenDaoTask().execute(FILE_CHANGE_TYPE.LOAD_MODEL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /*
         build, sort and save the folder lists off the main thread
          */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, FILE_CHANGE_TYPE, FILE_CHANGE_TYPE> {

        /**
         * Runs the work for the given type on a worker thread, using the fragment's shared lists
         * and stacks; onPostExecute then runs on the main thread and starts the next step. Only
         * the first argument is read.
         */
        @Override
        protected FILE_CHANGE_TYPE doInBackground(FILE_CHANGE_TYPE... integers) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + integers[0]);
            switch (integers[0]) {
                case QUERY:
                    createDirModle();
                    break;
                case SAVE:
                    // savelist still holds the group that was just uploaded, so its flags are
                    // cleared while the server's copies are stored.
                    for (FileInfo fileInfo : savelist) {
                        fileInfo.setIsShowDetail(false);
                    }
                    // Stores the server's records for this group, not the local ones.
                    DocApplication.dbManager.insertUserList(savelistFromService);
                    break;
                case CREATE_NEW_FILES:
                    Log.d(TAG, "name = " + getActivity().getIntent().getExtras().getString("name_c"));
                    Log.d(TAG, "shortName = " + getActivity().getIntent().getExtras().getString("name_c").split(" ")[0]);
                    List<FileInfo> fileInfos = new ArrayList<>();
                    // Counts stored records under this task whose name contains the short name
                    // joined to the account; the SQL-like "%" on both sides allows any text around
                    // it.
                    fileInfos = DocApplication.dbManager.queryUserListByNameAndPid("%" + getActivity().getIntent().getExtras().getString("name_c").split(" ")[0] + "_" + DocApplication.accountInfo.getAccount() + "%", taskId);
                    Log.d(TAG, "fileInfos =" + fileInfos);
                    // Order matters: createParentDir pushes the root onto the stacks that
                    // createFileDirs then builds on.
                    createParentDir(fileInfos.size());
                    createFileDirs();
                    break;
                case LOAD_MODEL:
                    sortModleList();
                    break;
                default:
                    break;
            }
            return integers[0];
        }

        /**
         * The loading dialog is closed before each branch, since most branches open a new dialog
         * or request.
         */
        @Override
        protected void onPostExecute(FILE_CHANGE_TYPE integer) {
            super.onPostExecute(integer);
            Log.d(TAG, " ---onPostExecute----  :" + integer);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (integer) {
                case QUERY:
                    mAdapter.append(dirModleList);
                    break;
                case SAVE:
                    // Group 0 is the one whose reply was just stored, so removing it moves the
                    // next group to the front.
                    savelistGroups.remove(0);
                    if(savelistGroups.size() > 0){
                        savelist = new ArrayList<>(savelistGroups.get(0));
                        List<FileInfo> uploadList = new ArrayList<>(savelist);
                        Map<String, String> data = new HashMap<>();
                        data.put("userId", DocApplication.accountInfo.getId() + "");
                        // Later groups are sent without parentDir; only the first upload includes
                        // the root folder.
                        data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                        file_change_type = FILE_CHANGE_TYPE.SAVE;
                        volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/archive/createManyFile.do", "正在保存到云端...", getActivity(), true, true);
                    }else {
                        savelist.clear();
                        // The final list is every server record gathered over all groups.
                        savelist = new ArrayList<>(savelistFromServiceGroups);
                        Iterator<FileInfo> iterator = savelist.iterator();
                        //去除第一层的元素
                        while (iterator.hasNext()){
                            FileInfo fileInfo = iterator.next();
                            // Removes the first record whose path has a single segment, such as
                            // the "taskId/" path given to the root folder, since trailing empty
                            // parts of split are dropped; break stops after one removal.
                            if(fileInfo.getPathAddress().split("/").length == 1){
                                iterator.remove();
                                break;
                            }
                        }
                        Log.d(TAG, "");
                        // callBack must be set before this point; it is called without a null
                        // check.
                        callBack.newTaskPickFragmentcallActivity(savelist);
                    }
                    break;
                case CREATE_NEW_FILES:
                    final NewCommonDialog commonDialog = new NewCommonDialog(getActivity());
                    commonDialog.setPositiveBtn("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Grouping runs only after confirmation, on the savelist that
                            // createFileDirs has just filled.
                            divideGroups();
                            savelist = new ArrayList<>(savelistGroups.get(0));
                            List<FileInfo> uploadList = new ArrayList<>(savelist);
                            // parentDir goes only with the first group, so the server receives the
                            // root along with its first children.
                            uploadList.add(parentDir);
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("userId", DocApplication.accountInfo.getId() + "");
                            data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                            file_change_type = FILE_CHANGE_TYPE.SAVE;
                            volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/archive/createManyFile.do", "正在保存...", getActivity(), true, true);
                            commonDialog.dismiss();
                        }
                    }).setCancelBtn("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commonDialog.dismiss();
                        }
                    }).show();
                    break;
                case LOAD_MODEL:
                    // With an empty template list nothing is added and no tips popup is shown.
                    if (dirModleList.size() > 0) {
                        mAdapter.append(dirModleList);
                        // The 200 ms delay lets the list draw before the tips popup covers it; the
                        // popup appears unless "guster_tis" is stored as "1".
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String tis = SharedPreferenceUtil.getSahrePreference(getActivity(), "guster_tis");
                                if (StringUtils.isEmpty(tis) || !tis.equals("1")) {
                                    if (tisPopupWindow == null) {
                                        tisPopupWindow = new TisPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_tis, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity(), 2, null);
                                    }
                                    if (!tisPopupWindow.isShowing()) {
                                        tisPopupWindow.show(contentView);
                                    }
                                }
                            }
                        }, 200);
                    }
                    break;
                default:
                    break;
            }
                dialog.dismiss();
        }
    }

    /**
     * 1.sort the dirModle_add_list,make sure the previous is parent
     * 2.find this parent position, add to sub parent after, make sure sub parent will find the correct parent
     */
    private void sortModleList() {
        // Merges the added folders into dirModleList under their parents; the result is the order
        // that createFileDirs later relies on.
        Log.d(TAG, "sortModleList");
        Log.d(TAG, "dirModleList start size =" + dirModleList.size());
        // The order comes from FileInfo's natural ordering; an item can find its parent only if
        // that parent is already in dirModleList when its turn comes.
        Collections.sort(dirModleAddList);
        Log.d(TAG, "dirModleAddList  size =" + dirModleAddList.size());
        if (dirModleAddList.size() > 0) {
            for (int i = 0; i < dirModleAddList.size(); i++) {
                FileInfo fileInfo = dirModleAddList.get(i);
                Log.d(TAG, "fileInfo =" + fileInfo);
                String pid = fileInfo.getPid();
                Boolean isSuccess = false;
                // Uses the first row whose fid equals the item's pid; an item already inserted can
                // serve as parent for a later one.
                for (int j = 0; j < dirModleList.size(); j++) {
                    String fid = dirModleList.get(j).getFid();
                    if (pid.equals(fid)) {
                        isSuccess = true;
                        // Inserted right after the parent, so among siblings the one inserted last
                        // comes first; an item whose parent is not found is only logged and left
                        // out.
                        dirModleList.add(j + 1, fileInfo);
                        break;
                    }
                }
                if (isSuccess) {
                    Log.d(TAG, "find parent success");
                } else {
                    Log.d(TAG, "find parent failed");
                }
            }
        }
        Log.d(TAG, "dirModleList end size =" + dirModleList.size());
    }

    /**
     * set the pathAress parameter
     */
    private void setPathAddress(FileInfo fileInfo) {
        // Joins pidList with "/" after each entry; [T, P, A] gives "T/P/A/".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < pidList.size(); i++) {
            stringBuffer.append(pidList.get(i) + "/");
        }
        fileInfo.setPathAddress(stringBuffer.toString());
    }

    /**
     * Same join over pidChinessList, giving the readable path that matches setPathAddress entry
     * for entry.
     */
    private void setChinessPathAddress(FileInfo fileInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < pidChinessList.size(); i++) {
            stringBuffer.append(pidChinessList.get(i) + "/");
        }
        fileInfo.setPathChinessAdress(stringBuffer.toString());
    }

    /**
     * create the recyclerview's item data for add file dir item;
     * not insert database, just used to display in UI of instead of leading from database.
     */
    private void createDirModle() {
        // Builds a fixed demo tree in dirModleList: five top folders, each with two children, each
        // child holding three leaves, 45 folders in all. The stacks are pushed by createNewDir and
        // popped here to step back up.
        Log.d(TAG, " ---createDirModle  start----  ");
        String nameOne[] = {"A", "B", "C", "D", "E"};
        String nameTwo[] = {"货币资金", "短期投资"};
        int nameThree = 3;
        for (int i = 0; i < nameOne.length; i++) {//create 第一层
            createNewDir(nameOne[i] + "资产类", 2);
            for (int j = 0; j < nameTwo.length; j++) {//create 第二层
                createNewDir(nameOne[i] + "-" + String.valueOf(j + 1) + nameTwo[j], 3);
                for (int k = 0; k < nameThree; k++) {//create 第三层
                    createNewDir(nameOne[i] + "-" + String.valueOf(j + 1) + "-" + String.valueOf(k + 1), 4);
                    //return to parent dir stage
                    if (j < nameTwo.length - 1 && k == 2) {
                        // After the third leaf of a child that is not the last, one pop returns to
                        // the top folder, so the next child becomes its sibling.
                        pidList.remove(pidList.size() - 1);
                        pidChinessList.remove(pidChinessList.size() - 1);
                        currentFid = pidList.get(pidList.size() - 1);
                        currentChinessName = pidChinessList.get(pidChinessList.size() - 1);
                    } else if (j == nameTwo.length - 1 && k == 2) {
                        // After the third leaf of the last child, two pops return above the top
                        // folder, so the next top folder starts at the same level.
                        pidList.remove(pidList.size() - 1);
                        pidList.remove(pidList.size() - 1);
                        pidChinessList.remove(pidChinessList.size() - 1);
                        pidChinessList.remove(pidChinessList.size() - 1);
                        currentFid = pidList.get(pidList.size() - 1);
                        currentChinessName = pidChinessList.get(pidChinessList.size() - 1);
                    }
                }
            }
        }
        Log.d(TAG, " ---createDirModle  end----  ");
        Log.d(TAG, " dirModleList size =  " + dirModleList.size());
    }


    /**
     * Appends one demo folder under currentFid, with paths built from the current stacks. Levels
     * below 4 are pushed and become the parent of the next call; level 4 is not pushed, so the
     * following calls create siblings.
     */
    public void createNewDir(String name, int i) {
        Log.d(TAG, "createNewDir   taskId = " + getActivity().getIntent().getExtras().getString("taskId"));
        List<FileInfo> fileInfos = new ArrayList<>();
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(name);
        fileInfo.setTaskId(getActivity().getIntent().getExtras().getString("taskId"));
        fileInfo.setType(0);
        fileInfo.setTime(Utils.getCurrentTime());
        fileInfo.setUid(DocApplication.accountInfo.getId());
        // Takes the template id from the new object's id before setId replaces it with taskId.
        fileInfo.setTemplateId(String.valueOf(fileInfo.getId()));
        fileInfo.setId(Long.valueOf(taskId));
        // Same de-duplication against the previous name as in createFileDirs, sharing lastTime
        // with it.
        curTime = Utils.getPictureName();
        while (curTime.equals(lastTime)) {
            Log.d(TAG, "curTime == lastTime");
            curTime = Utils.getPictureName();
        }
        lastTime = curTime;
        fileInfo.setFid(DocApplication.accountInfo.getAccount() + "_" + curTime);
        // currentFid is kept equal to the top of pidList, so the parent and the path agree.
        fileInfo.setPid(currentFid);
        fileInfo.setPname(currentChinessName);
        setPathAddress(fileInfo);
        setChinessPathAddress(fileInfo);
        if (pidList.size() > 1) {
            fileInfo.setlPid(pidList.get(pidList.size() - 2));
        }
        fileInfos.add(fileInfo);
        dirModleList.addAll(fileInfos);
        if (i < 4) {//不可以为选中的第四级建立子级
            currentFid = fileInfo.getFid();
            currentChinessName = fileInfo.getName();
            pidList.add(currentFid);
            pidChinessList.add(currentChinessName);
        }
        Log.d(TAG, "createNewDir  end  taskId = " + fileInfo.getTaskId());
    }

    /**
     * Set by initTitleBar and passed to the adapter in onCreateView.
     */
    protected TitleBar titleBar;

    /**
     * Shows the first space-separated token of the "title" extra, with '-' turned into '/', then
     * "_" and the account. The right button toggles selecting every item.
     */
    protected void initTitleBar(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar_layout);
        titleBar.setMasterTitle(getActivity().getIntent().getExtras().get("title").toString().split(" ")[0].replaceAll("-", "/") + "_" + DocApplication.accountInfo.getAccount());
        titleBar.setVisibility(View.VISIBLE);
        titleBar.getRightImg().setVisibility(View.GONE);
        titleBar.setRightTitle("取消全选");
        // The label is chosen from the adapter's state after the toggle, so it always offers the
        // opposite action.
        titleBar.setOnRightTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setAllSelect(!mAdapter.isAllSelect());
                if (mAdapter.isAllSelect()) {
                    titleBar.setRightTitle("取消全选");
                } else {
                    titleBar.setRightTitle("全选");
                }
            }
        });
    }

    /**
     * Each row gets two right-side items: rename at menu position 0 and new subfolder at position
     * 1, which the click listener tells apart.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            int width = Utils.dp2px(getActivity(), 48);
            int height = Utils.dp2px(getActivity(), 45);
            int width2 = Utils.dp2px(getActivity(), 90);


            SwipeMenuItem newDirsItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("新建子文件夹")
                    .setTextSize(12)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width2)
                    .setHeight(height);
            SwipeMenuItem reNameItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.dialog_btn_selector)
                    .setText("重命名")
                    .setTextSize(12)
                    .setTextColor(getResources().getColor(R.color.colorWhite))
                    .setWidth(width)
                    .setHeight(height);
            // The order added here sets the menu positions that mItemMenuClickListener checks.
            swipeRightMenu.addMenuItem(reNameItem);
            swipeRightMenu.addMenuItem(newDirsItem);
        }
    };

    //register an item click listener and handle item's click events
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        // Handles right-menu taps only. Position 1 adds a child under the row when the adapter's
        // view type for that row is below 4; any other position renames the row in place.
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
            menuBridge.closeMenu();
            Log.d(TAG, "OnItemMenuClickListener  onItemClick");
            int direction = menuBridge.getDirection();//菜单方向  -1（右侧菜单）
            final int menuPosition = menuBridge.getPosition();//被点击的菜单项在侧滑菜单中的位置
            Log.d(TAG, "position =" + position);
            Log.d(TAG, "menuPosition =" + menuPosition);
            if (direction == -1) {
                if (menuPosition == 1) {
                    // Rows with a view type of 4 or above get a toast instead of the naming
                    // dialog.
                    if (mAdapter.getItemViewType(position) < 4) {
                        final DeleteDialog deleteDialog = new DeleteDialog(getActivity());
                        deleteDialog.setTitle("为子文件夹命名").setEditTextHint("输入文件夹名称").setPositiveBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (StringUtils.isEmpty(deleteDialog.getName())) {
                                    Toast.makeText(getActivity(), "名字不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The new folder is built from the tapped row, so it takes
                                    // that row's depth plus one, fid and paths.
                                    createFileInfo = createNewDirInsert(deleteDialog.getName(), mAdapter.getItemInfos().get(position));
                                    // Inserted directly under its parent, so the list stays in
                                    // parent-before-child order, which createFileDirs needs.
                                    mAdapter.getItemInfos().add(position + 1, createFileInfo);
                                    mAdapter.notifyDataSetChanged();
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
                        Toast.makeText(getActivity(), "此类文件夹不能创建子任务！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final DeleteDialog deleteDialog = new DeleteDialog(getActivity());
                    deleteDialog.setTitle("重命名").setEditText(mAdapter.getItemInfos().get(position).getName()).setPositiveBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (StringUtils.isEmpty(deleteDialog.getName())) {
                                Toast.makeText(getActivity(), "名字不能为空！", Toast.LENGTH_SHORT).show();

                            } else if (Utils.isLegal(deleteDialog.getName())) {
                                // A name for which Utils.isLegal returns true is refused with this
                                // toast; empty names are refused first.
                                Toast.makeText(getActivity(), "名字不能包含非法字符！", Toast.LENGTH_SHORT).show();

                            } else {
                                // Only the name changes; fid and paths stay, and createFileDirs
                                // later rebuilds the Chinese path from the current names.
                                mAdapter.getItemInfos().get(position).setName(deleteDialog.getName());
                                mAdapter.notifyDataSetChanged();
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
            }
        }
    };


    /**
     * generate the item for insert list
     */
    public FileInfo createNewDirInsert(String name, FileInfo parent) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setUid(DocApplication.accountInfo.getId());
        fileInfo.setTemplateId(String.valueOf(0));
        fileInfo.setId(Long.valueOf(taskId));
        // Depth comes from the parent, and createFileDirs uses it to place the folder under its
        // parent.
        fileInfo.setDepth(parent.getDepth() + 1);
        fileInfo.setName(name);
        fileInfo.setType(0);
        fileInfo.setTaskId(getActivity().getIntent().getExtras().getString("taskId"));
        fileInfo.setTime(Utils.getCurrentTime());
        // Takes one time-based name without checking it against lastTime.
        fileInfo.setFid(DocApplication.accountInfo.getAccount() + "_" + Utils.getPictureName());
        fileInfo.setPid(parent.getFid());
        fileInfo.setPname(parent.getName());
        // Appends "/" and the parent's fid to the parent's path as it is stored.
        fileInfo.setPathAddress(parent.getPathAddress() + "/" + parent.getFid());
        fileInfo.setPathChinessAdress(parent.getPathChinessAdress() + "/" + parent.getName());
        fileInfo.setlPid(parent.getPid());
        // A new folder is ticked exactly when the list is in its select-all state.
        fileInfo.setIsCheck(mAdapter.isAllSelect());
        Log.d(TAG, "createNewDirInsert -->Depth" + parent.getDepth());
        // Only children of a depth-2 parent are marked with isFoot "1".
        if (parent.getDepth() == 2) {
            fileInfo.setIsFoot("1");
        }
        Log.d(TAG, "createNewDirInsert fileInfo =" + fileInfo);
        return fileInfo;
    }

    /**
     * Lets the host receive the server's records once the last group has been stored.
     */
    public interface NewTaskPickFragmentCallBack {
        void newTaskPickFragmentcallActivity(List<FileInfo> savelist);
    }

    /**
     * Must be set through setCallBack before the upload finishes.
     */
    private NewTaskPickFragmentCallBack callBack;

    /**
     * Stores a single listener; a later call replaces the earlier one.
     */
    public void setCallBack(NewTaskPickFragmentCallBack callBack) {
        this.callBack = callBack;
    }

}
