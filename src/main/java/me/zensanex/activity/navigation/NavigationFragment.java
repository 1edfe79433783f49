/*
 * A fragment that keeps its own stack of child fragments in navigationContentView. On the first
 * resume with an empty container, it creates the root class given to newInstance by reflection and
 * adds it to the back stack. pushFragment and pushModalFragment replace the current child and add
 * a back stack entry, and popFragment removes one. stackSize is a counter that only these methods
 * change, kept next to the child back stack. Activity results are forwarded to the last child
 * fragment.
 */
package me.zensanex.activity.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import me.zensanex.R;
import me.zensanex.core.utils.Logger;

public class NavigationFragment extends Fragment {

    public static final String ROOT = "ROOT";
    /**
     * onResume reads this key for optional root arguments; newInstance never sets it.
     */
    public static final String ARGS = "ARGS";

    /**
     * The count changes only through this class's methods: +1 on each push or root add, -1 on
     * popFragment, and 1 after setRootFragment. Pops made elsewhere on the child manager are not
     * counted.
     */
    private int stackSize = 0;

    public static NavigationFragment newInstance(Class<? extends Fragment> claz) {
        final NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ROOT, claz);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.navigation_layout, null);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the topmost child fragment
        if (getChildFragmentManager().getFragments().size() > 0) {
            // The last entry of getFragments() is taken as the top child. The list can hold null
            // slots, hence the null check.
            Fragment f = getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);
            if (f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pushFragment(Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        try {
            // The push happens only while the activity is alive. commitAllowingStateLoss avoids a
            // throw after the state is saved, at the cost of the transaction being lost when the
            // state is restored.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_out, R.anim.push_right_in)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.navigationContentView, f)
                        .addToBackStack(f.getClass().getSimpleName())
                        .commitAllowingStateLoss();
                stackSize += 1;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlike pushFragment, this uses vertical animations and has no activity check or catch.
     */
    public void pushModalFragment(Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_down_out, R.anim.push_down_in, R.anim.push_up_out, R.anim.push_up_in)
                .replace(R.id.navigationContentView, f)
                .addToBackStack(f.getClass().getSimpleName())
                .commitAllowingStateLoss();
        stackSize += 1;
    }

    public void popFragment() {
        try {
            // popBackStack is asynchronous, so stackSize drops before the pop actually runs.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                stackSize -= 1;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment rootFragment = getChildFragmentManager().findFragmentById(R.id.navigationContentView);
        // The root is added only when the container is empty, so coming back to this fragment does
        // not add a second root.
        if (rootFragment == null) {
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>)getArguments().getSerializable(ROOT);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            try {
                // The root class needs a public no-argument constructor. Any failure is swallowed,
                // which leaves the container empty and stackSize unchanged.
                rootFragment = fragmentClass.newInstance();
                if (getArguments().getBundle(ARGS) != null) {
                    rootFragment.setArguments(getArguments().getBundle(ARGS));
                }
                ft.add(R.id.navigationContentView, rootFragment);
                // The root itself is on the back stack, so popFragment can pop it too. The next
                // onResume then adds it again.
                ft.addToBackStack(rootFragment.getClass().getSimpleName());
                ft.commitAllowingStateLoss();

                stackSize += 1;
            } catch (Exception e) {

            }
        }
    }

    public void setRootFragment(Fragment rootFragment) {
        // When the fragment is detached, the child stack is only cleared at once; no new root is
        // installed and stackSize is left unchanged.
        if (isDetached()) {
            Logger.e("NavigationFragment", "isDetached");
            getChildFragmentManager().popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            FragmentManager fm = getChildFragmentManager();
            // This pops back to and including the entry with id 0. The pop and the replace are
            // queued in that order, so the new root is placed after the old stack is cleared.
            fm.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction()
                    .replace(R.id.navigationContentView, rootFragment)
                    .addToBackStack(rootFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();

            stackSize = 1;
        }
    }

    public void clear() {
        // Each child is removed in its own transaction. The back stack and stackSize are left
        // unchanged.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != null)
                getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    public int getStackSize() {
        return stackSize;
    }
}
