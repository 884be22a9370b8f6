/*
 * Fragment that gathers refresh-list settings through setters and applies them each time its view
 * is created. onCreateView builds a new RefreshLayout and feeds it either the stored content view
 * with its header and footer, or the stored adapter with its layout manager. It then attaches the
 * stored listeners and the auto-load flag, and places the layout in a root: a caller-supplied
 * root, a RelativeLayout with the error view over it, or the layout itself. onDestroyView detaches
 * the content view and drops or cleans up the root so the next onCreateView can rebuild. loadMore,
 * setIsRefresh, setIsLoading and the error-view methods act on the live layout, which is null
 * until onCreateView has run.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SwipeRrefreshFragment extends Fragment {
    protected ViewGroup root;
    private TextView mErrorPromptTv;
    private Button mErrorOperateBtn;
    private LinearLayout mErrorView;
    private boolean isAutoLoad = true;

    protected View mContentView;
    protected View mHeaderView;
    protected View mFooterView;
    private RefreshLayout refreshLayout;
    private RefreshAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private boolean enableRefresh;
    private RefreshLayout.OnScrollListener onScrollListener;
    private RefreshLayout.OnLoadListener onLoadListener;
    private SwipeLayout.OnRefreshListener onRefreshListener;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * True when onCreateView made the root itself; onDestroyView then forgets that root, while a
     * caller's root is kept and only has the refresh layout removed.
     */
    private boolean ownRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = new RefreshLayout(getActivity());
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (itemDecoration != null) refreshLayout.setItemDecoration(itemDecoration);
        // Content view and adapter are exclusive, and setting both throws here. Setting neither
        // leaves the refresh layout with no content.
        if (mContentView != null && mAdapter != null) {
            throw new IllegalArgumentException("you should just invoke setContentView or setRefreshAdapter at the same times");
        }
        if (mContentView != null)
            setRefreshLayout(getActivity(), mContentView, mHeaderView, mFooterView);
        else if (mAdapter != null && layoutManager != null)
            setAdapter(getActivity(), mAdapter, layoutManager);
        if (onLoadListener != null) refreshLayout.setOnLoadListener(onLoadListener);
        if (onRefreshListener != null) refreshLayout.setOnRefreshListener(onRefreshListener);
        if (onScrollListener != null) refreshLayout.setOnScrollListener(onScrollListener);
        refreshLayout.setAutoLoad(isAutoLoad);
        ownRoot = root == null;
        if (root == null) {
            if (mErrorView != null) {
                root = new RelativeLayout(getActivity());
                root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                root.addView(refreshLayout);
                root.addView(mErrorView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


            } else {
                root = refreshLayout;
            }
        } else {
            // A supplied root gets the layout at index 0, so views already in the root draw above
            // it.
            root.addView(refreshLayout, 0);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView builds a new refresh layout, so the views placed in this one
        // are detached here.
        if (mContentView != null && mContentView.getParent() instanceof ViewGroup)
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        if (ownRoot) {
            if (mErrorView != null) root.removeView(mErrorView);
            root = null;
        } else if (root != null) {
            root.removeView(refreshLayout);
        }
    }

    /**
     * Takes effect only before onCreateView, and the root is then kept across view rebuilds.
     */
    public ViewGroup setRootView(ViewGroup viewGroup) {
        return root = viewGroup;
    }

    public void setOnScrollListener(RefreshLayout.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Only the content view is replaced; the header and footer keep any earlier values.
     */
    public void setContentView(Context context, View view) {
        mContentView = view;
    }

    public void setContentView(Context context, View view, View headerView, View footerView) {
        mContentView = view;
        mHeaderView = headerView;
        mFooterView = footerView;
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        // Stored for onCreateView. The decoration is read only when the RecyclerView is built
        // there.
        this.itemDecoration = itemDecoration;
    }

    public void setRefreshAdapter(Context context, RefreshAdapter adapter, RecyclerView.LayoutManager manager) {
        // GridLayoutManager is a LinearLayoutManager subclass, so any linear manager passes; null
        // fails both tests and throws.
        boolean result = manager instanceof GridLayoutManager || manager instanceof LinearLayoutManager;
        if (!result) {
            throw new IllegalArgumentException("layoutManager should type of LinearLayoutManager or GridLayoutManger");
        }
        mAdapter = adapter;
        layoutManager = manager;
    }

    public void showErrorView(String errMsg, View.OnClickListener onClickListener) {
        // Without an error view this does nothing. Otherwise it swaps the list out for the error
        // panel until closeErrorView swaps it back.
        if (mErrorView != null) {
            mErrorPromptTv.setText(errMsg);
            mErrorOperateBtn.setOnClickListener(onClickListener);
            mErrorView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    public void closeErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param layoutManager GridLayoutManager OR LinearLayoutManager
     */

    private void setAdapter(Context context, RefreshAdapter adapter, RecyclerView.LayoutManager layoutManager) {

        // Both managers are cleared first, so only the one chosen below reaches the RecyclerView.
        refreshLayout.setGridLayoutManager(null);
        refreshLayout.setLinearLayoutManager(null);



        // The grid test comes first because a GridLayoutManager also passes the
        // LinearLayoutManager test.
        if (layoutManager instanceof GridLayoutManager)
            refreshLayout.setGridLayoutManager(layoutManager);
        else if (layoutManager instanceof LinearLayoutManager)
            refreshLayout.setLinearLayoutManager(layoutManager);

        refreshLayout.setRefreshAdapter(context, adapter);
    }

    private void setRefreshLayout(Context context, View view, View headerView, View footerView) {
        refreshLayout.setContentView(context, view, headerView, footerView);
    }

    /**
     * 设置是否自动加载更多
     */
    public void setAutoLoad(boolean autoLoad) {
        isAutoLoad = autoLoad;
        // The flag is stored for later views and pushed to the current layout when one exists.
        if (refreshLayout != null) refreshLayout.setAutoLoad(isAutoLoad);
    }

    public void loadMore() {
        // Calls loadData directly, skipping the position, drag and loading checks in canLoad.
        refreshLayout.loadData();
    }

    public void setOnRefreshListener(SwipeLayout.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(RefreshLayout.OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }


    public void setIsRefresh(boolean isRefresh) {
        refreshLayout.setRefreshing(isRefresh);

    }

    public void setIsLoading(boolean isLoading) {
        // Passing false also resets the layout's recorded drag positions.
        refreshLayout.setLoading(isLoading);

    }
}
