/*
 * Shows a user profile's activity history as a scrolling list that fetches further pages from the
 * server as the end comes into view, and opens the related post, profile or hub when an entry is
 * tapped. onCreate reads the profile from the arguments, onCreateView builds the action bar and
 * list and falls back to the signed-in profile, and onResume checks whether the profile may be
 * viewed before requesting the first page. loadMore, its callback and isLoading share mCanLoadMore
 * and loadMoreRequesHandle so that only one page request runs at a time. The date of the last
 * loaded entry is sent as the cursor for the next page. Taps go through handleActivity to
 * loadAndOpenPost, a profile push, or switchToHub, which can ask the user to subscribe before
 * switching.
 */
package me.zensanex.activity.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.adapter.ProfileActivityAdapter;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.ZensanexUserProfileActivity;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class ProfileActivityFragment extends BaseFragment {


    public static final String TAG = ProfileActivityFragment.class.getSimpleName();

    /**
     * Activity types compared case-insensitively in loadAndOpenPost; a match sends the request to
     * the community topic endpoint instead of the general post endpoint.
     */
    public static final String COMMUNITY_POST = "community_post";
    public static final String COMMUNITY_REPOST = "community_repost";
    public static final String COMMUNITY_COMMENT = "community_comment";
    public static final String COMMUNITY_EMOTION = "community_emotion";


    /**
     * Cleared as soon as a page request starts. The callback sets it true again on a non-success
     * result or a non-empty page, so an empty page ends paging for this fragment.
     */
    private boolean mCanLoadMore = true;

    private ListView listView;
    private ProfileActivityAdapter adapterActivity;
    private ProgressBar progressBar;
    private ImageView backButton;
    private EmptyView emptyView;
    private ZensanexUserProfile userProfile;
    /**
     * Non-null only while a page request is outstanding; the callback nulls it, which lets
     * loadMore run again.
     */
    private RequestHandle loadMoreRequesHandle;

    /**
     * With a null profile no arguments are set, so userProfile stays null until onCreateView
     * substitutes the controller's profile.
     */
    public static ProfileActivityFragment newInstance(ZensanexUserProfile userProfile) {

        ProfileActivityFragment fragment = new ProfileActivityFragment();
        if (userProfile != null) {
            Bundle args = new Bundle();
            args.putParcelable("userProfile", userProfile);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(true);
        Bundle arg = getArguments();
        if (arg != null) {
            userProfile = (ZensanexUserProfile) arg.getParcelable("userProfile");
        }

        // The adapter belongs to the fragment, not the view, so loaded entries survive view
        // recreation and onResume skips reloading when it already has items.
        adapterActivity = new ProfileActivityAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        Activity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showTabHost();
        }

        prepareActionBar(inflater);

        fragmentView = initView(inflater, container);


        // This fallback must run before onResume, which passes userProfile to canViewProfile and
        // needs it non-null for loadMore to send anything.
        if (userProfile == null) {
            userProfile = ProfileController.sharedInstance().getProfile();
        }

        return fragmentView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.profile_activity_layout, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        listView = (ListView) view.findViewById(R.id.profile_activity_list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The two minus-10 terms cancel, so this fires whenever the last visible row
                // reaches the end. For example, first 5 plus 8 visible against 13 total gives 13
                // >= 13. An empty list (0 >= 0) also fires; loadMore's guards stop any duplicate
                // requests.
                if (firstVisibleItem + visibleItemCount - 10 >= totalItemCount - 10) {
                    loadMore();
                }
            }
        });


        listView.setAdapter(adapterActivity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps straight to an adapter index, because the list adds no header
                // rows here.
                handleActivity(adapterActivity.getItem(position));
            }
        });

        emptyView = (EmptyView) view.findViewById(R.id.emptyView);

        return view;
    }

    /**
     * The global colors are refreshed from the current hub first, so the gradient built below uses
     * that hub's main and end colors. The title and back button come from a custom layout that
     * replaces the default home and title display.
     */
    public void prepareActionBar(LayoutInflater layoutInflater) {
        ZensanexHub hub = ApplicationLoader.getInstance().getHub();
        if (hub != null) {
            Colors.updateMainColor(hub.getColor(), hub.getSecondColor());
        }


        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);

            View actionBarLayout = layoutInflater.inflate(R.layout.profile_activity_action_bar, null);
            if (actionBarLayout != null) {
                if (!AppUtil.hasJellyBean()) {
                    actionBarLayout.setBackgroundDrawable(Colors.getDiagonalGradient(
                            Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                } else {
                    actionBarLayout.setBackgroundDrawable(Colors.getDiagonalGradient(
                            Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                }

                TextView titleView = (TextView) actionBarLayout.findViewById(R.id.titleView);
                titleView.setTypeface(Fonts.helveticaNeueLight);

                backButton = (ImageButton) actionBarLayout.findViewById(R.id.profileActivityBackButton);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling the button after popping means further taps do not pop again
                        // while the fragment is on its way out.
                        popFragment();
                        backButton.setEnabled(false);
                    }
                });
            }
            actionBar.setCustomView(actionBarLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A profile that may not be viewed shows the empty view and never loads. Otherwise the
        // spinner appears only when no page has been loaded yet.
        if (ProfileController.sharedInstance().canViewProfile(userProfile)) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (adapterActivity.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                loadMore();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void loadMore() {
        // All conditions must hold: paging still allowed, no running or pending request, an
        // adapter and a profile. The cursor below is null for the first page and is otherwise the
        // date of the last item already shown.
        if (mCanLoadMore &&
                !isLoading() &&
                loadMoreRequesHandle == null &&
                adapterActivity != null &&
                mCanLoadMore &&
                userProfile != null) {
            mCanLoadMore = false;

            loadMoreRequesHandle = ZensanexThreadManager.getServerActivities(userProfile.getId(),
                    !adapterActivity.isEmpty() ? adapterActivity.getItem(adapterActivity.getCount() - 1).getDate() : null,
                    10, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {

                    switch (message) {
                        case SUCCESS:
                            try {
                                // If the result is not a List, the cast throws and mCanLoadMore
                                // stays false, so this fragment makes no further page requests.
                                List<ZensanexUserProfileActivity> activities = (List<ZensanexUserProfileActivity>) result;
                                if (!activities.isEmpty()) {
                                    adapterActivity.uploadActivity(activities);
                                }
                                // Paging continues only after a non-empty page. With 10 passed as
                                // the count, a page of 3 still allows another request, and only a
                                // page of 0 stops it.
                                mCanLoadMore = activities.size() <= 0 ? false : true;
                            } catch (ClassCastException ce) {
                                ce.printStackTrace();
                            }
                            break;
                        default:
                            // Any non-success result re-enables paging, so the next scroll event
                            // or resume retries the same cursor.
                            mCanLoadMore = true;
                            break;
                    }

                    // This runs on success and on failure; clearing the handle satisfies the null
                    // check in loadMore again.
                    progressBar.setVisibility(View.GONE);
                    loadMoreRequesHandle = null;
                }
            });
        }
    }

    /**
     * There is a server request loading.
     *
     * @return {@code true} if a loading is running.
     */
    public boolean isLoading() {
        // A handle that has finished or been cancelled counts as not loading, even before the
        // callback clears the field.
        return loadMoreRequesHandle != null &&
                !loadMoreRequesHandle.isCancelled() &&
                !loadMoreRequesHandle.isFinished();
    }

    /**
     * The checks run in order: post id first, then friend id, then hub id. Null and empty ids
     * count as absent, and an entry with none of them does nothing.
     */
    private void handleActivity(ZensanexUserProfileActivity activity) {

        if (activity != null) {
            if (activity.getPostId() != null && activity.getPostId().length() > 0) {
                loadAndOpenPost(activity);
            } else if (activity.getFriendId() != null && activity.getFriendId().length() > 0) {
                getNavigationFragment().pushFragment(ProfileFragment.newInstance(activity.getFriendId()));
            } else if (activity.getHubId() != null && activity.getHubId().length() > 0) {
                switchToHub(activity.getHubId());
            }
        }
    }

    /**
     * The hub is fetched by id. When the result is not a hub, an error dialog is shown only if the
     * result is a ZensanexErrors. A subscribed hub is switched to at once; otherwise a join popup
     * appears, and only its OK button subscribes before switching.
     */
    private void switchToHub(String hubId) {
        ZensanexThreadManager.getZensanexHub(hubId, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                ZensanexHub hub = null;
                try {
                    hub = (ZensanexHub) result;
                } catch (ClassCastException ce) {
                    if (result instanceof ZensanexErrors) {
                        showAlertDialog((ZensanexErrors) result);
                    }
                }

                if (hub != null) {

                    if (ProfileController.sharedInstance().isSubscribedToHub(hub)) {
                        // We are already subscribed.
                        performChangeHub(hub);
                    } else {
                        // Ask the user to subscribe.
                        final ZensanexHub finalHub = hub;
                        PopupAlertDialogBuilder.showJoinPopUp(getActivity(), hub.getName(), hub.getThumbnailUrl(),
                                new PopupAlertDialog.PopupAlertDialogListener() {
                                    @Override
                                    public void onListen(int button) {
                                        switch (button) {
                                            case PopupAlertDialog.OK:
                                                showProgressDialog();
                                                ZensanexThreadHub.subscribeHub(finalHub.getId(), new IThreadCallback() {
                                                    @Override
                                                    public void onFinish(Object result, ZensanexResponseType message) {
                                                        hideProgressDialog();
                                                        if (message == ZensanexResponseType.SUCCESS) {
                                                            // The new hub is added to the locally held profile's
                                                            // hub list before switching, so later checks against
                                                            // that list include it.
                                                            ProfileController.sharedInstance().getProfile().getHubList().add(finalHub);
                                                            trackSubscribe(finalHub.getName());
                                                            performChangeHub(finalHub);
                                                        } else {
                                                            showAlertDialog((ZensanexErrors) result);
                                                        }
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * The progress dialog opens before either request, and each callback hides it first. Community
     * types use the entry's own hub id, while other types are fetched under the app's current hub
     * id.
     */
    private void loadAndOpenPost(ZensanexUserProfileActivity activity) {
        showProgressDialog();
        if (activity.getType().equalsIgnoreCase(COMMUNITY_POST) ||
                activity.getType().equalsIgnoreCase(COMMUNITY_REPOST) ||
                activity.getType().equalsIgnoreCase(COMMUNITY_COMMENT) ||
                activity.getType().equalsIgnoreCase(COMMUNITY_EMOTION)) {

            ZensanexThreadStream.getServerCommunityTopic(activity.getHubId(), activity.getPostId(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    hideProgressDialog();

                    switch (message) {
                        case SUCCESS:
                            ZensanexStreamPost post = (ZensanexStreamPost) result;
                            if (post.getInfo() != null && post.getInfo().getZensanexHub() != null) {
                                changeColorsByHubId(post.getInfo().getZensanexHub().getId());
                            }

                            Fragment startFragment;
                            // Which detail fragment opens depends on the fetched post's own
                            // community flag, not on the activity type that routed the request
                            // here.
                            if (post.isCommunityPost()) {
                                startFragment = CommunityDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT);
                            } else {
                                startFragment = FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT);
                            }

                            getNavigationFragment().pushFragment(startFragment);
                            break;
                        // Only FAIL with a ZensanexErrors result shows a message; any other result
                        // just closes the progress dialog.
                        case FAIL:
                            if (result instanceof ZensanexErrors) {
                                showAlertDialog((ZensanexErrors) result);
                            }
                            break;
                    }
                }
            });
        } else {
            ZensanexThreadManager.getServerPost(ApplicationLoader.getInstance().getHubId(), activity.getPostId(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {

                    hideProgressDialog();

                    switch (message) {
                        case SUCCESS:
                            ZensanexStreamPost post = null;
                            try {
                                post = (ZensanexStreamPost) result;
                                if (post != null && post.getInfo() != null && post.getInfo().getZensanexHub() != null) {
                                    changeColorsByHubId(post.getInfo().getZensanexHub().getId());
                                }
                            } catch (ClassCastException ce) {
                            }

                            getNavigationFragment().pushFragment(FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT));
                            break;
                        case FAIL:
                        // Here a missing connection is reported the same way as a failure, and
                        // only when the result carries a ZensanexErrors.
                        case NO_CONNECTION:
                            if (result instanceof ZensanexErrors) {
                                showAlertDialog((ZensanexErrors) result);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * The active hub is set in ContentController before HomeActivity.switchHub runs, so the switch
     * works with the new hub.
     */
    private void performChangeHub(ZensanexHub hub) {

        ContentController.sharedInstance().setActiveHub(hub);

        HomeActivity homeActivity = ((HomeActivity) getActivity());
        if (homeActivity != null) {
            homeActivity.switchHub();
        }
    }

    /**
     * Colors change only when the post's hub differs from the app's current hub and that hub is
     * found through ProfileController. For example, with current hub "a" and post hub "b", hub b's
     * two colors are applied. A post from hub "a" leaves the colors unchanged.
     */
    private void changeColorsByHubId(String hubId) {
        if (hubId != null && !ApplicationLoader.getInstance().getHubId().equals(hubId)) {

            ZensanexHub hub = ProfileController.sharedInstance().findHubById(hubId);
            if (hub != null) {
                Colors.updateMainColor(hub.getColor(), hub.getSecondColor());
            }
        }
    }

    /**
     * The title is read from a string resource through the base class helper.
     */
    @Override
    public String getTitle() {
        return getTitle(R.string.activity_title);
    }
}
