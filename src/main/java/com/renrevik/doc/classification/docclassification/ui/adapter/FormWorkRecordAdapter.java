/*
 * Feeds a RecyclerView with work-record rows built from TaskRecordInfo items and lets callers
 * filter them by task name or by a time range. Data enters through setList or append, which fill
 * two lists: the full set and the displayed set. Each filter rebuilds the displayed set from the
 * full set and refreshes the view. Every row uses one view type that is treated as full-span, so
 * grid and staggered layouts show one item per row.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.TaskRecordInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FormWorkRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FormWorkRecordAdapter.class.getSimpleName();

    private Context mContext;
    private Activity activity;
    private List<String> totalNumList;
    private LoadingDialog dialog = null;
    private List<TaskRecordInfo> itemInfos;
    private List<TaskRecordInfo> tmpItemInfos;
    /**
     * The only view type ever returned; isFullSpanType accepts it, so every row spans the whole
     * width.
     */
    private static final int TYPE_ONE = 1;

    /**
     * The activity serves as both context and owner of the loading dialog, which cannot be
     * dismissed by touching outside it.
     */
    public FormWorkRecordAdapter(Activity activity) {
        totalNumList = new ArrayList<>();
        itemInfos = new ArrayList<>();
        tmpItemInfos = new ArrayList<>();
        mContext = activity;
        this.activity = activity;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }

    public void setTotalNumList(List<String> totalNumList) {
        this.totalNumList = totalNumList;
    }

    public List<TaskRecordInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<TaskRecordInfo> getItemInfos() {
        return itemInfos;
    }

    // itemInfos 为当前显示的集合，tmpItemInfos 保存完整集合供筛选使用
    public void setList(List<TaskRecordInfo> list) {
        // Both lists are emptied before appending so that the full set and the displayed set start
        // out identical.
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * Items go into both lists even while a filter is active, so appended items appear whether or
     * not they match it.
     */
    public void append(List<TaskRecordInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    // 按任务名称筛选，名称为空时恢复完整集合
    public void search(String name) {
        // Filters always start from the full set, so a new name search replaces the previous
        // result instead of narrowing it.
        itemInfos.clear();
        if (StringUtils.isEmpty(name)) {
            // An empty name swaps in a fresh copy of the full set rather than sharing it, so later
            // clears of the displayed list leave the full set intact.
            itemInfos = new ArrayList<>(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                // Case-sensitive substring match, so the name "Ab" keeps "XAbY" but not "xaby";
                // each task name must be non-null.
                if (tmpItemInfos.get(i).getTask_name().contains(name)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    // 按时间区间筛选：0 创建时间，1 预计报告时间，2 实际报告时间
    public void searchTime(String time_s, String time_e, int time_type) {
        // If either bound is empty, the displayed list and the view stay as they were and no
        // refresh happens.
        if (!StringUtils.isEmpty(time_s) && !StringUtils.isEmpty(time_e)) {
            itemInfos.clear();
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                // Any time_type other than 0, 1 or 2 matches no item and leaves the displayed list
                // empty.
                switch (time_type) {
                    case 0:
                        if (Utils.isEffectiveDate(tmpItemInfos.get(i).getCreate_time(), time_s, time_e, false)) {
                            itemInfos.add(tmpItemInfos.get(i));
                        }
                        break;
                    case 1:
                        if (Utils.isEffectiveDate(tmpItemInfos.get(i).getExpectReport_time(), time_s, time_e, false)) {
                            itemInfos.add(tmpItemInfos.get(i));
                        }
                        break;
                    case 2:
                        if (Utils.isEffectiveDate(tmpItemInfos.get(i).getRealReport_time(), time_s, time_e, false)) {
                            itemInfos.add(tmpItemInfos.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ONE;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter is read from the RecyclerView when the span is computed; with a
                    // span count of 3, every row gets all 3 spans.
                    int type = recyclerView.getAdapter().getItemViewType(position);
                    return isFullSpanType(type) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered layouts have no span lookup, so full width is set on each holder's layout
        // params as it is attached.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * 判断指定类型是否为FullSpanType（瀑布流模式时占满整排，网格模式时占满整行）
     */
    private boolean isFullSpanType(int type) {
        return type == TYPE_ONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = inflate(viewGroup, R.layout.item_work_record);
        return new NormalHolder(view);
    }

    /**
     * The int is a layout resource id; attachToRoot is false because RecyclerView adds the view to
     * the parent itself.
     */
    private View inflate(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates NormalHolder.
        onBindNormalHolder((NormalHolder) holder, position);
    }

    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        holder.tv_file_num.setText(itemInfos.get(parentPosition).getFileNum());

        String create_time = itemInfos.get(parentPosition).getCreate_time();
        String report_time = itemInfos.get(parentPosition).getExpectReport_time();
        String receive_money_time = itemInfos.get(parentPosition).getGetMoney_time();

        // The creation time must be a numeric string; Double.valueOf throws on null or non-numeric
        // text before Utils.getShortTime formats it.
        holder.tv_task_create_time.setText(Utils.getShortTime(Double.valueOf(create_time)));
        // Only the text before the first space is kept, so "A B" shows as "A"; empty values show
        // blank.
        holder.tv_task_report_time.setText(StringUtils.isEmpty(report_time) ? "" : report_time.split(" ")[0]);
        holder.tv_task_receive_money_time.setText(StringUtils.isEmpty(receive_money_time) ? "" : receive_money_time.split(" ")[0]);
        holder.tv_company.setText(itemInfos.get(parentPosition).getTask_name());

        // Team member names take priority; the account's full name is shown only when they are
        // empty.
        if (!StringUtils.isEmpty(itemInfos.get(parentPosition).getTeamUserNames())) {
            holder.members.setText(itemInfos.get(parentPosition).getTeamUserNames());
        } else {
            holder.members.setText(itemInfos.get(parentPosition).getAccount_fullname());
        }
    }

    /**
     * Returns its first argument unchanged and only logs in each phase; executing it with no
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer aInt) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(aInt);
        }
    }

    /**
     * Looks up its text views once when the holder is created, so binding only sets text.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView tv_company, tv_task_create_time, tv_task_report_time, tv_file_num, tv_task_receive_money_time;
        TextView members;

        public NormalHolder(View itemView) {
            super(itemView);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_file_num = (TextView) itemView.findViewById(R.id.tv_file_num);
            tv_task_create_time = (TextView) itemView.findViewById(R.id.tv_task_create_time);
            tv_task_report_time = (TextView) itemView.findViewById(R.id.tv_task_report_time);
            tv_task_receive_money_time = (TextView) itemView.findViewById(R.id.tv_task_receive_money_time);
            members = (TextView) itemView.findViewById(R.id.members);
        }
    }
}
