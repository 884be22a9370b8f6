// Stand-in for com.luck.picture.lib (PictureSelector v2.2.x, support-library build; not served):
// a view for long images. It draws the whole bitmap at the starting or minimum scale and pans by
// dragging; zoom gestures are not implemented, their settings are only kept.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SubsamplingScaleImageView extends View {
    public static final int ORIENTATION_0 = 0;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    public static final int ZOOM_FOCUS_CENTER = 2;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final GestureDetector detector;

    /**
     * quickScaleEnabled, zoomEnabled, doubleTapZoomDuration and doubleTapZoomDpi are only stored
     * here and never read, so this stub has no pinch, double-tap or quick-scale zoom; the
     * library's view uses these settings for those gestures.
     */
    private boolean quickScaleEnabled = true;
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;
    private int doubleTapZoomDuration;
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int doubleTapZoomDpi;

    private Bitmap bitmap;
    private ImageViewState state;
    // Current scale and translation; scale 0 means not laid out for the current image yet.
    private float scale;
    private float transX;
    private float transY;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Dragging only moves the image here and it stops when the finger lifts, while the
            // library's view also keeps a fling going after release.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!panEnabled || bitmap == null || scale <= 0) {
                    return false;
                }
                transX -= dx;
                transY -= dy;
                clampTranslation();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
        this.quickScaleEnabled = quickScaleEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setDoubleTapZoomDuration(int doubleTapZoomDuration) {
        this.doubleTapZoomDuration = doubleTapZoomDuration;
    }

    public void setMinimumScaleType(int minimumScaleType) {
        this.minimumScaleType = minimumScaleType;
        scale = 0;
        invalidate();
    }

    public void setDoubleTapZoomDpi(int doubleTapZoomDpi) {
        this.doubleTapZoomDpi = doubleTapZoomDpi;
    }

    public void setImage(ImageSource source, ImageViewState state) {
        this.bitmap = source != null ? source.bitmap : null;
        this.state = state;
        scale = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        detector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (scale <= 0) {
            placeImage();
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /** Starting scale from the state, else the minimum scale; the state's centre goes to the view centre. */
    private void placeImage() {
        float sx = getWidth() / (float) bitmap.getWidth();
        float sy = getHeight() / (float) bitmap.getHeight();
        float minScale = minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        // The state's orientation is never applied here, so the image is always drawn unrotated;
        // the library's view rotates the image by the orientation restored from the state.
        scale = state != null && state.scale > minScale ? state.scale : minScale;
        float cx = 0;
        float cy = 0;
        if (state != null && state.center != null) {
            cx = state.center.x;
            cy = state.center.y;
        }
        transX = getWidth() / 2f - cx * scale;
        transY = getHeight() / 2f - cy * scale;
        clampTranslation();
    }

    /** Keeps the image over the view; an image smaller than the view stays centred. */
    private void clampTranslation() {
        transX = clamp(transX, getWidth(), bitmap.getWidth() * scale);
        transY = clamp(transY, getHeight(), bitmap.getHeight() * scale);
    }

    private static float clamp(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        return Math.max(viewSize - contentSize, Math.min(0, trans));
    }
}
