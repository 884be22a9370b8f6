// Stand-in for com.luck.picture.lib (PictureSelector v2.2.x, support-library build; not served):
// the starting scale, centre (in image pixels) and orientation of SubsamplingScaleImageView.
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

public class ImageViewState {
    final float scale;
    final PointF center;
    final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }
}
