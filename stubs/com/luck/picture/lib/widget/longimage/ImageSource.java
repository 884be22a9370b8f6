// Stand-in for com.luck.picture.lib (PictureSelector v2.2.x, support-library build; not served):
// the image given to SubsamplingScaleImageView.
package com.luck.picture.lib.widget.longimage;

import android.graphics.Bitmap;

public final class ImageSource {
    final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Wraps a bitmap that the caller has already decoded. */
    public static ImageSource cachedBitmap(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }
}
