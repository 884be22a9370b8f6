/*
 * Shows invite-message entries in a RecyclerView, one row per entry with account, full name and
 * phone, and filters them by account text. tmpItemInfos holds every loaded entry and itemInfos
 * holds what is currently displayed. setList and append write to both lists, search rebuilds
 * itemInfos from tmpItemInfos, and getItemCount and onBindViewHolder read only itemInfos. Every
 * position reports TYPE_ONE, so the grid and staggered-grid hooks make each row take the full
 * width.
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
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AccountManagerInviteAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    private LoadingDialog dialog = null;
    private static final int TYPE_ONE = 1;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AccountManagerInviteAdapter(Activity activity) {
        mContext = activity;
        this.activity = activity;
        // The loading dialog is built once per adapter, and touching outside it does not dismiss
        // it.
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle,
                R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }


    /**
     * Displayed rows; the positions passed to onBindViewHolder and getItemCount refer to this
     * list.
     */
    private List<InviteMessageInfo> itemInfos = new ArrayList<>();
    /**
     * Full unfiltered copy that search filters from; within this class only setList and append add
     * to it.
     */
    private List<InviteMessageInfo> tmpItemInfos = new ArrayList<>();


    public List<InviteMessageInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<InviteMessageInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Both lists are cleared first so that append replaces the old entries instead of stacking the
     * new ones onto them.
     */
    public void setList(List<InviteMessageInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * Adds the entries to both lists and redraws. Appending while a search filter is active adds
     * the new entries to the displayed list without filtering them.
     */
    public void append(List<InviteMessageInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Matches by case-sensitive substring of the account: with entries alice, bob and malik,
     * searching li shows alice and malik. An empty query restores every entry into a new list, so
     * a list fetched earlier through getItemInfos no longer reflects the display. A null account
     * on any entry throws NullPointerException.
     */
    public void search(String userName) {
        itemInfos.clear();

        if (StringUtils.isEmpty(userName)) {
            itemInfos = new ArrayList<>(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getAccount().contains(userName)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Background task that logs and returns its first argument unchanged as the result.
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
     * All positions share one type, and isFullSpanType treats that type as full-width.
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
     * For a GridLayoutManager this installs a span lookup that gives full-span types the whole
     * span count, so with a span count of 3 each row holds one item across all 3 spans. Other
     * layout managers are left untouched.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The type comes from whichever adapter the RecyclerView holds when the lookup
                    // runs.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Staggered grids do not use span lookups, so full width is set on each view's layout params
     * as the view becomes visible.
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
            // Only StaggeredGridLayoutManager params carry a full-span flag, so for linear or grid
            // layouts nothing changes.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int viewType) {
        return (viewType == TYPE_ONE);
    }


    /**
     * The type argument is ignored because there is a single row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = inflate(viewGroup, R.layout.item_account_manage);
        return new NormalHolder(view);
    }

    private View inflate(ViewGroup viewGroup, int res) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
    }

    /**
     * Binds the account, full name and phone of the displayed entry at this position. The index
     * comes from itemInfos, so it follows the current search filter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NormalHolder) holder).tv_account.setText(itemInfos.get(position).getAccount());
        ((NormalHolder) holder).tv_user.setText(itemInfos.get(position).getAccount_fullname());
        ((NormalHolder) holder).tv_phone.setText(itemInfos.get(position).getUserphone());
    }

    /**
     * The row's text views are looked up once, when the holder is created, so binding does not
     * search the view tree each time.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv_account;
        TextView tv_user;
        TextView tv_vertify;
        TextView tv_phone;

        public NormalHolder(View view) {
            super(view);
            tv_account = (TextView) itemView.findViewById(R.id.tv_account);
            tv_user = (TextView) itemView.findViewById(R.id.tv_user);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_vertify = (TextView) itemView.findViewById(R.id.tv_vertify);
        }
    }


}
