/*
 * Pull-to-refresh container built on SwipeLayout that adds load-more on top. It hosts either a
 * caller's content view, stacked vertically with an optional header and footer, or a RecyclerView
 * it inflates itself. Touch events record where a drag started and where it last moved. On finger
 * release or on each RecyclerView scroll, canLoad checks that the last item is visible, that no
 * load is running and that the finger moved up by at least the touch slop; loadData then marks
 * loading and calls the OnLoadListener. setLoading(false) ends the load and clears the drag
 * positions. The layout manager and item decoration must be set before setRefreshAdapter, because
 * the RecyclerView reads them only when it is built.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrevik.doc.classification.docclassification.R;

public class RefreshLayout extends SwipeLayout {

    private LinearLayout mViewContainer;
    private View mContentView;
    private RecyclerView mRecyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    private int mLastY;
    /**
     * Minimum upward drag in pixels, taken from the device's ViewConfiguration, before a release
     * or scroll counts as a pull-up.
     */
    private int mTouchSlop;
    /**
     * Set by loadData and cleared only through setLoading; while it is true, canLoad refuses
     * further loads.
     */
    private boolean isLoading = false;
    private boolean isAutoLoad = true;
    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private RefreshLayout.OnLoadListener mOnLoadListener;
    private OnScrollListener mScrollListener;

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Each call adds another container to this layout. Header, content and footer stack from top
     * to bottom, and a null header or footer is skipped.
     */
    public void setContentView(Context context, View view, View headerView, View footerView) {
        mViewContainer = new LinearLayout(context);
        mViewContainer.setOrientation(LinearLayout.VERTICAL);
        mViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mViewContainer);
        mContentView = view;
        if (headerView != null) {
            mViewContainer.addView(headerView);
        }
        mViewContainer.addView(view);
        if (footerView != null) {
            mViewContainer.addView(footerView);
        }
    }

    /**
     * The cast throws ClassCastException for a manager that is not a LinearLayoutManager; null is
     * accepted and clears the field.
     */
    public void setLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLinearLayoutManager = (LinearLayoutManager) layoutManager;
    }

    /**
     * The cast throws ClassCastException for a manager that is not a GridLayoutManager; null is
     * accepted and clears the field.
     */
    public void setGridLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mGridLayoutManager = (GridLayoutManager) layoutManager;
    }

    public void setRefreshAdapter(Context context, RefreshAdapter adapter) {
        if (adapter == null) return;
        getRecylerView(context, adapter);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Builds the RecyclerView from the vertical_recycler_view layout and applies the stored
     * decoration and manager. When both managers are set, the linear one wins, and fixed size is
     * enabled only in that case. With neither set, no layout manager is attached here.
     */
    private void getRecylerView(Context context, RefreshAdapter adapter) {
        mRecyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);
        mRecyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRecyclerView);
        // Scrolling can trigger load-more as well as finger release, so a fling that reaches the
        // last item also counts.
        mRecyclerView.setOnScrollListener(new RecyclerOnScrollListenr());
        if (itemDecoration != null) mRecyclerView.addItemDecoration(itemDecoration);
        if (mLinearLayoutManager != null) {
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
        } else if (mGridLayoutManager != null) {
            mRecyclerView.setLayoutManager(mGridLayoutManager);
        }
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 滚动事件
     */
    class RecyclerOnScrollListenr extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //RecyclerView在最底部的时候自动加载
            if (canLoad() && isAutoLoad) {
                loadData();
            }

            //外部扩展
            if (mScrollListener != null)
                mScrollListener.onScrolled(recyclerView, dx, dy);
        }

        @Override

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Records the last visible position each time the scroll state changes; if both
            // managers are set, the grid value overwrites the linear one.
            super.onScrollStateChanged(recyclerView, newState);
            //判断滚动停止后拿到最后Item位置
            if (mLinearLayoutManager != null)
                lastItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            if (mGridLayoutManager != null)
                lastItemPosition = mGridLayoutManager.findLastVisibleItemPosition();
        }
    }

    int lastItemPosition = 0;


    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mScrollListener = onScrollListener;
    }


    /**
     * Frame whose measured width is forced to the RecyclerView's inner width, its measured width
     * minus left and right padding, while keeping the incoming measure mode. It reads
     * mRecyclerView, so it can only be measured after setRefreshAdapter has built the list.
     */
    public class FullWidthFixedViewLayout extends FrameLayout {
        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int targetWidth = mRecyclerView.getMeasuredWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight();
            int newWidthSpec = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(newWidthSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Sees every event before the children do and always passes it on, so this tracking never
        // consumes a touch. Raw screen Y stays stable even when views move during the drag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;
            // Release is where a drag that ends on the last item starts a load. For example, a
            // touch that goes down at 800, last moves at 760, with a slop of 24, gives 40 >= 24.
            case MotionEvent.ACTION_UP:
                if (canLoad() && isAutoLoad) {
                    loadData();
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp(View mTarget) {
        boolean isChildScrollUp = false;
        // The wrapped content view is used when present. The content view itself is checked, not
        // the header.
        if (mViewContainer != null) {
            isChildScrollUp = canchildScrollUp(mContentView);
        } else if (mRecyclerView != null)
            isChildScrollUp = canchildScrollUp(mRecyclerView);
        return isChildScrollUp;

    }

    /**
     * A null target gives false. Below API 14, an AbsListView is checked by hand: it can scroll up
     * if its first visible position is past 0 or its first child's top sits above the top padding.
     * Other views also count when scrollY is above 0.
     */
    private boolean canchildScrollUp(View mTarget) {
        boolean isChildScrollUp = false;
        if (mTarget != null) {
            if (Build.VERSION.SDK_INT < 14) {
                if (mTarget instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) mTarget;
                    isChildScrollUp = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    isChildScrollUp = ViewCompat.canScrollVertically(mTarget, -1) || mTarget.getScrollY() > 0;
                }
            } else {
                isChildScrollUp = ViewCompat.canScrollVertically(mTarget, -1);
            }
        }
        return isChildScrollUp;
    }

    /**
     * 是否可以加载更多, 条件是划到最底部, 上拉操作, 非加载状态
     */
    private boolean canLoad() {
        // All three conditions must hold. When no RecyclerView has been built, isBottom is false,
        // so no load starts.
        return isBottom() && !isLoading && isPullUp();
    }

    public void setAutoLoad(boolean autoLoad) {
        isAutoLoad = autoLoad;
    }

    /**
     * 判断是否到了最底部
     */
    private boolean isBottom() {
        // A null RecyclerView, a null adapter or no layout manager gives false. For example, with
        // 10 items the list is at the bottom when the last visible position is 9; the linear
        // manager is checked first.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (mLinearLayoutManager != null)
                return mLinearLayoutManager.findLastVisibleItemPosition() == mRecyclerView.getAdapter().getItemCount() - 1;
            if (mGridLayoutManager != null)
                return mGridLayoutManager.findLastVisibleItemPosition() == mRecyclerView.getAdapter().getItemCount() - 1;
        }
        return false;
    }

    private boolean isPullUp() {

        // Screen Y grows downward, so a positive difference means the finger moved up. After
        // setLoading(false) both values are 0, and the result stays below a positive slop until a
        // new drag is recorded.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /**
     * 加载更多
     */
    public void loadData() {
        // With no listener nothing happens, and the loading flag stays unchanged.
        if (mOnLoadListener != null) {
            // The flag is set before the callback, so canLoad refuses later events until
            // setLoading(false) is called.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * @param loading 加载状态, false 时重置触摸位置
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (!isLoading) {
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setOnLoadListener(RefreshLayout.OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /**
     * 加载更多回调接口
     */
    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Wraps the fixed header or footer view for RefreshAdapter.
     */
    public static class RefreshViewHolder extends RecyclerView.ViewHolder {
        public RefreshViewHolder(View itemView, int viewType) {
            super(itemView);
        }
    }

    /**
     * Raw Y where the current touch went down; isPullUp compares it with mLastY.
     */
    private int mYDown;
    private static final float OFFSET_RADIO = 1.8f;

}
