/*
 * Lists MemberInfo entries as one full-width row each, showing a 1-based row number, the member's
 * full name, a task count and a file count. itemInfos holds the rows on screen and tmpItemInfos
 * the full list; setList and append fill both, and search rebuilds the shown list from the full
 * one by name. A click reports the row's position to the listener from setOnItemClickListener,
 * which must be set before any row is clicked.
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
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormWorkQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FormWorkQueueAdapter.class.getSimpleName();

    private static final int TYPE_ONE = 1;
    private LoadingDialog dialog = null;
    private OnItemClickListener onItemClickListener;
    /**
     * Rows on screen; clicks report positions into this list, not into tmpItemInfos.
     */
    private List<MemberInfo> itemInfos;
    /**
     * Unfiltered list that search reads from; getTmpItemInfos returns it, including rows that a
     * search hides.
     */
    private List<MemberInfo> tmpItemInfos;
    private Context mContext;
    private Activity activity;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FormWorkQueueAdapter(Activity activity) {
        this.itemInfos = new ArrayList<>();
        this.tmpItemInfos = new ArrayList<>();
        mContext = activity;
        this.activity = activity;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }

    public List<MemberInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<MemberInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Replaces both lists, so any active search filter is dropped.
     */
    public void setList(List<MemberInfo> list) {
        this.itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    public void append(List<MemberInfo> list) {
        this.itemInfos.addAll(list);
        this.tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match on the full name against the unfiltered list; an empty
     * keyword restores every row.
     */
    public void search(String keyword) {
        itemInfos.clear();
        if (StringUtils.isEmpty(keyword)) {
            // A new list object is assigned, so a reference returned earlier by getItemInfos no
            // longer follows the display.
            this.itemInfos = new ArrayList<MemberInfo>(this.tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getAccount_fullname().contains(keyword)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Every row has the same type, so each row is full width in grid and staggered grid layouts.
     */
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
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Always yields the full span count, since every position reports TYPE_ONE.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position))
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);
        if (isFullSpanType(viewType)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // A staggered grid takes the full-width rule through each holder's layout params.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * 设置占据宽度
     */
    private boolean isFullSpanType(int viewType) {
        if (viewType == TYPE_ONE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is.
        View view = inflate(parent, R.layout.item_work_queue);
        NormalHolder normalHolder = new NormalHolder(view);
        return normalHolder;

    }

    private View inflate(ViewGroup parent, int id) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(id, parent, false);
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindNormalHolder(((NormalHolder) holder), position);
    }

    private void onBindNormalHolder(NormalHolder holder, final int parentPositionC) {
        // The shown number is position plus one, so the first row reads 1; after a search it
        // counts the filtered rows, not the source order.
        holder.tv_id.setText(String.valueOf(parentPositionC + 1));
        holder.tv_name.setText(itemInfos.get(parentPositionC).getAccount_fullname());
        holder.tv_work_num.setText(String.valueOf(itemInfos.get(parentPositionC).getTaskCount()));
        holder.tv_file_num.setText(String.valueOf(itemInfos.get(parentPositionC).getFileNum()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position in the shown list, which after a search can differ from the
                // index in tmpItemInfos.
                onItemClickListener.onItemClick(parentPositionC, null);
            }
        });
    }

    /**
     * Caches the four text views of the row layout so binding needs no lookups.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv_id, tv_name, tv_work_num, tv_file_num;

        public NormalHolder(View view) {
            super(view);
            tv_id = (TextView) view.findViewById(R.id.tv_id);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_work_num = (TextView) view.findViewById(R.id.tv_work_num);
            tv_file_num = (TextView) view.findViewById(R.id.tv_file_num);
        }
    }

    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d(TAG, "doInBackground");
            return params[0];
        }
        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
        }
    }
}
