/*
 * Lists tasks in a RecyclerView and filters them by company name. setList and append load the
 * shown list itemInfos and the master copy tmpItemInfos together; search rebuilds itemInfos from
 * tmpItemInfos, and each row is bound from itemInfos by position. Tapping a row opens
 * TaskDetailActivity with the task's title, id, status and company id. Tapping the row's
 * task_reduce area instead reports the position to the OnItemClickListener; that area is hidden
 * when the account type held by DocApplication is 0. All rows share one full-span view type, so in
 * grid layouts each row fills a whole line.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.TaskInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.activity.TaskDetailActivity;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MainTaskAdapter.class.getSimpleName();
    /**
     * Only reached through its getter and setter; binding never reads it.
     */
    private List<String> totalNumList = new ArrayList<>();
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHILD = 2;
    private Context mContext;
    private Activity activity;
    /**
     * Rows currently shown; after a search these may be a subset of tmpItemInfos.
     */
    private List<TaskInfo> itemInfos = new ArrayList<>();
    /**
     * Unfiltered copy that search reads from.
     */
    private List<TaskInfo> tmpItemInfos = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    public MainTaskAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps a reference to the caller's list, not a copy.
     */
    public void setTotalNumList(List<String> totalNumList) {
        this.totalNumList = totalNumList;
    }

    public List<String> getTotalNumList() {
        return totalNumList;
    }

    public List<TaskInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Clears both lists and refills them through append, so they start out equal and unfiltered.
     */
    public void setList(List<TaskInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * Adds the entries to both lists and redraws. While a search is active, the appended items are
     * shown without filtering until the next search.
     */
    public void append(List<TaskInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * An empty name restores every task from tmpItemInfos. Any other name keeps the tasks whose
     * company name contains it, using a case-sensitive substring test, in master order. For
     * example, with "Acme Ltd" and "Beta", searching "Ltd" keeps only the first. A task with a
     * null company name throws NullPointerException in the loop.
     */
    public void search(String name) {
        itemInfos.clear();
        if(StringUtils.isEmpty(name)){
            // A new list is built here, so later edits to itemInfos do not change tmpItemInfos.
            itemInfos = new ArrayList<>(tmpItemInfos);
            notifyDataSetChanged();
        }else{
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getCompanyName().contains(name)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Always TYPE_NORMAL, so the TYPE_CHILD branches below are not reached through this adapter's
     * own types.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    /**
     * In a GridLayoutManager, full-span types get the whole span count; every row is TYPE_NORMAL,
     * so each item fills a line. Other layout managers are left unchanged.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }


    /**
     * For StaggeredGridLayoutManager, which has no span lookup, full span is set on each view's
     * layout params as the view attaches.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }

        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_NORMAL;
    }

    /**
     * Logs the type; TYPE_NORMAL inflates item_main_task, TYPE_CHILD returns no holder, and any
     * other type throws IllegalArgumentException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d(TAG, "onCreateViewHolder type =" + i);
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (i) {
            case TYPE_NORMAL:
                view = inflate(viewGroup, R.layout.item_main_task);
                holder = new NormalHolder(view);
                break;
            case TYPE_CHILD:
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;
    }

    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * Dispatches on the view type of the position, which is always TYPE_NORMAL.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        Log.d(TAG, "onBindViewHolder i =" + i);
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_NORMAL:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
            case TYPE_CHILD:
                break;
        }
    }

    /**
     * The account type string is parsed as an integer, so a non-numeric value throws
     * NumberFormatException. Only the value 0 hides the reduce area.
     */
    private void onBindNormalHolder(NormalHolder holder, final int parentPosition) {
            if(Integer.valueOf(DocApplication.accountInfo.getAccountType())==0){
                holder.task_reduce.setVisibility(View.GONE);
            }
        String createTime = itemInfos.get(parentPosition).getCreateTime();
        String expectReportTime = itemInfos.get(parentPosition).getExpectReportTime();
        String realReportTime = itemInfos.get(parentPosition).getRealReportTime();
        holder.tv_task_company.setText(itemInfos.get(parentPosition).getCompanyName());
        // This view is filled with the task count string.
        holder.tv_task_create_time.setText(itemInfos.get(parentPosition).getTaskCount());
        // Keeps only the text before the first space; for a value like "day time", just "day" is
        // shown. Empty values show as blank.
        holder.tv_task_expect_report_time.setText(StringUtils.isEmpty(expectReportTime)?"":expectReportTime.split(" ")[0]);
        holder.tv_task_real_report_time.setText(StringUtils.isEmpty(realReportTime)?"":realReportTime.split(" ")[0]);
        holder.tv_task_total_num.setText(itemInfos.get(parentPosition).getFileTotalNum());
        holder.tv_task_add_num.setText(itemInfos.get(parentPosition).getDoingNum());
        // Reads itemInfos at click time with the position captured at bind time. The title falls
        // back to an empty string when the company name is empty.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",!StringUtils.isEmpty(itemInfos.get(parentPosition).getCompanyName())?itemInfos.get(parentPosition).getCompanyName():"");
                bundle.putString("taskId",itemInfos.get(parentPosition).getTaskId());
                bundle.putInt("status",itemInfos.get(parentPosition).getStatus());
                bundle.putString("companyId",itemInfos.get(parentPosition).getCompanyId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        holder.task_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports only the position; the view argument is null.
                onItemClickListener.onItemClick(parentPosition, null);
            }
        });
    }

    /**
     * Looks up the seven views once for each inflated row.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        RelativeLayout task_reduce;
        TextView tv_task_create_time;
        TextView tv_task_expect_report_time;
        TextView tv_task_real_report_time;
        TextView tv_task_total_num;
        TextView tv_task_add_num;
        TextView tv_task_company;

        public NormalHolder(View itemView) {
            super(itemView);
            task_reduce = (RelativeLayout) itemView.findViewById(R.id.task_reduce);
            tv_task_create_time = (TextView) itemView.findViewById(R.id.tv_task_create_time);
            tv_task_expect_report_time = (TextView) itemView.findViewById(R.id.tv_task_expect_report_time);
            tv_task_real_report_time = (TextView) itemView.findViewById(R.id.tv_task_real_report_time);
            tv_task_total_num = (TextView) itemView.findViewById(R.id.tv_task_total_num);
            tv_task_add_num = (TextView) itemView.findViewById(R.id.tv_task_add_num);
            tv_task_company = (TextView) itemView.findViewById(R.id.tv_task_company);
        }
    }
}
