/*
 * Callback for a tap on a child row, given its group and child positions, item and view.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.view.View;

/**
 * OnChildItemClickListener
 * 
 * @param <C>
 *            泛型
 */
public interface OnChildItemClickListener<C> {
	
	void onChildItemClick(int groupPosition, int childPosition, C c, View view);

}
