/*
 * Shows a user's followers or followed users in a list backed by FriendsDataSource, with a follow
 * button per row, a custom action bar and pull to refresh. Arguments from newInstance are read in
 * onCreate, and the list and its listeners are wired in initView. Each onResume calls initLoad,
 * which fetches only while the adapter is empty and hides the list by alpha until the result
 * arrives. A profile that ProfileController says cannot be viewed gets the private view instead of
 * any load. While resumed, the fragment observes notification id 2, the id UserNameClickListener
 * posts.
 */
package me.zensanex.activity.friends;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.findFriends.FindFriendsFragment;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.followers.view.FollowerView;
import me.zensanex.activity.friends.adapter.FriendsDataSource;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.activity.views.SwipeRefreshFragment;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.Logger;

public class FriendsFragment extends SwipeRefreshFragment {
    public static String TAG = FriendsFragment.class.getSimpleName();
    private TextView actionBarTitleView;
    private ListView listView;
    private FriendsDataSource mDataSource;
    private ZensanexUserProfile mProfile;
    private ImageButton menuButton;
    private ImageView backButton;
    private String mProfileId;
    /**
     * Defaults to 0 when no arguments or no dataType were given; prepareActionBar shows the
     * followers title only when it equals ZensanexUserProfile.FOLLOWER.
     */
    private int dataType;
    private EmptyView emptyView, privateView;
    private ProgressBar mProgressBar;

