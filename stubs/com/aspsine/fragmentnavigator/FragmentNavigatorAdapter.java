// Stand-in for com.aspsine.fragmentnavigator.FragmentNavigatorAdapter (FragmentNavigator, not served by any
// registry): supplies the fragments, their tags and their count.
package com.aspsine.fragmentnavigator;

import android.support.v4.app.Fragment;

public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
