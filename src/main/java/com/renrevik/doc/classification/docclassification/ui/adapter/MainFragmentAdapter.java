/*
 * Gives the fragment navigator two pages; both are TwitterRecyclerFragment instances created with
 * their page index, 0 or 1.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.support.v4.app.Fragment;

import com.aspsine.fragmentnavigator.FragmentNavigatorAdapter;
import com.renrevik.doc.classification.docclassification.ui.fragment.TwitterRecyclerFragment;

public class MainFragmentAdapter implements FragmentNavigatorAdapter {

    @Override
    public Fragment onCreateFragment(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null; getCount limits the navigator to these two.
        switch (position) {
            case 0:
                fragment = TwitterRecyclerFragment.newInstance(0);
                break;
            case 1:
                fragment = TwitterRecyclerFragment.newInstance(1);
                break;
        }
        return fragment;
    }

    @Override
    public String getTag(int position) {
        return String.valueOf(position);
    }

    @Override
    public int getCount() {
        return 2;
    }


}
