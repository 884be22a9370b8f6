package com.renrevik.doc.classification.docclassification.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container. When the content cannot scroll further up, pulling it down shows a
 * progress indicator above it; released beyond the trigger distance it stays refreshing and calls
 * OnRefreshListener.onRefresh until setRefreshing(false).
 */
public class SwipeLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar progress;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        triggerDistance = size * 2;
        // Added first, so the content is drawn over it and reveals it when pulled down.
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = size / 2;
        addView(progress, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Shows or ends the refreshing state. It does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            progress.setVisibility(View.VISIBLE);
            moveContent(triggerDistance);
        } else {
            progress.setVisibility(View.GONE);
            moveContent(0);
        }
    }

    /**
     * Whether target can still scroll up; a pull is only taken when it cannot. Subclasses that
     * wrap the scrolling view override this.
     */
    public boolean canChildScrollUp(View target) {
        return target != null && ViewCompat.canScrollVertically(target, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || canChildScrollUp(getTarget())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                progress.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
                moveContent(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) * DRAG_RATE >= triggerDistance) {
                    setRefreshing(true);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The content view: the first child that is not the progress indicator.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != progress) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveContent(float offset) {
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(Math.min(offset, triggerDistance * 1.5f));
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
