/*
 * Backs a RecyclerView of account award records. Each row shows the creation time, an event label
 * chosen by order type, the company name and the days granted. setList replaces and append extends
 * two parallel lists: itemInfos is what the rows show, and tmpItemInfos receives the same
 * elements. Every position has the single view type TYPE_ONE, which isFullSpanType treats as full
 * span, so in a grid or staggered grid each record takes a whole row. Row taps go to the listener
 * passed to the constructor, along with the row position.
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
import com.renrevik.doc.classification.docclassification.bean.AccountAwradRecordInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AccountAwardRecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AccountAwardRecordListAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    private List<AccountAwradRecordInfo> itemInfos = new ArrayList<>();
    /**
     * Gets the same elements as itemInfos on every setList and append; no method here filters
     * itemInfos, so the two lists stay equal.
     */
    private List<AccountAwradRecordInfo> tmpItemInfos = new ArrayList<>();
    private static final int TYPE_ONE = 1;
    private OnItemClickListener onItemClickListener;

    public AccountAwardRecordListAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        this.mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    public List<AccountAwradRecordInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<AccountAwradRecordInfo> getItemInfos() {
        return itemInfos;
    }

    public void setList(List<AccountAwradRecordInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        // Both lists are cleared first so that append leaves exactly the new records; the list
        // passed must not be null, since addAll throws on null.
        append(list);
    }

    public void append(List<AccountAwradRecordInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        // Redraws every row rather than only the appended range.
        notifyDataSetChanged();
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
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Takes effect only if the RecyclerView already has its layout manager when the adapter is
        // attached; with a GridLayoutManager of 3 spans, every item gets span size 3.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Asks the RecyclerView's current adapter for the type, not this instance
                    // directly.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int type = adapter.getItemViewType(position);
                    return isFullSpanType(type) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        // Staggered grids have no span lookup, so full span is set on each item's layout params as
        // it is attached.
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        switch (type) {
            case TYPE_ONE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        view = inflate(parent, R.layout.item_award_record);

        return new NormalHolder(view);
    }

    /**
     * inflate a view.
     *
     * @param parent parent view.
     * @param layout view layout.
     */
    private View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindNormalHolder((NormalHolder) holder, position);
    }

    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        AccountAwradRecordInfo accountAwradRecordInfo = itemInfos.get(parentPosition);
        // An empty creation date shows the label "数据异常" (data error) instead of a time.
        if (StringUtils.isEmpty(accountAwradRecordInfo.getCreateDate())) {
            holder.tv_time.setText("数据异常");
        } else {
            // createDate must be a numeric string; it is parsed as a double before formatting, and
            // a non-numeric value makes Double.valueOf throw NumberFormatException.
            holder.tv_time.setText(Utils.getLongTime(Double.valueOf(accountAwradRecordInfo.getCreateDate())));
        }
        String order_type = accountAwradRecordInfo.getOrderType();
        if (StringUtils.isEmpty(order_type)) {
            holder.tv_content.setText("事件：数据异常");
        } else {
            // Order type codes: "1" is ordering the professional edition, "2" is an account
            // renewal and "3" is buying a sub-account; any other code shows the error label.
            if (order_type.equals("1")) {
                holder.tv_content.setText("事件：订购专业版");
            } else if (order_type.equals("2")) {
                holder.tv_content.setText("事件：账号续费");
            } else if (order_type.equals("3")) {
                holder.tv_content.setText("事件：购买子账号");
            } else {
                holder.tv_content.setText("事件：数据异常");
            }
        }
        if (StringUtils.isEmpty(accountAwradRecordInfo.getCompany_name())) {
            holder.tv_company.setText("数据异常");
        } else {
            holder.tv_company.setText(accountAwradRecordInfo.getCompany_name());
        }
        // For exchangeDays 30 the text reads "+30天" (plus 30 days).
        holder.tv_day.setText("+" + itemInfos.get(parentPosition).getExchangeDays() + "天");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time and a null second argument; the
                // listener given to the constructor must not be null.
                onItemClickListener.onItemClick(parentPosition, null);
            }
        });
    }

    /**
     * Caches the row's text views so that binding does not search the layout on every call.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView tv_time;
        TextView tv_content;
        TextView tv_money;
        TextView tv_day;
        TextView tv_company;

        public NormalHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_day = itemView.findViewById(R.id.tv_day);
            tv_company = itemView.findViewById(R.id.tv_company);
        }
    }

    /**
     * doInBackground returns its first argument unchanged, so onPostExecute receives that same
     * value and only logs it; execute needs at least one argument.
     */
    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
        }

    }
}
