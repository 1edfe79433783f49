/*
 * Shows the available hubs as a two-column grid, and when one is tapped it makes that hub active
 * and pushes the signup choice screen for it. onCreateView inflates the layout, wires the grid and
 * title in initView, then puts a custom title view into the activity's action bar. The grid's
 * adapter is kept in a field. downloadHubs builds it from a hub list and attaches it, and onResume
 * attaches it again when one exists and hides the action bar.
 */
package me.zensanex.activity.intro;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.intro.adapter.SelectHubAdapter;
import me.zensanex.activity.login.SignupChoiceFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.controller.ContentController;

@Deprecated
public class SelectHubFragment extends BaseFragment {
    private static String TAG = SelectHubFragment.class.getSimpleName();
    /**
     * Set in initView during onCreateView; onResume and downloadHubs use it afterwards.
     */
    private GridView gridView;

    /**
     * Null until downloadHubs runs; onResume and the item click handler both read it.
     */
    private SelectHubAdapter adapter;

    public static SelectHubFragment newInstance() {
        return new SelectHubFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.select_hub_layout, container, false);

        initView();

        prepareActionBar(inflater);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is hidden on every resume, even though prepareActionBar gave it a custom
        // view when the view was created.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Setup actionBar layout
     *
     * @param inflater - LayoutInflater
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View actionBarView = inflater.inflate(R.layout.select_hub_action_bar_layout, null);

            // When the inflated bar view is null, the title typeface is skipped and null is still
            // passed to setCustomView below.
            if (actionBarView != null) {
                TextView actionBarLoginTitleView = (TextView) actionBarView.findViewById(R.id.title);
                actionBarLoginTitleView.setTypeface(Fonts.helveticaNeueLight);
            }

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Die Willkommensseite wird aufgerufen-
     */
    public void showWelcomeScreen(ZensanexHub hub) {
        // getActivity() returns null once the fragment is detached, and then nothing is pushed;
        // the cast expects the host to be a NavigationFragmentActivity.
        NavigationFragmentActivity navigationFragmentActivity = (NavigationFragmentActivity) getActivity();

        if (navigationFragmentActivity != null) {
            navigationFragmentActivity.pushFragment(SignupChoiceFragment.newInstance(hub));
        }
    }

    /**
     * Setting up the hub grid and the title
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.introHubGridView);
        gridView.setNumColumns(2);
        // Each column is half the width ScreenUtils reports, matching the two columns set above; a
        // 1080-pixel width gives 540-pixel columns.
        gridView.setColumnWidth(ScreenUtils.getScreenWidth() / 2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped hub is stored as the active hub in ContentController and is also
                // handed straight to the signup choice screen.
                ContentController.sharedInstance().setActiveHub(adapter.getItem(position));
                showWelcomeScreen(adapter.getItem(position));
            }
        });

        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setTypeface(Fonts.helveticaNeueLight);
    }

    private void downloadHubs(List<ZensanexHub> list) {
        // The adapter copies the given list into its own list, so later changes to the caller's
        // list do not reach the grid; a null list gives an empty grid.
        adapter = new SelectHubAdapter(getActivity(), list);

        gridView.setAdapter(adapter);
    }
}
