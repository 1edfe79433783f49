/*
 * Shows the user's hubs as a list with sticky headers, split into hubs the profile follows and all
 * other hubs, and lets the user switch, join or leave hubs from it. On first resume, initData
 * fetches the hub list, loading the user profile first when none is cached. initHubs then splits
 * the server list against the profile's hub list into the followedHubs and notFollowedHubs fields,
 * and uploadList pushes both into the adapter. Every handler maps a list position to a section by
 * comparing it with followedHubs.size(), so positions below that are followed hubs. The fragment
 * hides HomeActivity's tab widget while it is shown and restores it on pause or when the back
 * button is pressed.
 */
package me.zensanex.activity.explore;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment that shows all zensanex hubs
 */
@Deprecated
public class ExploreFragment extends BaseFragment {
    public static String TAG = ExploreFragment.class.getSimpleName();
    private StickyListHeadersListView listView;
    private ExploreListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Cleared and refilled in place by initHubs, while followedHubs is reassigned there to the
     * list the caller passes in; the adapter keeps its own copies, so changes reach the screen
     * only through uploadList or adapter.update.
     */
    private List<ZensanexHub> notFollowedHubs = new ArrayList<ZensanexHub>();
    private List<ZensanexHub> followedHubs = new ArrayList<ZensanexHub>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Ids passed to actionDialog by the long-press handler.
     */
    private static final int DIALOG_JOIN = 0;
    private static final int DIALOG_LEAVE = 1;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.explore_layout, container, false);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // The swipe spinner cycles through these four colours.
        refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the profile and then the hub list without the central progress
                // bar. The spinner is stopped in uploadHubsList on success, or when a request fails.
                refreshLayout.setRefreshing(true);
                uploadAllData(false);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the central spinner with the app's colour filter.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        listView = (StickyListHeadersListView) findViewById(R.id.exploreListView);
        listView.setDividerHeight(0);

        // Positions below followedHubs.size() are followed hubs; for example, with 3 followed hubs
        // a long press at position 4 falls in the second section. Leaving is offered only for a
        // followed hub that is not ContentController's active hub. Returning true consumes the
        // long press, so the item-click listener does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position < followedHubs.size()) {
                    ZensanexHub selectedHub = followedHubs.get(position);
                    if (!selectedHub.getId().equals(ContentController.sharedInstance().getActiveHub().getId())) actionDialog(DIALOG_LEAVE, position);
                } else actionDialog(DIALOG_JOIN, position);
                return true;
            }
        });

        // Only followed rows switch hubs here; rows for other hubs are handled by
        // onHubClickListener on the row views.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < followedHubs.size()) {
                    performChangeHub(adapter.getItem(position));
                }
            }
        });

        // The image loader's PauseOnScrollListener pauses image loading while the list scrolls and
        // while it flings (the two true flags); the wrapped listener does nothing.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ApplicationLoader.getInstance().getImageLoader(),
                true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnScrollListener(pauseOnScrollListener);
        return fragmentView;
    }

    ////used for tracking
    @Override
    public void trackSubscribe(String hubName) {

    }

    /**
     * Called from unsubscribeHub after a successful leave, with the hub's name.
     */
    public void trackUnSubscribe(String hubName) {

    }


    /**
     * position is captured when the dialog opens, and followedHubs.get(position) is read only when
     * OK is pressed, so the list at that moment decides which hub is left.
     */
    private void actionDialog(int id, final int position) {
        switch (id) {
            case DIALOG_LEAVE:
                PopupAlertDialogBuilder.show(PopupAlertDialog.OK_RESET_DIALOG_TYPE, getString(R.string.explore_menu_title_leave_community),
                        null, getActivity(), new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int buttonId) {
                        switch (buttonId) {
                            case PopupAlertDialog.OK:
                                // Unlike the long-press check against ContentController's active
                                // hub, this compares with ApplicationLoader's hub; when that hub
                                // is null, the leave is dropped silently.
                                if (ApplicationLoader.getInstance().getHub() != null && !followedHubs.get(position).getId()
                                        .equals(ApplicationLoader.getInstance().getHub().getId())) {
                                    // The progress dialog shown here is hidden in unsubscribeHub's
                                    // callback, on success or failure.
                                    showProgressDialog();
                                    unsubscribeHub(followedHubs.get(position));
                                }
                                break;
                        }
                    }
                }, getString(R.string.leave_community), getString(R.string.cancel));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }

        // The tab widget hidden here is shown again in onPause or by the action bar's back button.
        prepareActionBar(inflater);
        ((HomeActivity) getActivity()).getTabHost().getTabWidget().setVisibility(View.GONE);
        fragmentView = initView(inflater, container);
        return fragmentView;
    }

    /**
     * The first call creates the adapter with both row listeners; later calls only replace its
     * copied lists through update.
     */
    private void uploadList() {
        if (adapter == null) {
            adapter = new ExploreListAdapter(getActivity(), followedHubs, notFollowedHubs, onHubClickListener, onJoinClickListener);
            listView.setAdapter(adapter);
        } else {
            adapter.update(followedHubs, notFollowedHubs);
        }
    }

    /**
     * In the hub-list call the progress-bar flag is true, and in the profile path uploadAllData()
     * passes true, so the initial load shows the central spinner rather than the swipe one.
     */
    private void initData(boolean showProgressBar) {
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);

        ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
        List<ZensanexHub> allHubs = new ArrayList<>();

        if (profile != null && allHubs.size() > 0) {
            progressBar.setVisibility(View.GONE);
            initHubs(followedHubs, allHubs);
            uploadList();
        } else {
            // With a cached profile only the hub list is fetched; otherwise the profile is loaded
            // first, and that call then fetches the hubs.
            if (profile != null) {
                uploadHubsList(true);
            } else uploadAllData();
        }
    }

    /**
     * Keeps the order of allHubs and drops each hub whose id matches any followed hub's id: all
     * [A, B, C] with followed [B] gives notFollowedHubs [A, C]. If either list is null, nothing
     * changes, not even notFollowedHubs.
     */
    public void initHubs(List<ZensanexHub> followedHubs, List<ZensanexHub> allHubs) {
        if (followedHubs == null || allHubs == null) return;
        this.followedHubs = followedHubs;

        notFollowedHubs.clear();
        boolean isContain = false;

        for (ZensanexHub allHub : allHubs) {
            isContain = false;
            for (ZensanexHub zensanexHub1 : followedHubs) {
                if (allHub.getId().equals(zensanexHub1.getId())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) notFollowedHubs.add(allHub);
        }
    }

    public void uploadHubsList(final boolean showProgressBar) {
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);

        // The spinner visibility is set before this check, so a detached fragment returns with the
        // spinner left in that state.
        if (getActivity() == null) return;

        ZensanexThreadManager.getServerHubList(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType responseType) {
                switch (responseType) {
                    case SUCCESS:
                        progressBar.setVisibility(View.GONE);

                        // Only the swipe path passes false, so the swipe spinner is stopped just
                        // for refreshes started by a swipe.
                        if (!showProgressBar && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        List<ZensanexHub> allHubs = (List<ZensanexHub>) result;
                        // Needs a profile in ProfileController; both callers reach here only after
                        // a profile is cached or freshly stored by uploadAllData.
                        initHubs(ProfileController.sharedInstance().getProfile().getHubList(), allHubs);
                        uploadList();
                        break;

                    default:
                        // On failure the result is expected to be a ZensanexErrors.
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        showAlertDialog((ZensanexErrors) result);
                }
            }
        }, getActivity(), false);
    }

    /**
     * @param showProgressBar isShowProgressBar
     */
    private void uploadAllData(final boolean showProgressBar) {
        // The profile is stored in ProfileController before the hub list is fetched with the same
        // flag, so the split in uploadHubsList uses the fresh hub list. On failure, both spinners
        // stop and the error dialog is shown.
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);

        ZensanexProductionApi.getUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType resultCode) {
                switch (resultCode) {
                    case SUCCESS:
                        ZensanexUserProfile profile = (ZensanexUserProfile) result;
                        ProfileController.sharedInstance().setProfile(profile);

                        uploadHubsList(showProgressBar);
                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        showAlertDialog((ZensanexErrors) result);
                        break;
                }
            }
        });
    }

    /**
     * Full reload with the central spinner, used by initData when no profile is cached.
     */
    private void uploadAllData() {
        uploadAllData(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume loads data. After onCreateView has built a new list view for a fragment
        // that kept its adapter, this reattaches the existing adapter without a network call.
        if(adapter ==null) initData(true);
        else{
            listView.setAdapter(adapter);
        }
    }


    @Override
    public void onPause() {
        // Undoes the tab-widget hiding done in onCreateView each time the fragment pauses.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity) getActivity()).getTabHost().getTabWidget().setVisibility(View.VISIBLE);
                }
            });
        }
        super.onPause();
    }


    /**
     * Replaces the action bar's content with a custom view that has a gradient background, a title
     * in the app font and a back button. The back button shows the tab widget again before popping
     * the fragment. Nothing is customised when the activity has no action bar.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        FragmentActivity activity = getActivity();
        activity.invalidateOptionsMenu();
        ActionBar mActionBar = activity.getActionBar();

        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            View actionBar = inflater.inflate(R.layout.explore_action_bar, null);
            actionBar.setBackgroundDrawable(Colors.getDiagonalGradient());
            TextView actionBarTitleView = (TextView) actionBar.findViewById(R.id.expore_title);
            ImageButton menuButton = (ImageButton) actionBar.findViewById(R.id.explore_back_button);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof HomeActivity) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((HomeActivity) getActivity()).getTabHost().getTabWidget().setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    popFragment();
                }
            });
            actionBarTitleView.setTypeface(Fonts.helveticaNeue);
            mActionBar.setCustomView(actionBar);
        }

    }

    private void performChangeHub(final ZensanexHub hub){
        redirect(hub);
    }

    /**
     * The active hub is set in ContentController first; HomeActivity.switchHub then runs only if
     * the fragment is still attached, otherwise only the controller changes.
     */
    private void redirect(ZensanexHub hub){
        //set active hub
        ContentController.sharedInstance().setActiveHub(hub);
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity!=null)homeActivity.switchHub();
    }

    /**
     * The row tag is the adapter position set in getView. As with item clicks, a tag below
     * followedHubs.size() switches to that hub, and any other tag opens the join confirmation.
     */
    private View.OnClickListener onHubClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if ((Integer) v.getTag()<followedHubs.size()){//user follows hub
            ZensanexHub zensanexHub= adapter.getItem((Integer) v.getTag());
            performChangeHub(zensanexHub);
        }else{
            ZensanexHub zensanexHub= adapter.getItem((Integer) v.getTag());
            showJoinPopUp(zensanexHub);
        }

    }
};

    /**
     * Only the OK button subscribes; any other button closes the popup with no change.
     */
    private void showJoinPopUp(final ZensanexHub zensanexHub){
        PopupAlertDialogBuilder.showJoinPopUp(getActivity(), zensanexHub.getName(),
                zensanexHub.getThumbnailUrl(), new PopupAlertDialog.PopupAlertDialogListener() {
            @Override
            public void onListen(int buttonId) {
                switch (buttonId) {
                    case PopupAlertDialog.OK:
                        subscribeHub(zensanexHub);
                        break;
                }
            }
        });
    }
    /**
     * Join buttons subscribe at once, with no confirmation popup, to the hub at the row's tagged
     * position.
     */
    private View.OnClickListener onJoinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            subscribeHub(adapter.getItem((Integer) v.getTag()));
        }
    };

    /**
     * On success the hub is added to the profile's hub list locally, with no profile refetch, and
     * the adapter is refreshed from the current fields. On failure the error dialog is shown and
     * both lists stay as they were.
     */
    private void subscribeHub(final ZensanexHub zensanexHub) {
        showProgressDialog();

        ZensanexThreadHub.subscribeHub(zensanexHub.getId(), new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType responseType) {
                hideProgressDialog();
                if (responseType == ZensanexResponseType.SUCCESS) {
                    ProfileController.sharedInstance().getProfile().getHubList().add(zensanexHub);
                    trackSubscribe(zensanexHub.getName());

                    // Removal relies on ZensanexHub equality, not id matching as in initHubs.
                    notFollowedHubs.remove(zensanexHub);
                    adapter.update(followedHubs,notFollowedHubs);

                } else showAlertDialog((ZensanexErrors) result);
            }
        });
    }

    /**
     * The caller shows the progress dialog; this method only hides it in the callback. On success
     * the hub is removed from the profile's hub list by equality, using List.remove(Object).
     */
    public void unsubscribeHub(final ZensanexHub zensanexHub) {
        ZensanexThreadManager.unsubscribeHub(zensanexHub.getId(), new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType responseType) {
                hideProgressDialog();

                if (responseType == ZensanexResponseType.SUCCESS) {
                    ProfileController.sharedInstance().getProfile().getHubList().remove(zensanexHub);
                    trackUnSubscribe(zensanexHub.getName());

                    // Appended at the end of the not-followed section rather than in server order,
                    // until the next full reload rebuilds the split.
                    notFollowedHubs.add(zensanexHub);
                    adapter.update(followedHubs, notFollowedHubs);

                } else showAlertDialog((ZensanexErrors) result);
            }
        });
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.explore_title);
    }

}
