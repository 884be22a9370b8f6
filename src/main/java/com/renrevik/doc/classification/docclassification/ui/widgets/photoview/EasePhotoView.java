package com.renrevik.doc.classification.docclassification.ui.widgets.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView for looking at one photo. Its PhotoViewAttacher handles the gestures: a single tap
 * shows or hides the "more" view, a double tap zooms in or out, a drag moves the zoomed photo.
 */
public class EasePhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public EasePhotoView(Context context) {
        this(context, null);
    }

    public EasePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAttacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getmAttacher() {
        return mAttacher;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mAttacher.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    // A new image always starts unzoomed. setImageBitmap goes through setImageDrawable; the
    // attacher is still null while the ImageView constructor sets an image from XML.
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.reset();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.reset();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.reset();
        }
    }
}
