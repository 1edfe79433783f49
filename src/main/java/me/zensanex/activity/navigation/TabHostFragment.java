/*
 * Adds only a TAG constant, its simple class name, to BaseFragment.
 */
package me.zensanex.activity.navigation;

import me.zensanex.activity.fragment.BaseFragment;

public class TabHostFragment extends BaseFragment {

    public static final String TAG = TabHostFragment.class.getSimpleName();

}
