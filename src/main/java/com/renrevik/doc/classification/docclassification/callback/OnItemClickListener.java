/*
 * Listener that receives a position and a View for both click and long click.
 */
package com.renrevik.doc.classification.docclassification.callback;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
    void onItemLongClick(int position, View view);

}
