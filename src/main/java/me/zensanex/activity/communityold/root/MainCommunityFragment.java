/*
 * Lists the active hub's community categories in a sticky-header list backed by a
 * CategoryDataSource. The list shows the data source's adapter directly. A resume with an empty
 * adapter starts a load behind a progress bar, and pull-to-refresh reloads. A tap opens the
 * category's topics, and a long press gives moderators edit and delete options. Categories created
 * elsewhere arrive through the create-category notification and are inserted into the data source.
 * That observer lives from onCreate to onDestroy, so categories arrive even while the view is
 * gone.
 */
package me.zensanex.activity.communityold.root;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import me.zensanex.R;
import me.zensanex.activity.communityold.category.CreateCategoryFragment;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.category.CategoryDataSource;
import me.zensanex.activity.communityold.dialog.CategoryOptionDialog;
import me.zensanex.activity.communityold.topic.TopicFragmentFactory;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainCommunityFragment extends BaseFragment
        implements
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener,
            CategoryOptionDialog.OnCategoryOptionListener,
            SwipeRefreshLayout.OnRefreshListener,
            NotificationCenter.Observer {

    public static final String    TAG = MainCommunityFragment.class.getSimpleName();

    private CategoryDataSource    mDataSource;

    private ProgressBar           progressBar;
    private SwipeRefreshLayout    refreshLayout;
    private StickyListHeadersListView listView;

    public static MainCommunityFragment newInstance() {
        MainCommunityFragment fragment = new MainCommunityFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any view exists, because onCreateView takes the list adapter
        // from it.
        mDataSource = new CategoryDataSource(getActivity());

        // Paired with the removal in onDestroy rather than onPause. Categories created on a screen
        // pushed over this one are still received.
        NotificationCenter.defaultCenter.addObserver(CreateCategoryFragment.CREATE_CATEGORY_NOTIFICATION, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View parent = inflater.inflate(R.layout.community_main_layout, container, false);

        progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
        // Tints the spinner with the app's theme color filter.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Sets the four colors the refresh indicator cycles through while a refresh runs.
        refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color
                .holo_green_light, android.R.color.holo_blue_light, android.R.color
                .holo_orange_light);

        listView = (StickyListHeadersListView) parent.findViewById(R.id.listView);
        // The list and the data source share one adapter instance. This fragment never edits the
        // adapter itself, and every change goes through mDataSource.
        listView.setAdapter(mDataSource.adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when nothing is held yet. Coming back from a topic screen keeps the current
        // list without a new request. A failed load hides the spinner and reports the error.
        if (mDataSource.adapter.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);

            mDataSource.load(new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    progressBar.setVisibility(View.INVISIBLE);

                    if (error != null) {
                        showAlertDialogCommunity(error);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(CreateCategoryFragment.CREATE_CATEGORY_NOTIFICATION, this);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ZensanexCommunityCategory category = (ZensanexCommunityCategory) listView
                .getItemAtPosition(position);

        // Opens the topic screen for the tapped category, which the factory builds from that
        // category.
        pushDummyFragment(TopicFragmentFactory.create(category));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Non-moderators get false, meaning the long press is reported as not consumed, and no
        // dialog opens.
        if (ProfileController.sharedInstance().canModerateCommunityActiveHub()) {
            ZensanexCommunityCategory category = (ZensanexCommunityCategory) listView
                    .getItemAtPosition(position);

            CategoryOptionDialog dialog = CategoryOptionDialog.newInstance(category);
            dialog.setOnCategoryOptionListener(this);

            // Shown with the activity's support fragment manager under tag "category_option". The
            // user's choice comes back through onCategoryOptionClick because this fragment is set
            // as the listener.
            dialog.show(getActivity().getSupportFragmentManager(), "category_option");

            return true;
        }

        return false;
    }

    @Override
    public void onCategoryOptionClick(CategoryOptionDialog dialog, CategoryOptionDialog.CategoryOption option) {
        // Toasts the option's name for every option, before dispatching.
        Toast.makeText(getActivity(), option.toString(), Toast.LENGTH_SHORT).show();

        // EDIT reuses the create-category form with the existing category. DELETE blocks with a
        // progress dialog until the deleteCategory callback hides it, whether or not an error
        // occurred.
        if (option == CategoryOptionDialog.CategoryOption.EDIT) {
            pushDummyFragment(CreateCategoryFragment.newInstance(dialog.getCategory()));
        } else if (option == CategoryOptionDialog.CategoryOption.DELETE) {
            showProgressDialog();

            mDataSource.deleteCategory(dialog.getCategory(), new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialogCommunity(error);
                    }
                }
            });
        }
    }

    @Override
    protected void showAlertDialog(String message) {
        // Shows the alert only while the fragment is visible. A load that finishes after the user
        // has left shows nothing. An empty message is replaced by the generic unknown-error
        // string.
        if (isVisible()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.error_title),
                    Utils.isEmpty(message) ? getString(R.string.unknown_error) : message, getActivity());
        }
    }

    @Override
    public void onRefresh() {
        // A refresh only stops the refresh spinner when done. The error argument is not used on
        // this path.
        mDataSource.load(new DataSourceCallback() {

            @Override
            public void onLoadFinish(ZensanexErrors error) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void didReceiveNotification(int id, Bundle userInfo) {
        // Ignores any other id. A null bundle or a missing "category" parcelable is also ignored.
        switch (id) {
            case CreateCategoryFragment.CREATE_CATEGORY_NOTIFICATION :
                if (userInfo != null) {
                    ZensanexCommunityCategory category = userInfo.getParcelable("category");

                    if (category != null) {
                        mDataSource.insertCategory(category);
                    }
                }
                break;
        }
    }
}
