package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's support fragments. It adds nothing to Fragment.
 */
public class MyBaseFragment extends Fragment {

}
