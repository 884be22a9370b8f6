// Stand-in for me.pqpo.smartcropperlib.view.CropImageView (SmartCropper, not served by any registry).
// Shows a bitmap fitted to the view with four crop corners, at first the image's own corners; a corner can
// be dragged. crop() straightens the quadrilateral of the corners into a rectangular bitmap, so with the
// corners left alone it returns the whole image.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    /** Corners in bitmap coordinates as x,y pairs: top left, top right, bottom right, bottom left. */
    private float[] points;
    private int dragIndex = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.CYAN);
        pointPaint.setColor(Color.CYAN);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the bitmap with the crop corners on its own corners. */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            points = new float[]{0, 0, w, 0, w, h, 0, h};
        } else {
            points = null;
        }
        setImageBitmap(bitmap);
    }

    /** The image inside the corners, straightened to a rectangle; null without an image. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        float[] p = points;
        int width = Math.round(Math.max(distance(p, 0, 1), distance(p, 3, 2)));
        int height = Math.round(Math.max(distance(p, 0, 3), distance(p, 1, 2)));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(p, 0, new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static float distance(float[] p, int a, int b) {
        return (float) Math.hypot(p[2 * a] - p[2 * b], p[2 * a + 1] - p[2 * b + 1]);
    }

    /** The corners in view coordinates. */
    private float[] viewPoints() {
        float[] mapped = new float[8];
        getImageMatrix().mapPoints(mapped, points);
        for (int i = 0; i < 8; i += 2) {
            mapped[i] += getPaddingLeft();
            mapped[i + 1] += getPaddingTop();
        }
        return mapped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) {
            return;
        }
        float[] v = viewPoints();
        Path path = new Path();
        path.moveTo(v[0], v[1]);
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(v[i], v[i + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawCircle(v[i], v[i + 1], touchRadius / 2, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] v = viewPoints();
                dragIndex = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(event.getX() - v[2 * i], event.getY() - v[2 * i + 1]) <= touchRadius) {
                        dragIndex = i;
                        break;
                    }
                }
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    Matrix inverse = new Matrix();
                    if (getImageMatrix().invert(inverse)) {
                        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                        inverse.mapPoints(p);
                        // a corner stays on the image
                        points[2 * dragIndex] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
                        points[2 * dragIndex + 1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragIndex = -1;
                return true;
            default:
                return true;
        }
    }
}
