/*
 * Shows per-person workload rows for the logged-in account's company in a vertical RecyclerView.
 * Rows are loaded from the workload endpoint when the view is created, and again whenever refresh
 * is called with a period name. Each reply's resultObj array is parsed into MemberInfo items,
 * sorted by MemberInfo's own ordering and handed to the adapter, which also does the text
 * filtering behind search. Tapping a row passes that row's MemberInfo to the registered callback.
 * refresh depends on onCreateView having run, since the VolleyUtil comes from there.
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

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.FormWorkQueueAdapter;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormWorkQueueFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback,OnItemClickListener{
    private static final String TAG = "QueueFragment";
    private View contentView;
    private RecyclerView task_recyclerView;
    private FormWorkQueueAdapter formWorkQueueAdapter;
    private VolleyUtil volleyUtil;
    private String queryName = "";

    public FormWorkQueueAdapter getFormWorkQueueAdapter() {
        return formWorkQueueAdapter;
    }

    /**
     * Before onCreateView the adapter is null and the call is ignored, so text sent to a page
     * without a view is dropped.
     */
    public void search(String content){
        if(formWorkQueueAdapter!=null){
            formWorkQueueAdapter.search(content);
        }
    }

    /**
     * Single-value task type. GreenDaoTask passes it through without acting on it.
     */
    enum FILE_CHANGE_TYPE{
        QUERY
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "QueueFragment onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_work_queue, null);
        volleyUtil = new VolleyUtil(getActivity(),this);
        formWorkQueueAdapter = new FormWorkQueueAdapter(getActivity());
        formWorkQueueAdapter.setOnItemClickListener(this);
        task_recyclerView = (RecyclerView) contentView.findViewById(R.id.task_recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        task_recyclerView.setLayoutManager(mLayoutManager);
        task_recyclerView.setAdapter(formWorkQueueAdapter);
        Map<String,String> data = new HashMap<>();

        // The first load asks for the company's workloads with createrId fixed at "0" and no time
        // range. This is the same request that refresh sends for a name outside the four periods.
        data.put("accountCompanyId",String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        data.put("createrId","0");

        volleyUtil.getFromServiceByString(data,"http://docserver.example/archive/sta/findArchPersonWorkloads.do",
                "正在加载...",getActivity(),false,true);
        return contentView;
    }

    /**
     * Null until a host sets it. onItemClick checks it, so taps made before that do nothing.
     */
    private FormWorkQueueFragmentCallback formWorkQueueFragmentCallback;
    public interface FormWorkQueueFragmentCallback{
        void callRecordFragment(MemberInfo memberInfo);
    }
    public void setFormWorkQueueFragmentCallback(FormWorkQueueFragmentCallback formWorkQueueFragmentCallback) {
        this.formWorkQueueFragmentCallback = formWorkQueueFragmentCallback;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "QueueFragment onResume");
    }

    /**
     * Turns a period name into an optional time range and reloads. The name must be non-null and
     * the fragment attached, because name.equals and getActivity().getResources() are called on
     * them.
     */
    public void refresh(String name){
        Log.d(TAG, "refresh");
        List<String> dates = new ArrayList<>();
        queryName = name;
        Map<String,String> data  = new HashMap<>();
        data.put("accountCompanyId",String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        data.put("createrId","0");
        // Names are compared with string resource text. The all-periods name, and any name
        // matching no period, leave dates empty.
        if(!name.equals(getActivity().getResources().getString(R.string.str_all))){
            if(name.equals(getActivity().getResources().getString(R.string.str_one_month))){//最近一个月
                // For example, the three-month name calls caculateRecentllyData(Calendar.MONTH,
                // -3). If that returns two entries, the first becomes beginTime and the second
                // endTime.
                dates = Utils.caculateRecentllyData(Calendar.MONTH,-1);
            }else if(name.equals(getActivity().getResources().getString(R.string.str_three_month))){//最近三个月
                dates = Utils.caculateRecentllyData(Calendar.MONTH,-3);
            }else if(name.equals(getActivity().getResources().getString(R.string.str_half_year))){//最近半年
                dates = Utils.caculateRecentllyData(Calendar.MONTH,-6);
            }else if(name.equals(getActivity().getResources().getString(R.string.str_one_year))){//最近一年
                dates = Utils.caculateRecentllyData(Calendar.YEAR,-1);
            }
        }
        // The range is sent only when exactly two entries came back. Any other size sends the
        // unfiltered request.
        if(dates.size()==2){
            data.put("beginTime",dates.get(0));
            data.put("endTime",dates.get(1));
        }

        volleyUtil.getFromServiceByString(data,"http://docserver.example/archive/sta/findArchPersonWorkloads.do",
                "正在加载...",getActivity(),false,true);
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        // An unsuccessful reply leaves the current rows on screen.
        if (isSuccess) {
            try {
                List<MemberInfo> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                Log.d(TAG,"jsonArray.length() ="+jsonArray.length());
                for(int i = 0; i < jsonArray.length(); i++){
                    Gson gson = GSonUtil.createGSon();
                    MemberInfo memberInfo = gson.fromJson(jsonArray.getString(i), MemberInfo.class);
                    list.add(memberInfo);
                }
                Log.d(TAG,"list ="+list);
                // Sorting uses MemberInfo's compareTo, so row order is decided here and not by the
                // server.
                Collections.sort(list);
                // Replaces the adapter's rows. onItemClick later indexes into the items the
                // adapter holds.
                formWorkQueueAdapter.setList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
     * Does no work in either step. doInBackground returns its first argument, so at least one is
     * required, and onPostExecute matches QUERY without acting.
     */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, FILE_CHANGE_TYPE, FILE_CHANGE_TYPE> {

        @Override
        protected FILE_CHANGE_TYPE doInBackground(FILE_CHANGE_TYPE... params) {
            Log.d(TAG, "GreenDaoTask doInBackground :  "+params[0]);
            FILE_CHANGE_TYPE file_change_type = params[0];
            switch (file_change_type){
                case QUERY:
                    break;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(FILE_CHANGE_TYPE result) {
            super.onPostExecute(result);
            switch (result){
                case QUERY:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onItemClick(int childPosition, View view) {
        // childPosition must be a valid index into getItemInfos(). The MemberInfo found there goes
        // to the callback, which FormFragment uses as the record page's filter.
        if(formWorkQueueFragmentCallback!=null){
            formWorkQueueFragmentCallback.callRecordFragment(formWorkQueueAdapter.getItemInfos().get(childPosition));
        }
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
