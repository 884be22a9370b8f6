/*
 * Adds nothing to the design library's NavigationView; its constructors pass straight through so
 * the drawer can be created in code or inflated from XML with attributes and a default style.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.myview;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

/**
 * The drawer of Main_New_Activity; its entries live in the header view.
 */
public class MyNavigationView extends NavigationView {

    public MyNavigationView(Context context) {
        super(context);
    }

    public MyNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
