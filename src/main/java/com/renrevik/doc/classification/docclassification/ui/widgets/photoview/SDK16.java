/*
 * Runs a Runnable on the view's next animation frame via the API 16 View.postOnAnimation.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
