/*
 * Shows one company's work records as a list with completed and in-progress totals, fetched from
 * the work-detail endpoint through VolleyUtil. onCreateView builds the views, adapter, loading
 * dialog and date-range picker, then sends an unfiltered request. refresh rebuilds the request
 * from three pieces of shared state: the stored member, the picked range in time_start/time_end,
 * and the time-field label in tv_timet. Confirming a range in the picker and choosing a label
 * through createNewTask both call refresh. Every request is answered in onResponse, which splits
 * the returned array into list rows and a final totals object.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.bean.TaskRecordInfo;
import com.renrevik.doc.classification.docclassification.bean.TaskRecordTotalInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.adapter.FormWorkRecordAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FormWorkRecordFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback, OnCreateNewTask {

    private static final String TAG = "RecordFragment";

    /**
     * time_start and time_end are null until the picker is first confirmed; refresh sends them
     * only after that, when tv_time no longer shows the default-time text.
     */
    private RecyclerView task_recyclerView;
    private TimePickerView pvTime;
    private String time_start;
    private String time_end;

    /**
     * select_time_layout opens the dialog that chooses which time field the range filters (its
     * label lands in tv_timet); select_time2_layout opens the date picker, whose range is shown in
     * tv_time.
     */
    private RelativeLayout select_time_layout;
    private RelativeLayout select_time2_layout;
    private TextView tv_time;
    private TextView tv_timet;

    private View contentView;
    private VolleyUtil volleyUtil;

    private LoadingDialog dialog = null;
    /**
     * Written by GreenDaoTask on its background thread and read back in its onPostExecute on the
     * UI thread.
     */
    private List<TaskRecordInfo> taskInfoList = new ArrayList<>();

    /**
     * queryName and queryUserId are set by refresh; queryName also drives the local-database
     * search in GreenDaoTask.
     */
    private String queryName = "";
    private String queryUserId = "";
    /**
     * Kept so that picking a new range or time field re-queries for the same member; both paths
     * pass this field back into refresh.
     */
    private MemberInfo memberInfo = new MemberInfo();
    private FormWorkRecordAdapter formWorkRecordAdapter;

    /**
     * Passed to the adapter's time filter in GreenDaoTask; it stays 0 within this class.
     */
    private int time_type = 0;

    /**
     * Delegates text filtering to the adapter, which exists only after onCreateView, so it must
     * not be called earlier.
     */
    public void search(String s){
        formWorkRecordAdapter.search(s);
    }

    public FormWorkRecordAdapter getFormWorkRecordAdapter(){
        return formWorkRecordAdapter;
    }

    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "RecordFragment onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_work_record, null);

        // Registers this fragment as the network callback, so every request below is answered in
        // onResponse or onErrorResponse.
        volleyUtil = new VolleyUtil(getActivity(), this);

        // The adapter is created before the RecyclerView is bound and before search or
        // getFormWorkRecordAdapter can use it.
        formWorkRecordAdapter = new FormWorkRecordAdapter(getActivity());

        task_recyclerView = (RecyclerView) contentView.findViewById(R.id.task_recyclerView);
        select_time_layout = (RelativeLayout) contentView.findViewById(R.id.select_time_layout);
        select_time2_layout = (RelativeLayout) contentView.findViewById(R.id.select_time2_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        task_recyclerView.setLayoutManager(layoutManager);
        task_recyclerView.setAdapter(formWorkRecordAdapter);

        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);

        select_time_layout.setOnClickListener(this);
        select_time2_layout.setOnClickListener(this);

        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_timet = (TextView) contentView.findViewById(R.id.tv_timet);

        // pvTime must exist before select_time2_layout can be tapped, since onClick shows it
        // directly.
        initTimePicker();

        // The first load matches refresh's all-members case with no time range: company id plus
        // createrId "0".
        Map<String, String> data = new HashMap<>();
        data.put("accountCompanyId", String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        data.put("createrId", "0");

        volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/sta/findArchPersonWorkDetail.do", "正在加载...", getActivity(), false, true);

        return contentView;
    }

    private void initTimePicker() {

        // The callback receives a start and an end date; both are formatted for the request, and
        // their short forms are joined into the label tv_time shows.
        pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onTimeSelect(Date date_s, Date date_e, View v) {//选中事件回调
                time_start = Utils.getTime(date_s);
                time_end = Utils.getTime(date_e);
                Log.i("pvTime", " time_start =" + time_start);
                Log.i("pvTime", " time_end =" + time_end);
                tv_time.setText(Utils.getShortTime(date_s) + "  至  " + Utils.getShortTime(date_e));

                // Re-queries with the stored member so the member filter survives a date change.
                refresh(memberInfo);
            }
        })
            .setContentTextSize(14)
            .setTitleBgColor(getResources().getColor(R.color.color_0396ff))
            .setTitleText("选择日期")
            .setCancelColor(getResources().getColor(R.color.color_333333))
            .setSubmitColor(getResources().getColor(R.color.color_ff9f11))
            .setTitleColor(getResources().getColor(R.color.colorWhite))
            .setType(new boolean[]{true, true, true, false, false, false})
            .isDialog(true)
            .addOnCancelClickListener(new View.OnClickListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onClick(View view) {
                    Log.i("pvTime", "onCancelClickListener");
                }
            }).build();

        // In dialog mode the picker is restyled as a full-width sheet pinned to the bottom with a
        // slide animation and a light dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "RecordFragment onResume");
    }

    @SuppressLint("LongLogTag")
    public void refresh(MemberInfo memberInfo) {
        Log.d(TAG, "refresh");
        try {
            // Stored first so that later picker or label changes reuse this member.
            this.memberInfo = memberInfo;
            queryName = memberInfo.getAccount_fullname();
            queryUserId = String.valueOf(memberInfo.getUserId());

            Map<String, String> data = new HashMap<>();
            data.put("accountCompanyId", String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));

            if(!memberInfo.getAccount_fullname().equals(getActivity().getResources().getString(R.string.str_all))){
                data.put("userName", memberInfo.getAccount_fullname());
                data.put("createrId", String.valueOf(memberInfo.getUserId()));
            }else {
                data.put("createrId", "0");
            }

            // No time parameters are sent until a range has been picked and tv_time has changed
            // from its default text.
            if(!tv_time.getText().equals(getActivity().getResources().getString(R.string.str_default_time))){
                if(tv_timet.getText().equals(getActivity().getResources().getString(R.string.str_task_create_time1))){
                    data.put("beginTime", time_start);
                    data.put("endTime", time_end);
                }else if(tv_timet.getText().equals(getActivity().getResources().getString(R.string.str_task_report_time))){
                    data.put("realReport_beginTime", time_start);
                    data.put("realReport_endTime", time_end);
                }else if(tv_timet.getText().equals(getActivity().getResources().getString(R.string.str_task_receive_money_time))){
                    data.put("getMoney_beginTime", time_start);
                    data.put("getMoney_endTime", time_end);
                }
            }

            // Any exception while building the request, such as a missing member name, is caught
            // before this call, so no request is sent.
            volleyUtil.getFromServiceByString(data, "http://docserver.example/archive/sta/findArchPersonWorkDetail.do", "正在加载...", getActivity(), false, true);

        } catch (Exception e) {
            Log.d(TAG, "Exception -->" + e.getMessage().toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_time_layout:
                // This fragment is the dialog's listener; the label string picked there comes back
                // through createNewTask.
                PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(getActivity(), formWorkRecordAdapter, PickExitCompanyDialog.TYPE_TYPE_FormWorkRecordAdapter2);
                pickExitCompanyDialog.setListener(this).setTitle("选择时间：").show();
                break;
            case R.id.select_time2_layout:
                pvTime.show(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void createFormCallBack(MemberInfo memberInfo) {

    }

    @Override
    public void createNewTask(String companyName) {
        // The label text itself selects the time parameter pair in refresh, so it must match one
        // of the three string resources exactly.
        tv_timet.setText(companyName);
        refresh(memberInfo);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        // Failed responses change nothing, so the previous list and totals stay on screen.
        if (isSuccess) {
            try {
                List<TaskRecordInfo> list = new ArrayList<>();
                // The last array element is the totals object and the rest are records. With 4
                // elements, indices 0–2 become rows and index 3 fills the two counters. With 1
                // element the list is emptied and only the totals update. With 0, the list is
                // emptied and the totals are left unchanged.
                JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                Log.d(TAG, "jsonArray.length() =" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                     if(i == jsonArray.length()-1){
                         TaskRecordTotalInfo taskRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), TaskRecordTotalInfo.class);
                         TextView tv_finished_num = (TextView) contentView.findViewById(R.id.tv_finished_num);
                         tv_finished_num.setText(String.valueOf(taskRecordInfo.getComplatedCount()));
                         TextView tv_doing_num = (TextView) contentView.findViewById(R.id.tv_doing_num);
                         tv_doing_num.setText(String.valueOf(taskRecordInfo.getIncomplateCount()));
                     }else {
                         TaskRecordInfo taskInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), TaskRecordInfo.class);
                         list.add(taskInfo);
                     }
                }
                Log.d(TAG, "list =" + list);
                // Replaces the adapter's contents with rows from this response only.
                formWorkRecordAdapter.setList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    enum FILE_CHANGE_TYPE {
        QUERY;
    }

    /**
     * Queries the local database off the UI thread and stores the result in taskInfoList.
     * onPostExecute then runs on the UI thread, hands that list to the adapter and applies the
     * time filter. A queryName other than "全部" is wrapped in % signs for a substring match, so
     * "ab" becomes "%ab%".
     */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, FILE_CHANGE_TYPE, FILE_CHANGE_TYPE> {

        @Override
        protected FILE_CHANGE_TYPE doInBackground(FILE_CHANGE_TYPE... queryTypes) {

            Log.d(TAG, "GreenDaoTask doInBackground :  " + queryTypes[0]);

            switch (queryTypes[0]) {
                case QUERY:
                    Log.d(TAG, " ---QUERY----  ");
                    Log.d(TAG, " queryName =  " + queryName);

                    if (queryName.equals("全部")) {
                        taskInfoList = (List) DocApplication.dbManager.queryTaskList();
                    } else {
                        taskInfoList = (List) DocApplication.dbManager.queryTaskListByMemberName("%" + queryName + "%");
                    }

                    Log.d(TAG, " taskInfoList size  " + taskInfoList.size());
                    break;
            }

            // Returning the type lets onPostExecute branch on the same case that ran here.
            return queryTypes[0];
        }

        @Override
        protected void onPostExecute(FILE_CHANGE_TYPE queryType) {
            super.onPostExecute(queryType);
            switch (queryType) {
                case QUERY:
                    Log.d(TAG, " ---QUERY----  ");
                    formWorkRecordAdapter.setList(taskInfoList);
                    formWorkRecordAdapter.searchTime(time_start, time_end, time_type);
                    break;
            }
        }

    }
}
