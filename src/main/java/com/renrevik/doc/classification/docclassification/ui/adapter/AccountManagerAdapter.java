/*
 * Backs a RecyclerView of accounts with a case-sensitive substring search on the account name.
 * setList and append fill two lists: itemInfos, the rows shown, and tmpItemInfos, the full copy.
 * search rebuilds itemInfos from tmpItemInfos, so the full copy must be filled before searching.
 * Every row has view type TYPE_ONE, treated as full span in grid and staggered layouts, and taps
 * go to the listener given through setOnItemClickListener. The constructor also prepares a loading
 * dialog with the text "正在删除..." (deleting) that cannot be cancelled by touching outside it.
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
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AccountManagerAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    private LoadingDialog dialog = null;

    private List<AccountInfo> itemInfos = new ArrayList<>();
    private List<AccountInfo> tmpItemInfos = new ArrayList<>();
    private static final int TYPE_ONE = 1;
    private OnItemClickListener onItemClickListener;

    public AccountManagerAdapter(Activity activity) {
        this.mContext = activity;
        this.activity = activity;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Must be set before any row is tapped, because the row click calls the listener without a
        // null check.
        this.onItemClickListener = onItemClickListener;
    }

    public List<AccountInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<AccountInfo> getItemInfos() {
        // Returns the list currently shown; an empty-key search swaps in a new list object, so a
        // reference taken earlier then stops tracking the rows.
        return itemInfos;
    }

    public void setList(List<AccountInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        // Clearing both lists first leaves only the new accounts and drops any active search
        // result.
        append(list);
    }

    public void append(List<AccountInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }


    public void search(String key) {
        itemInfos.clear();
        if (StringUtils.isEmpty(key)) {
            // An empty key restores every account by copying tmpItemInfos into a fresh list, so
            // later filtering cannot alter the full copy.
            itemInfos = new ArrayList<>(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                // Case-sensitive substring match: key "ali" over accounts "alice", "Alina" and
                // "bob" keeps only "alice"; every account name must be non-null.
                if (tmpItemInfos.get(i).getAccount().contains(key)) {
                    itemInfos.add(tmpItemInfos.get(i));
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
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Takes effect only if the layout manager is set before the adapter is attached; each item
        // then spans all columns of the grid.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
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
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Staggered grids have no span lookup, so full span is set on each item's layout
            // params as it is attached.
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
        view = inflate(parent, R.layout.item_account_manage);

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
        // Each text view reads its field from itemInfos, so after a search the rows show the
        // filtered accounts.
        holder.tv_account.setText(itemInfos.get(parentPosition).getAccount());
        holder.tv_user.setText(itemInfos.get(parentPosition).getAccountFullName());
        holder.tv_phone.setText(itemInfos.get(parentPosition).getUserPhone());
        holder.tv_vertify.setText(itemInfos.get(parentPosition).getPassword());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position indexes itemInfos, so after a search it refers to the filtered
                // list, not to tmpItemInfos; the second argument is always null.
                onItemClickListener.onItemClick(parentPosition, null);
            }
        });
    }

    /**
     * doInBackground returns its first argument unchanged, and onPostExecute only logs it; execute
     * needs at least one argument.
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

    /**
     * Caches the four text views of a row so that binding does not search the layout on every
     * call.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView tv_account;
        TextView tv_user;
        TextView tv_phone;
        TextView tv_vertify;

        public NormalHolder(View itemView) {
            super(itemView);
            tv_account = itemView.findViewById(R.id.tv_account);
            tv_user = itemView.findViewById(R.id.tv_user);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_vertify = itemView.findViewById(R.id.tv_vertify);
        }
    }


}
