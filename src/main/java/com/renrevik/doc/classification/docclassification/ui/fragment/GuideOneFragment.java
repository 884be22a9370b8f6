/*
 * Supplies the first guide page as a support fragment by inflating its layout; it keeps no state
 * and handles no input.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrevik.doc.classification.docclassification.R;

/**
 * First guide page. GuideTwoFragment follows it with the enter button.
 */
public class GuideOneFragment extends MyBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_guide_one, container, false);
    }
}
