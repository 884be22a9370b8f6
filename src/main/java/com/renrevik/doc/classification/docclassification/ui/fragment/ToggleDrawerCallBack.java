package com.renrevik.doc.classification.docclassification.ui.fragment;

/**
 * Implemented by an activity with a side drawer, so a fragment can ask it to open the drawer.
 */
public interface ToggleDrawerCallBack {

    void openDrawer();
}
