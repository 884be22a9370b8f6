/*
 * Lists the files picked for a task and prepares their upload summary. The host sets a callback
 * before the view is created, and onCreateView passes it to the adapter. setFinishPickData loads a
 * list into the adapter and passes its first file to DocApplication.handler. After 200 ms it shows
 * a tip popup unless the "finish_pick_tis" preference is "1". Tapping upload queries the local
 * database for the files matching the first item's pid, totals their sizes and gives an
 * UploadDataInfo to DocApplication.handler before showing its PC-choice dialog.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.UploadDataInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.NewTaskFinishPickAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.TisPopupWindow;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewTaskFinishPickFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private SwipeRecyclerView task_recyclerView;
    private NewTaskFinishPickAdapter mAdapter;
    protected TitleBar titleBar;
    private VolleyUtil volleyUtil;
    private static final String TAG = "FinishPickFragment";
    private View contentView;
    private TextView tv_upload;
    private LoadingDialog dialog = null;
    private TisPopupWindow tisPopupWindow;
    private Handler handler = new Handler();
    /**
     * Must be set before onCreateView, because its value is copied to the adapter there; the title
     * bar's left click also calls it.
     */
    private NewTaskFinishPickFragmentCallBack newTaskFinishPickFragmentCallBack;

    public void setNewTaskFinishPickFragmentCallBack(NewTaskFinishPickFragmentCallBack newTaskFinishPickFragmentCallBack) {
        this.newTaskFinishPickFragmentCallBack = newTaskFinishPickFragmentCallBack;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_new_task_finish_pick, null);
        // Requires the host activity's intent to carry extras, as do initTitleBar and onClick.
        Log.d(TAG, "taskId = " + getActivity().getIntent().getExtras().getString("taskId"));
        volleyUtil = new VolleyUtil(getActivity(), this);
        tv_upload = (TextView) contentView.findViewById(R.id.tv_upload);
        tv_upload.setOnClickListener(this);
        initTitleBar(contentView);
        contentView.findViewById(R.id.tv_upload).setOnClickListener(this);
        task_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.task_detail_recyclerView);
        mAdapter = new NewTaskFinishPickAdapter(getActivity());
        mAdapter.setNewTaskFinishPickFragmentCallBack(newTaskFinishPickFragmentCallBack);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        task_recyclerView.setLayoutManager(mLayoutManager);
        task_recyclerView.setAdapter(mAdapter);
        return contentView;
    }

    /**
     * Clears both adapter lists before appending, so each call replaces the shown data. The list
     * must hold at least one file because list.get(0) is read. It must be called after
     * onCreateView, which creates mAdapter.
     */
    public void setFinishPickData(List<FileInfo> list) {
        mAdapter.getTmpItemInfos().clear();
        mAdapter.getItemInfos().clear();
        mAdapter.append(list);
        DocApplication.handler.setDatas(getActivity().getApplicationContext(), getActivity(), list.get(0), DocApplication.sendFileService, DocApplication.serviceConnection);
        // The tip runs 200 ms later on this fragment's handler; onDestroyView removes pending
        // runnables so it never fires after the view is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String tis = SharedPreferenceUtil.getSahrePreference(getActivity(), "finish_pick_tis");
                if (StringUtils.isEmpty(tis) || !tis.equals("1")) {
                    // The popup is built once and reused; the isShowing check keeps repeated calls
                    // from showing it twice.
                    if (tisPopupWindow == null) {
                        tisPopupWindow = new TisPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_tis, null),
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity(), 5, null);
                    }
                    if (!tisPopupWindow.isShowing()) {
                        tisPopupWindow.show(contentView);
                    }
                }
            }
        }, 200);
    }

    protected void initTitleBar(View contentView) {
        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar_layout);
        // The title is the first space-separated token of the "title" extra with each "-" turned
        // into "/", then "_" and the account name; for example "x-y z" with account "u" gives
        // "x/y_u".
        titleBar.setMasterTitle(getActivity().getIntent().getExtras().get("title").toString().split(" ")[0].replaceAll("-", "/") + "_" + DocApplication.accountInfo.getAccount());
        titleBar.setVisibility(View.VISIBLE);
        titleBar.getRightImg().setVisibility(View.GONE);
        titleBar.setOnLeftTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to switch back to the pick step, identified by
                // NewTaskPickActivity.TYPE_PICK.
                newTaskFinishPickFragmentCallBack.back(NewTaskPickActivity.TYPE_PICK);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels the delayed tip so it cannot touch a destroyed view or activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "TalkFragment onResume");
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only tv_upload registers this listener. It reads the adapter's first item, so it needs
     * setFinishPickData to have loaded at least one file.
     */
    @Override
    public void onClick(View v) {
        List<FileInfo> list = new ArrayList<>();
        // The "%pid%" pattern with type argument 1 matches each record whose path contains the pid
        // text.
        List<FileInfo> totalFile = DocApplication.dbManager.queryUserListByPathAddressAandType("%" + mAdapter.getItemInfos().get(0).getPid() + "%", 1);
        Log.d(TAG, "totalFile =" + totalFile);
        if (totalFile.size() > 0) {
            UploadDataInfo uploadDataInfo = new UploadDataInfo();
            uploadDataInfo.setCompanyName(getActivity().getIntent().getExtras().getString("taskName"));
            uploadDataInfo.setParentDirName(getActivity().getIntent().getExtras().get("title").toString());
            // totalType is the count of records whose pid equals the first item's pid.
            uploadDataInfo.setTotalType(String.valueOf(DocApplication.dbManager.queryUserListByPid(mAdapter.getItemInfos().get(0).getPid()).size()));
            long totalFileSize = 0;
            for (FileInfo f : totalFile) {
                // Sums in a long before formatting; for example, files of 1000, 2000 and 500 bytes
                // give 3500, which Utils.getReadableFileSize turns into display text.
                totalFileSize += f.getFileSize();
            }
            Log.d(TAG, "totalFileSize =" + totalFileSize);
            uploadDataInfo.setTotalFileNum(String.valueOf(totalFile.size()));
            uploadDataInfo.setTotalFileSize(Utils.getReadableFileSize(totalFileSize));
            DocApplication.handler.setUploadDataInfo(uploadDataInfo);
            DocApplication.handler.showPickPcDialog();
        } else {
            // With no matching files, only a toast is shown and no upload data is handed over.
            Toast.makeText(getActivity(), "没有可上传的文件！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Implemented by the host. showPicture is passed on to the adapter, and back is used by the
     * title bar's left click.
     */
    public interface NewTaskFinishPickFragmentCallBack {

        void showPicture(FileInfo fileInfo);

        void back(String type);
    }

}
