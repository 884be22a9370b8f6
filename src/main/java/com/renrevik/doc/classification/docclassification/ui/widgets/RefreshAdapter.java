/*
 * Base RecyclerView adapter that reserves position 0 for an optional header view and the last
 * position for an optional footer view, and hands every other position to subclasses.
 * getItemViewType tags each position, and onCreateViewHolder wraps the fixed header or footer view
 * in a RefreshLayout.RefreshViewHolder or asks getViewHolder for the rest. onBindViewHolder skips
 * the header and footer, and it passes a data index shifted down by one when a header exists.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RefreshAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    View mHeaderView;
    View mFooterView;

    public RefreshAdapter(View mHeaderView, View mFooterView) {
        this.mHeaderView = mHeaderView;
        this.mFooterView = mFooterView;
    }

    public final static int ITEM_VIEW_TYPE_HEADER = 0;
    public final static int ITEM_VIEW_TYPE_ITEM = 1;
    public final static int ITEM_VIEW_TYPE_FOOTER = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == RefreshAdapter.ITEM_VIEW_TYPE_HEADER ? new RefreshLayout.RefreshViewHolder(mHeaderView, RefreshAdapter.ITEM_VIEW_TYPE_HEADER) :
                viewType == RefreshAdapter.ITEM_VIEW_TYPE_FOOTER ? new RefreshLayout.RefreshViewHolder(mFooterView, RefreshAdapter.ITEM_VIEW_TYPE_FOOTER) :
                        getViewHolder(parent, viewType);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }
        if (isFooter(position)) {
            return;
        }
        // Example: with a header and a footer, and getItemCount returning 7, position 0 is the
        // header and 6 is the footer, while positions 1 to 5 reach bindRefreshViewHolder as 0 to
        // 4.
        bindRefreshViewHolder(holder, mHeaderView != null ? position - 1 : position);
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = RefreshAdapter.ITEM_VIEW_TYPE_ITEM;
        if (isHeader(position)) itemViewType = RefreshAdapter.ITEM_VIEW_TYPE_HEADER;
        // The footer test runs last, so with a header, a footer and a count of 1, position 0 is
        // reported as the footer.
        if (isFooter(position)) itemViewType = RefreshAdapter.ITEM_VIEW_TYPE_FOOTER;
        return itemViewType;
    }

    public boolean isHeader(int position) {
        return mHeaderView != null && position == 0;
    }

    public boolean isFooter(int position) {
        // Compares against getItemCount, which the subclass supplies, so the count it returns must
        // cover the header and footer positions as well as the data.
        return mFooterView != null && position == getItemCount() - 1;
    }

    public abstract void bindRefreshViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * item点击
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
