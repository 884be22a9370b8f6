/*
 * Shows payment-record entries in a RecyclerView, each row with a formatted creation time, a label
 * chosen by order type, the fee and a status chosen by the handled flag. setList and append fill
 * both itemInfos and tmpItemInfos; binding and counting read only itemInfos. A row tap reports the
 * bound position to the listener given to the constructor. Every position reports TYPE_ONE, so
 * grid and staggered-grid layouts give each row the full width.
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
import com.renrevik.doc.classification.docclassification.bean.AccountPayRecordInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AccountPayRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AccountPayRecordAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    private static final int TYPE_ONE = 1;
    private OnItemClickListener onItemClickListener;

    /**
     * A listener is required at construction: clicks call it without a null check, so passing null
     * makes any row tap throw NullPointerException.
     */
    public AccountPayRecordAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Displayed records; bound positions and getItemCount refer to this list.
     */
    private List<AccountPayRecordInfo> itemInfos = new ArrayList<>();
    /**
     * This class has no filtering, so within it setList and append keep this list holding the same
     * entries as itemInfos.
     */
    private List<AccountPayRecordInfo> tmpItemInfos = new ArrayList<>();


    public List<AccountPayRecordInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<AccountPayRecordInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Both lists are cleared first so that append replaces the old records rather than adding to
     * them.
     */
    public void setList(List<AccountPayRecordInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    public void append(List<AccountPayRecordInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Background task that logs and returns its first argument as its result.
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
     * Every row has the same type, which isFullSpanType treats as full-width.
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
     * For a GridLayoutManager, full-span types take the whole span count, so with 4 spans each
     * record fills all 4. Other layout managers are left unchanged.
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
     * Staggered grids do not consult span lookups, so the full-span flag is set on the layout
     * params as each view is attached.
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
            // Only StaggeredGridLayoutManager params carry the flag, so linear and grid layouts
            // are unaffected.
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
        // The type argument is ignored because every record uses the same row layout.
        View view = inflate(viewGroup, R.layout.item_pay_record);
        return new NormalHolder(view);
    }

    private View inflate(ViewGroup viewGroup, int res) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int parentPosition) {

        // order_createtime is parsed as a double before it is formatted, so a non-numeric value
        // throws NumberFormatException and a null value throws NullPointerException.
        AccountPayRecordInfo accountPayRecordInfo = itemInfos.get(parentPosition);
        ((NormalHolder) holder).tv_time.setText(Utils.getShortTime(Double.valueOf(accountPayRecordInfo.getOrder_createtime())));

        // Only types "1", "2" and "3" have labels. Any other value clears the label, and a null
        // type throws NullPointerException.
        final String order_type = accountPayRecordInfo.getOrder_type();
        if (order_type.equals("1")) {
            ((NormalHolder) holder).tv_content.setText("账号升级");
        } else if (order_type.equals("2")) {
            ((NormalHolder) holder).tv_content.setText("账号续费");
        } else if (order_type.equals("3")) {
            ((NormalHolder) holder).tv_content.setText("增加子账号");
        } else {
            ((NormalHolder) holder).tv_content.setText("");
        }

        ((NormalHolder) holder).tv_money.setText(accountPayRecordInfo.getOrder_payfee());
        // Only the exact value 1 selects the first status text. Null, empty or any other value
        // shows the second.
        final String isHandler = accountPayRecordInfo.getIsHandle();
        if (!StringUtils.isEmpty(isHandler) && isHandler.equals("1")) {
            ((NormalHolder) holder).tv_status.setText("已开");
        } else {
            ((NormalHolder) holder).tv_status.setText("未开");
        }


        // A click reports the position captured at bind time, with null as the second argument.
        // The rebind that follows notifyDataSetChanged refreshes the captured position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(parentPosition, null);
            }
        });
    }

    /**
     * The four text views are looked up once, when the holder is created, and reused on every
     * bind.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_money;
        TextView tv_status;
        TextView tv_content;

        public NormalHolder(View view) {
            super(view);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }


}
