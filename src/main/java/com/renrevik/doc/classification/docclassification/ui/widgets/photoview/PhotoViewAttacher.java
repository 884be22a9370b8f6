package com.renrevik.doc.classification.docclassification.ui.widgets.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Gestures of an EasePhotoView. A single tap shows the "more" view set with setView and hides it
 * again after MORE_SHOW_TIME (or at once on the next tap) by running the caller's hide Runnable,
 * which is expected to call setMore(false). A double tap zooms to ZOOM around the tapped point or
 * back to the fitted photo; while zoomed a drag moves the photo inside the view.
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener {

    private static final float ZOOM = 2.5f;
    private static final long ZOOM_DURATION = 200;
    private static final long MORE_SHOW_TIME = 3000;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ImageView.ScaleType startScaleType;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    // The photo fitted to the view, then the user's zoom and drag on top of it.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private boolean zoomed;
    private ZoomRunnable zoomRunnable;

    private View more;
    private Runnable hide;
    private Handler handler;
    private boolean isMore;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        startScaleType = imageView.getScaleType();
        gestureDetector = new GestureDetector(imageView.getContext(), this);
    }

    public void setView(View more, Runnable hide, Handler handler) {
        this.more = more;
        this.hide = hide;
        this.handler = handler;
    }

    public void setMore(boolean isMore) {
        this.isMore = isMore;
    }

    boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Drops any zoom and shows the photo with the view's own scale type again.
     */
    void reset() {
        imageView.removeCallbacks(zoomRunnable);
        zoomed = false;
        suppMatrix.reset();
        imageView.setScaleType(startScaleType);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (more == null || handler == null) {
            return false;
        }
        handler.removeCallbacks(hide);
        if (isMore) {
            handler.post(hide);
        } else {
            more.setVisibility(View.VISIBLE);
            isMore = true;
            handler.postDelayed(hide, MORE_SHOW_TIME);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || imageView.getWidth() == 0) {
            return false;
        }
        Matrix target = new Matrix();
        if (!zoomed) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            suppMatrix.reset();
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            apply();
            target.setScale(ZOOM, ZOOM, e.getX(), e.getY());
            keepInside(target);
        }
        zoomed = !zoomed;
        imageView.removeCallbacks(zoomRunnable);
        zoomRunnable = new ZoomRunnable(suppMatrix, target, !zoomed);
        SDK16.postOnAnimation(imageView, zoomRunnable);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!zoomed) {
            return false;
        }
        suppMatrix.postTranslate(-distanceX, -distanceY);
        keepInside(suppMatrix);
        apply();
        return true;
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Moves supp so the photo covers the view where it is larger than the view and is centred
     * where it is smaller.
     */
    private void keepInside(Matrix supp) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(supp);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        m.mapRect(rect);
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        supp.postTranslate(dx, dy);
    }

    /**
     * Moves suppMatrix from its start values to the target values, one step per animation frame.
     * Both only scale and translate, so blending their values gives the frames in between.
     */
    private class ZoomRunnable implements Runnable {

        private final float[] from = new float[9];
        private final float[] to = new float[9];
        private final float[] now = new float[9];
        private final long startTime;
        private final boolean zoomOut;

        ZoomRunnable(Matrix start, Matrix target, boolean zoomOut) {
            start.getValues(from);
            target.getValues(to);
            this.zoomOut = zoomOut;
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }

        @Override
        public void run() {
            float t = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) ZOOM_DURATION);
            float f = interpolator.getInterpolation(t);
            for (int i = 0; i < 9; i++) {
                now[i] = from[i] + (to[i] - from[i]) * f;
            }
            suppMatrix.setValues(now);
            apply();
            if (t < 1f) {
                SDK16.postOnAnimation(imageView, this);
            } else if (zoomOut) {
                reset();
            }
        }
    }
}
