/*
 * Lists file entries as numbered voucher image rows and opens an image viewer when a row is
 * tapped. tmpItemInfos keeps every loaded entry and itemInfos holds the displayed ones: setList
 * and append fill both lists, search filters itemInfos by file name, and binding and counting read
 * only itemInfos. A tap stores the whole displayed list as JSON in shared preferences under the
 * key images and then starts ShowImageListActivity with the tapped position. Every position
 * reports TYPE_ONE, so grid and staggered-grid layouts give each row the full width.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageListActivity;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountPayPingZhengAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AccountPayPingZhengAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    private LoadingDialog dialog = null;
    private static final int TYPE_ONE = 1;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AccountPayPingZhengAdapter(Activity activity) {
        mContext = activity;
        this.activity = activity;
        // The loading dialog is set up once here, and touching outside it does not dismiss it.
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle,
                R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }


    /**
     * Displayed entries; bound positions, getItemCount and the list serialized on tap all use this
     * list.
     */
    private List<FileInfo> itemInfos = new ArrayList<>();
    /**
     * Complete set of loaded entries that search filters from.
     */
    private List<FileInfo> tmpItemInfos = new ArrayList<>();


    public List<FileInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<FileInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Both lists are cleared before append so that the new list replaces the old entries instead
     * of adding to them.
     */
    public void setList(List<FileInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * Entries appended while a search is active appear in the display without being filtered.
     */
    public void append(List<FileInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps entries whose name contains the query as a case-sensitive substring: with names a.png,
     * b.jpg and ab.png, searching a leaves a.png and ab.png. An empty query copies every entry
     * into a new list, replacing the list object that getItemInfos returned before. A null name
     * throws NullPointerException.
     */
    public void search(String userName) {
        itemInfos.clear();

        if (StringUtils.isEmpty(userName)) {
            itemInfos = new ArrayList<>(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getName().contains(userName)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Background task that logs and returns its first argument unchanged.
     */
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

    /**
     * A single type is used for every row, and isFullSpanType counts that type as full-width.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ONE;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }


    /**
     * With a GridLayoutManager, full-span types get the whole span count, so at a span count of 2
     * each row fills both spans. Other managers get no lookup.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Staggered grids ignore span lookups, so the full-span flag is set on each view's layout
     * params when the view is attached.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder vh) {
        super.onViewAttachedToWindow(vh);
        int position = vh.getLayoutPosition();
        int viewType = getItemViewType(position);
        setFullSpan(vh, viewType);
    }

    private void setFullSpan(RecyclerView.ViewHolder vh, int viewType) {
        if (isFullSpanType(viewType)) {
            ViewGroup.LayoutParams layoutParams = vh.itemView.getLayoutParams();
            // Only staggered-grid params have a full-span flag; for other layouts this step does
            // nothing.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int viewType) {
        return (viewType == TYPE_ONE);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = inflate(viewGroup, R.layout.item_pay_zhengming);
        return new NormalHolder(view);
    }

    private View inflate(ViewGroup viewGroup, int res) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        onBindNormalHolder((NormalHolder) holder, position);
    }

    /**
     * The label is built from the position, not from the FileInfo: position 0 shows the fixed
     * prefix followed by 1.png, and position 4 shows it followed by 5.png. After a search the
     * numbers follow the filtered order.
     */
    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        Log.d(TAG, "onBindNormalHolder");

        holder.tv_name.setText("转账凭证" + (parentPosition + 1) + ".png");

        // The listener captures the position bound here. setList, append and search call
        // notifyDataSetChanged, which rebinds rows and keeps that position current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");

                Intent intent = new Intent(activity, ShowImageListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", parentPosition);
                // The whole displayed list is stored, not just the tapped item, so the position
                // extra is an index into exactly the list saved here. A search between taps
                // changes both together.
                SharedPreferenceUtil.setSharedPreference(activity, "images", GSonUtil.createGSon().toJson(itemInfos));
                intent.putExtras(bundle);
                activity.startActivity(intent);


            }
        });
    }

    /**
     * The name view is looked up once, when the holder is created, and reused on every bind.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public NormalHolder(View view) {
            super(view);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


}
