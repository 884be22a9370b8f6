/*
 * Callback for a long press on a child row with its positions, item and view, returning a boolean.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.view.View;

/**
 * OnChildItemLongClickListener
 * 
 * @param <C>
 *            泛型
 */
public interface OnChildItemLongClickListener<C> {
	
	boolean onClickItemLongClick(int groupPosition, int childPosition, C c, View view);

}
