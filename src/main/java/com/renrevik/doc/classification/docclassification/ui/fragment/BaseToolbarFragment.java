package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Fragment that drives the host activity's support action bar: it takes part in the options menu
 * and sets the bar's title and navigation (home) icon.
 */
public class BaseToolbarFragment extends MyBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void setTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows drawableRes as the home icon, e.g. the menu icon at the root and the back icon elsewhere.
     * Taps on it arrive in onOptionsItemSelected as android.R.id.home.
     */
    public void setMeau(int drawableRes) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawableRes);
        }
    }

    private ActionBar getActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }
}
