/*
 * Callback for a long press on a group row with its position, item and view, returning a boolean.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.view.View;

/**
 * OnGroupItemLongClickListener
 * 
 * @param <G>
 *            泛型
 */
public interface OnGroupItemLongClickListener<G> {
	
	boolean onGroupLongClick(int groupPosition, G g, View view);

}
