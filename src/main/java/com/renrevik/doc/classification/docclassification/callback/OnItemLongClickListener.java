/*
 * Long-click listener that takes a position and a View and returns a boolean result.
 */
package com.renrevik.doc.classification.docclassification.callback;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onClickItemLongClick(int position, View v);
}
