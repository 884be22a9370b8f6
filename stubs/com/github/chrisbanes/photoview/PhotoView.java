// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView, not served by any registry).
// An ImageView that zooms: a double tap shows the image at 2x around the tapped point (fitted to the view
// first) and a second double tap goes back; while zoomed a drag moves the image. A single tap is a click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float ZOOM = 2f;

    private final GestureDetector gestureDetector;
    private final Matrix zoomMatrix = new Matrix();
    private boolean zoomed;
    private ScaleType savedScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomed) {
                    resetZoom();
                } else {
                    zoomAt(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomed) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // a new image starts unzoomed (also called from ImageView's constructor, before the fields exist)
        if (zoomed) {
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    private void zoomAt(float x, float y) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        zoomMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        zoomMatrix.postScale(ZOOM, ZOOM, x, y);
        savedScaleType = getScaleType();
        zoomed = true;
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        zoomed = false;
        super.setScaleType(savedScaleType);
    }
}