    /**
     * Leaves out the profile, so the privacy check in initLoad and onRefresh is skipped and
     * dataType stays 0.
     */
    public static FriendsFragment newInstance(String profileId) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("profile_id", profileId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null profile gives no arguments at all, so the data source is built with a null id and
     * type 0.
     */
    public static FriendsFragment newInstance(ZensanexUserProfile profile, int type) {
        FriendsFragment fragment = new FriendsFragment();
        if (profile != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("profile", profile);
            bundle.putString("profile_id", profile.getId());
            bundle.putInt("dataType", type);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
        Bundle args = getArguments();
        if (args != null) {
            mProfileId = args.getString("profile_id");
            mProfile = args.getParcelable("profile");
            dataType = args.getInt("dataType");

        }

        // Built once per fragment instance; initLoad skips loading while this adapter already has
        // rows.
        mDataSource = new FriendsDataSource(mProfileId, dataType);
        mDataSource.getAdapter().setViewDelegate(new FollowerView.FollowerViewDelegate() {
            @Override
            public void onAddClick(final FollowerView view) {
                view.startAnimating();
                // The callback stops the spinner and redraws the button from the follow state, which
                // changes only on success.
                UserFollowing.switchFollowingState(view.getUser(), new DataSourceCallback() {
                    @Override
                    public void onLoadFinish(ZensanexErrors error) {
                        view.stopAnimating();
                        view.changeButton();
                    }
                });
            }
        });
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View compoundView = super.initView(inflater, container);
        emptyView = (EmptyView) compoundView.findViewById(R.id.emptyView);
        privateView = (EmptyView) compoundView.findViewById(R.id.privateView);
        listView = (ListView) compoundView.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setAdapter(mDataSource.getAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on celebrity rows do nothing here; every other row opens that user's
                // profile.
                UserInterface ui = mDataSource.getAdapter().getItem(position);
                if (!ui.isCelebrity()) {
                    pushFragment(ProfileFragment.newInstance(mDataSource.getAdapter().getItem(position).getId()));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Subtracting 10 from both sides cancels out, so this fires when the last item is
                // visible: first 15, visible 5, total 20 gives 20 >= 20. The second test skips
                // lists that fit entirely on screen, and loadMore runs on every such scroll
                // callback.
                if (((firstVisibleItem + visibleItemCount) - 10) >= (totalItemCount - 10) && visibleItemCount != totalItemCount) {
                    // Keeps paging from starting before the first page has any rows.
                    if (!mDataSource.getAdapter().isEmpty()) {
                        mDataSource.loadMore(null);
                    }
                }
            }
        });
        mProgressBar = (ProgressBar) compoundView.findViewById(R.id.progressBar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        return compoundView;
    }

    /**
     * Called on every resume. It returns after showing the private view when the profile is known
     * and not viewable, and starts no load when the adapter already holds rows, so coming back
     * keeps the current list.
     */
    private void initLoad() {
        if (mProfile != null) {
            if (!ProfileController.sharedInstance().canViewProfile(mProfile)) {
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                privateView.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (mDataSource.getAdapter().isEmpty()) {
            // The list is hidden by alpha rather than visibility. animateListView, the empty
            // case or an error restores it.
            listView.setAlpha(0.0f);
            mProgressBar.setVisibility(View.VISIBLE);
            mDataSource.load(new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    mProgressBar.setVisibility(View.GONE);
                    // On error the list is shown again and the error told.
                    if (error == null) {
                        Logger.e(TAG, "mAdapter.isEmpty: " + mDataSource.getAdapter().isEmpty());
                        // The empty view appears only when the list belongs to the profile held by
                        // ProfileController (ids compared ignoring case); an empty list for anyone
                        // else is faded in blank.
                        if (mDataSource.getAdapter().isEmpty() && ProfileController.sharedInstance().getProfile().getId().equalsIgnoreCase(mProfileId)) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setAlpha(1.0f);
                            // Alpha goes back to 1 so that a later onRefresh, which only changes
                            // visibility, can show the list.
                            listView.setVisibility(View.INVISIBLE);
                        } else {
                            animateListView();
                        }
                    } else {
                        listView.setAlpha(1.0f);
                        showAlertDialog(error);
                    }
                }
            });
        }
    }

    /**
     * Returns without a fade when the fragment has no activity or is not visible, leaving alpha
     * where initLoad set it.
     */
    private void animateListView() {
        if (parentActivity == null || !isVisible()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
        // The 300ms here overrides whatever duration the fade_in resource declares.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view Animation changes only how the list is drawn while it runs, so the real
                // alpha must be set to 1 here or the list would vanish when the fade ends.
                listView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        listView.startAnimation(animation);
    }


    @Override
    public void onResume() {
        super.onResume();
        initLoad();
        // Registered here and removed in onPause, so posts with id 2 reach userClickObserver only
        // while the fragment is resumed.
        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
    }

    @Override
    public void onPause() {
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
        super.onPause();
    }

    /**
     * A stack of two or more fragments gets a back button that pops this fragment. At the root (0
     * or 1) the back button is gone and the menu button is invisible rather than gone, so it still
     * takes its space in the bar.
     */
    private void updateActionBarButton(int stackCount) {

        if (stackCount != 1 && stackCount != 0) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            menuButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View compoundView = inflater.inflate(R.layout.friends_action_bar, null);
            if (compoundView != null) {
                Drawable gradientB;
                // Both branches build the same gradient; only the background setter differs, since
                // setBackground exists only from API 16.
                if (AppUtil.hasJellyBean()) {
                    gradientB = Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0);
                    compoundView.setBackground(gradientB);
                } else {
                    gradientB = Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0);
                    compoundView.setBackgroundDrawable(gradientB);
                }
                actionBarTitleView = (TextView) compoundView.findViewById(R.id.friendsTitle);
                menuButton = (ImageButton) compoundView.findViewById(R.id.menuButton);
                backButton = (ImageView) compoundView.findViewById(R.id.backButton);
                ImageView findFriends = (ImageView) compoundView.findViewById(R.id.findFriends);
                findFriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushFragment(FindFriendsFragment.newInstance());
                    }
                });
                actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
                if (dataType == ZensanexUserProfile.FOLLOWER) {
                    actionBarTitleView.setText(R.string.followers);
                } else {
                    actionBarTitleView.setText(R.string.following_uppercase);
                }
                // With no navigation fragment the count is 0, which is treated as the root.
                updateActionBarButton(getNavigationFragment() != null ? getNavigationFragment().getStackSize() : 0);
                actionBar.setCustomView(compoundView);
            }
        }
    }

    @Override
    protected int inflateLayoutResourceId() {
        return R.layout.friends_list_layout;
    }

    /**
     * Unlike initLoad, this reloads even when rows exist, and it does not touch alpha.
     */
    @Override
    public void onRefresh() {
        if (mProfile != null) {
            if (!ProfileController.sharedInstance().canViewProfile(mProfile)) {
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                privateView.setVisibility(View.VISIBLE);
                // The refresh is ended on this early return too, since no load callback will do
                // it.
                endRefresing();
                return;
            }
        }
        mDataSource.load(new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                endRefresing();
                // Views are reset only on success with rows; after an error or an empty result the
                // visibilities stay as they were.
                if (error == null && !mDataSource.getAdapter().isEmpty()) {
                    emptyView.setVisibility(View.INVISIBLE);
                    privateView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
