/*
 * Callback for a tap on a group row, given its position, its item and the clicked view.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.view.View;

/**
 * OnGroupItemClickListener
 * 
 * @param <G>
 *            泛型
 */
public interface OnGroupItemClickListener<G> {
	
	void onGroupItemClick(int groupPosition, G g, View view);

}
