/*
 * An empty Fragment subclass from the support library that adds no behavior.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{

}
