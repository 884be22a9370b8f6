package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrevik.doc.classification.docclassification.R;

/**
 * The "talk" tab of Main_New_Activity. The talk feature has no content yet, so the page only says so.
 */
public class TalkFragment extends MyBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_talk, container, false);
    }
}
