/*
 * Shows invitation messages in a RecyclerView list, with one row per entry of itemInfos and a time
 * and a content line in each row. setList and append fill itemInfos and tmpItemInfos with the same
 * entries and then refresh the whole list. Rows are created from one layout and bound from
 * itemInfos by position. Every position reports the same view type, and that type counts as
 * full-span, so in a grid or staggered grid each row takes the full width. Taps are not handled
 * here; their positions go to the OnItemClickListener given to the constructor.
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
import com.renrevik.doc.classification.docclassification.bean.InviteMessageInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class InviteMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = InviteMessageListAdapter.class.getSimpleName();
    private static final int TYPE_ONE = 1;
    private Context mContext;
    private Activity activity;
    /**
     * Backs the rows that are shown; getItemCount and binding both read from this list.
     */
    private List<InviteMessageInfo> itemInfos = new ArrayList<>();
    /**
     * Gets the same entries as itemInfos on every setList or append; within this class it is only
     * read through getTmpItemInfos.
     */
    private List<InviteMessageInfo> tmpItemInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    public InviteMessageListAdapter(Activity activity,OnItemClickListener onItemClickListener) {
        mContext = activity;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;

    }

    public List<InviteMessageInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<InviteMessageInfo> getItemInfos() {
        return itemInfos;
    }
    /**
     * Clears both lists and refills them through append, so the two lists stay equal. A null list
     * fails in addAll after both lists have already been cleared.
     */
    public void setList(List<InviteMessageInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * Adds the entries to the end of both lists, then redraws every row, not only the new ones.
     */
    public void append(List<InviteMessageInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Always 1, so onCreateViewHolder needs no switch and every row is full-span.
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
     * For a GridLayoutManager, installs a span lookup that gives full-span types the whole span
     * count and other types one column. Every type here is full-span, so a 3-column grid shows one
     * item per line across all 3 columns. Other layout managers are left unchanged.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Looks up the RecyclerView's current adapter each time a span is asked for,
                    // rather than using this instance.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }


    /**
     * StaggeredGridLayoutManager has no span lookup, so full width is set on each item's layout
     * params as its view attaches. The instanceof check skips holders in other layouts.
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
        return type == TYPE_ONE;
    }

    /**
     * The view type is ignored; every holder is inflated from item_invite_message_list.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        View view = inflate(viewGroup, R.layout.item_invite_message_list);
        holder = new NormalHolder(view);

        return holder;
    }

    /**
     * Passing the parent with attachToRoot false applies the parent's layout params but leaves
     * attaching the view to the RecyclerView.
     */
    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        onBindNormalHolder((NormalHolder) viewHolder, i);
    }

    /**
     * createTime is a string that is parsed as a double and then formatted by Utils.getLongTime; a
     * non-numeric value throws NumberFormatException. Only messageType "1" shows the stored
     * content. Any other type, or an empty one, shows the user's phone followed by a fixed
     * invitation phrase.
     */
    private void onBindNormalHolder(NormalHolder holder, final int parentPosition) {
        InviteMessageInfo inviteMessageInfo = itemInfos.get(parentPosition);
        holder.tv_time.setText(Utils.getLongTime(Double.valueOf(inviteMessageInfo.getCreateTime())));
        if(!StringUtils.isEmpty(inviteMessageInfo.getMessageType()) && inviteMessageInfo.getMessageType().equals("1")){
            holder.tv_content.setText(inviteMessageInfo.getContent());
        }else{
            holder.tv_content.setText(inviteMessageInfo.getUserphone()+"邀请你加入");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time and null as the view.
                onItemClickListener.onItemClick(parentPosition, null);
            }
        });
    }

    /**
     * Looks up the two TextViews once for each inflated row.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {

        TextView tv_time;
        TextView tv_content;

        public NormalHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);

        }
    }

    /**
     * Returns its first parameter from the background step and logs each stage; params must hold
     * at least one value, or doInBackground throws.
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
}
