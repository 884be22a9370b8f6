/*
 * Listener that receives a selection count and, through a separate method, a boolean selected
 * state.
 */
package com.renrevik.doc.classification.docclassification.callback;

public interface OnItemSelectListener {
    void onItemSelectClick(int count);
    void setActionBar(boolean isSelected);
}
