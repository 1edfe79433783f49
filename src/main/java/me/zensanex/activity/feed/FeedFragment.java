/*
 * Shows one hub's official posts in a list whose adapter belongs to a FeedDataSource made in
 * onCreate. The data source does every cache, server and paging load, and this fragment wires the
 * adapter's card callbacks to navigation, dialogs and server calls. Socket events reach the list
 * through onNewPost and onDeletePost, and other screens reach it through NotificationCenter.
 * Observers are paired by lifecycle: the community-update and post observers live from onCreate to
 * onDestroy, and the user-click observer from onResume to onPause. onCreateView starts a load only
 * when the adapter is empty and idle.
 */
package me.zensanex.activity.feed;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.challenges.ChallengesFragment;
import me.zensanex.activity.chat.MessagesFragment;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.feed.datasource.FeedDataSource;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.feed.detail.reaction.ReactionFragment;
import me.zensanex.activity.feed.detail.usersScreen.UsersScreenFragment;
import me.zensanex.activity.feed.listener.FeedPostImageClickListener;
import me.zensanex.activity.feed.observer.CommunityUpdateObserver;
import me.zensanex.activity.feed.view.FeedPostAlert;
import me.zensanex.activity.feed.view.FeedPostCommunityUpdate;
import me.zensanex.activity.feed.view.FeedPostQuestionView;
import me.zensanex.activity.feed.view.FeedPostStoreUpdate;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.FeedViewFactory;
import me.zensanex.activity.feed.view.bar.FeedChallengeView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.feed.view.question.FeedPostAnswerContainerView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.activity.shop.CatalogFragment;
import me.zensanex.activity.shop.ProductPageFragment;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexSocketAnswer;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadUserProfile;
import me.zensanex.core.utils.IThreadCallback;

/**
 * The hub's feed, root of Home's feed tab: the official posts of one hub, pulled to refresh, paged
 * on reaching the end, and updated from the socket. Its action bar opens explore, the chats, the
 * challenges and, when the hub's store is active, the store catalog. The data source lives from
 * onCreate to onDestroy, so the posts survive the view being rebuilt when a pushed screen is
 * popped.
 */
public class FeedFragment extends BaseFragment {

    public static final String TAG = FeedFragment.class.getSimpleName();

    /**
     * Argument key read back in onCreate; without it the feed uses the app's current hub.
     */
    private static final String ARG_HUB_ID = "hub_id";

    /**
     * Community-update card taps, handled by CommunityUpdateObserver.
     */
    private static final int[] COMMUNITY_UPDATE_IDS = {FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_TOPIC_CLICK,
            FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_MESSAGE_CLICK, FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_ACTION_CLICK,
            FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_MORE_CLICK};
    /**
     * A post bought or a challenge joined elsewhere, with the post under "post".
     */
    private static final int POST_UNLOCKED = 15;
    /**
     * A store-update card tapped, with the product under "product".
     */
    private static final int STORE_PRODUCT_CLICK = FeedPostStoreUpdate.FEED_STORE_UPDATE_ACTION_CLICK;

    /**
     * Created in onCreate and cancelled in onDestroy; every list, scroll and callback path goes
     * through its adapter.
     */
    private FeedDataSource dataSource;
    /**
     * The hub whose posts load and where challenges are joined; the post opened from an intent in
     * onResume is fetched with the app's current hub id instead.
     */
    private String hubId;
    /**
     * Kept so that onDestroy removes the same instance it registered.
     */
    private CommunityUpdateObserver communityUpdateObserver;

    /**
     * These views are null until onCreateView runs, which is why the helpers and callbacks below
     * check them before use.
     */
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ProgressBar progressBar;
    private FeedPostAlert postAlert;

    /**
     * A feed of the app's current hub.
     */
    public static FeedFragment getInstance() {
        // Leaves the arguments unset, so onCreate takes the hub id from ApplicationLoader.
        return new FeedFragment();
    }

    public static FeedFragment newInstance(String hubId) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HUB_ID, hubId);
        fragment.setArguments(args);
        return fragment;
    }

    public FeedDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);

        // Both missing arguments and a missing key fall through to the app's hub.
        hubId = getArguments() != null ? getArguments().getString(ARG_HUB_ID) : null;
        if (hubId == null) {
            hubId = ApplicationLoader.getInstance().getHubId();
        }
        // The data source must exist before the adapter's listeners are attached and before
        // onCreateView hands the adapter to the list.
        dataSource = new FeedDataSource(getActivity(), hubId);
        // The listeners are attached once, to an adapter that outlives each view, so a rebuilt
        // view needs no rewiring.
        dataSource.getAdapter().setOnSocialButtonClickListener(onSocialButtonClickListener);
        dataSource.getAdapter().setOnChallengeButtonClickListener(onChallengeButtonClickListener);
        dataSource.getAdapter().setOnLinkClickListener(onLinkClickListener);
        dataSource.getAdapter().setOnImageClickListener(onImageClickListener);
        dataSource.getAdapter().setOnQuestionAnswerListener(onQuestionAnswerListener);
        dataSource.getAdapter().setOnGestureListener(gestureListener);
        dataSource.getAdapter().setOnMoreLikeReactionClick(onMoreLikeReactionClick);
        dataSource.getAdapter().setOnTryUnlockPostListener(onTryUnlockPostListener);
        dataSource.getAdapter().setOnDeleteButtonClickListener(onDeleteButtonClickListener);

        // Registered for the fragment's whole life, so cards tapped on a screen pushed over the feed
        // are still handled. The removals in onDestroy must match.
        communityUpdateObserver = new CommunityUpdateObserver(this);
        for (int id : COMMUNITY_UPDATE_IDS) {
            NotificationCenter.defaultCenter.addObserver(id, communityUpdateObserver);
        }
        NotificationCenter.defaultCenter.addObserver(POST_UNLOCKED, postObserver);
        NotificationCenter.defaultCenter.addObserver(STORE_PRODUCT_CLICK, postObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.feed_layout, container, false);

        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.feedRefreshLayout);
        // The refresh spinner cycles through these four colours.
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        listView = (ListView) fragmentView.findViewById(R.id.feedListView);
        // The same adapter is set again on each rebuilt list, so loaded rows reappear without any
        // request.
        listView.setAdapter(dataSource.getAdapter());
        // One listener drives paging, hiding the new-posts banner, image-load pausing and per-row
        // scroll updates.
        listView.setOnScrollListener(feedScrollListener);

        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        // The new-posts banner is created on each view; tapping it jumps to the first post and
        // hides it.
        postAlert = new FeedPostAlert(fragmentView);
        postAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        // The custom action bar is rebuilt on every view creation, so a hub name or store change
        // made in between shows.
        prepareActionBar(inflater);

        // Coming back from a pushed screen keeps the posts already loaded.
        if (dataSource.getAdapter().getCount() == 0 && !dataSource.isLoading()) {
            loadFirstPage();
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab host is shown only when this feed runs inside HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showTabHost();
        }
        // Image and avatar taps reach this fragment only while it is on screen.
        NotificationCenter.defaultCenter.addObserver(1, userClickObserver);
        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
        NotificationCenter.defaultCenter.addObserver(7, userClickObserver);

        // A link to a feed post (the extra targetPost without isCommunityTarget, which is
        // CommunityFragment's) opens that post once.
        if (getActivity().getIntent().hasExtra("targetPost") && !getActivity().getIntent().hasExtra("isCommunityTarget")) {
            // The extra is removed before the request starts, so a later onResume no longer finds
            // it and the post does not open twice.
            String postId = getActivity().getIntent().getStringExtra("targetPost");
            getActivity().getIntent().removeExtra("targetPost");
            // The post is fetched from the app's current hub, whatever hubId this feed was built
            // with.
            ZensanexThreadManager.getServerPost(ApplicationLoader.getInstance().getHubId(), postId, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    // Success with a stream post opens it, an error object shows an alert, and any
                    // other outcome does nothing.
                    if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                        showPostDetail((ZensanexStreamPost) result, FeedDetailFragment.StartMode.DEFAULT);
                    } else if (result instanceof ZensanexErrors) {
                        showSimpleAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These three removals mirror the additions in onResume.
        NotificationCenter.defaultCenter.removeObserver(1, userClickObserver);
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
        NotificationCenter.defaultCenter.removeObserver(7, userClickObserver);
        // Only rows still attached to the list are stopped.
        stopAllPlayers();
    }

    @Override
    public void onDestroy() {
        // Must mirror onCreate id for id, or the observers stay registered after the fragment is
        // gone.
        for (int id : COMMUNITY_UPDATE_IDS) {
            NotificationCenter.defaultCenter.removeObserver(id, communityUpdateObserver);
        }
        NotificationCenter.defaultCenter.removeObserver(POST_UNLOCKED, postObserver);
        NotificationCenter.defaultCenter.removeObserver(STORE_PRODUCT_CLICK, postObserver);
        // Pending data-source work is cancelled, so its callbacks do not run against a destroyed
        // fragment.
        dataSource.cancelAll();
        super.onDestroy();
    }

    /**
     * Tapping the feed tab while this feed is on top brings the list back to its first post.
     */
    public void checkAndScroll() {
        // At the top, or before any view exists, the tap does nothing.
        if (listView != null && listView.getFirstVisiblePosition() > 0) {
            scrollToTop();
        }
    }

    /**
     * The socket announced a post in this hub: the newest posts are merged in at the top. When the
     * list is scrolled down it keeps its place and a banner tells how many posts arrived.
     */
    @Override
    public void onNewPost() {
        dataSource.loadNewPosts(FeedDataSource.STREAM_LENGTH, true, false, new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                // The adapter reports how many of the merged posts were new.
                int count = dataSource.getAdapter().getNewPostsCountFromServer();
                // When the list is already at the top, new posts just appear there, with no
                // position shift and no banner.
                if (error == null && count > 0 && listView != null && listView.getFirstVisiblePosition() > 0) {
                    View first = listView.getChildAt(0);
                    // For example, with post 5 first on screen and 3 new posts merged above it,
                    // selecting 8 with the old top offset keeps the same post at the same pixel.
                    listView.setSelectionFromTop(listView.getFirstVisiblePosition() + count,
                            first != null ? first.getTop() : 0);
                    // The count is updated even if the banner is already up, and show is called
                    // only when it is hidden.
                    postAlert.updateCount(count);
                    if (!postAlert.isVisible()) {
                        postAlert.show();
                    }
                }
            }
        });
    }

    /**
     * The socket announced a deleted post; its id is in the last socket answer.
     */
    @Override
    public void onDeletePost() {
        // The id comes from the socket API's last stored answer, not from a parameter of this
        // call.
        ZensanexSocketAnswer answer = ZensanexSocketApi.getAnswer();
        // An answer with no params or an empty post id changes nothing.
        if (answer != null && answer.getParams() != null && !Utils.isEmpty(answer.getParams().getPostId())) {
            dataSource.getAdapter().removePost(answer.getParams().getPostId());
        }
    }

    /**
     * Cached posts show first; the newest page from the server is merged over them. Offline, the
     * cache is all there is.
     */
    private void loadFirstPage() {
        // Connectivity is read once, so the cache callback and the server branch agree on it.
        final boolean connected = Utils.isConnected(getActivity());
        progressBar.setVisibility(View.VISIBLE);
        dataSource.loadFromCacheDb(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                // Offline, or with cached posts to show, the spinner goes at once; online with an
                // empty cache it stays until the server load ends.
                if (!connected || (result instanceof List && !((List) result).isEmpty())) {
                    hideProgressBar();
                }
            }
        });
        if (connected) {
            dataSource.loadNewPosts(FeedDataSource.STREAM_LENGTH, true, false, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    // The server load hides the spinner whatever the outcome, errors included.
                    hideProgressBar();
                }
            });
        } else {
            // Offline, only the cache request was made.
            showNoInternetConnectionWindow();
        }
    }

    private void refresh() {
        // Pull-to-refresh asks for the newest page only; later pages come from scrolling.
        if (Utils.isConnected(getActivity())) {
            dataSource.loadNewPosts(FeedDataSource.STREAM_LENGTH, true, false, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    // The view may be gone by the time the load ends, hence the null check.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        } else {
            // Offline, the spinner the gesture started is stopped at once.
            refreshLayout.setRefreshing(false);
            showNoInternetConnectionWindow();
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void scrollToTop() {
        if (listView != null) {
            // setSelection jumps straight to the first row, without a smooth scroll.
            listView.setSelection(0);
        }
        // Reaching the top makes the new-posts banner redundant.
        if (postAlert != null && postAlert.isVisible()) {
            postAlert.hide();
        }
    }

    private void stopAllPlayers() {
        if (listView != null) {
            // Only child views currently attached to the list are visited, which are the rows on
            // screen.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child instanceof FeedPostTextView) {
                    ((FeedPostTextView) child).stop();
                }
            }
        }
    }

    private void showPostDetail(ZensanexStreamPost post, FeedDetailFragment.StartMode startMode) {
        // A null post opens nothing.
        if (post != null) {
            pushFragment(FeedDetailFragment.newInstance(post, startMode));
        }
    }

    /**
     * The progress row and the load-more marker are list entries without a real post.
     */
    private static boolean isRealPost(ZensanexStreamPost post) {
        // The post's view type from FeedViewFactory tells placeholder entries apart from real
        // posts.
        int type = FeedViewFactory.getFeedViewType(post);
        return type != FeedViewFactory.FEED_PROGRESS_BAR && type != FeedViewFactory.CENTER_LOAD_MORE;
    }

    private static boolean isUnlocked(ZensanexStreamPost post) {
        // A post is unlocked when bought or when its price is zero or below; 0 coins counts as
        // unlocked, while 5 coins not bought does not.
        return post.getInfo().isBought() || post.getInfo().getCoins() <= 0;
    }

    protected void prepareActionBar(LayoutInflater inflater) {
        // Without an action bar, nothing is set up.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The bar's own background is cleared so the custom view's gradient shows.
            actionBar.setBackgroundDrawable(null);

            View actionBarView = inflater.inflate(R.layout.feed_action_bar_layout, null);
            // Gradient from the hub's main colour to its end colour, both at alpha 229 of 255.
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            ZensanexHub hub = ApplicationLoader.getInstance().getHub();

            TextView title = (TextView) actionBarView.findViewById(R.id.title);
            title.setTypeface(Fonts.helveticaNeueLight);
            // With no hub loaded, the title keeps whatever text the layout gives it.
            if (hub != null) {
                title.setText(hub.getName());
            }

            actionBarView.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragment(ExploreTabFragment.newInstance());
                }
            });
            actionBarView.findViewById(R.id.feedMessagesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragment(MessagesFragment.newInstance());
                }
            });
            actionBarView.findViewById(R.id.feedChallengesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragment(ChallengesFragment.newInstance());
                }
            });

            // The catalog is offered only for a hub whose store is active.
            ImageView storeButton = (ImageView) actionBarView.findViewById(R.id.feedStoreButton);
            // A null hub hides the store button as well.
            if (hub != null && hub.isStoreActive()) {
                storeButton.setVisibility(View.VISIBLE);
                // The store title becomes the button's content description, which accessibility
                // services read out.
                storeButton.setContentDescription(hub.getStoreTitle());
                storeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushFragment(CatalogFragment.newInstance());
                    }
                });
            } else {
                storeButton.setVisibility(View.GONE);
            }

            // The custom view is installed only after all of its buttons are wired.
            actionBar.setCustomView(actionBarView);
        }
    }

//----------------------------------------------------------------------------------------------
// Listeners
//----------------------------------------------------------------------------------------------

    private AbsListView.OnScrollListener feedScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading pauses while the list moves and resumes when it stops.
            if (scrollState == SCROLL_STATE_IDLE) {
                ApplicationLoader.getInstance().getImageLoader().resume();
            } else {
                ApplicationLoader.getInstance().getImageLoader().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The data source ignores the request while a page is loading or when none is left.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                // This runs on every scroll callback near the end, not once.
                dataSource.requestMoreData(dataSource.getAdapter());
            }
            // Scrolling back to the first post hides the new-posts banner.
            if (firstVisibleItem == 0 && postAlert != null && postAlert.isVisible()) {
                postAlert.hide();
            }
            // Each attached post row is told of the scroll.
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof FeedPostTextView) {
                    ((FeedPostTextView) child).onParentScroll();
                }
            }
        }
    };

    private NotificationCenter.Observer postObserver = new NotificationCenter.Observer() {
        @Override
        public void didReceiveNotification(int id, Bundle args) {
            // A notification without a bundle is ignored for both ids.
            if (args == null) {
                return;
            }
            if (id == POST_UNLOCKED) {
                // Posts are matched by info id, since the parcel is a separate object from the one
                // in the list.
                ZensanexStreamPost unlocked = args.getParcelable("post");
                if (unlocked != null && unlocked.getInfo() != null && unlocked.getInfo().getId() != null) {
                    // The feed's own copy is still locked, so it is the one handed to the adapter.
                    for (ZensanexStreamPost post : dataSource.getAdapter().getStream().getPosts()) {
                        // Posts without info are skipped, and only the first match is unlocked.
                        if (post.getInfo() != null && unlocked.getInfo().getId().equals(post.getInfo().getId())) {
                            dataSource.getAdapter().unlockPost(post);
                            break;
                        }
                    }
                }
            } else if (id == STORE_PRODUCT_CLICK) {
                // The product arrives as a Serializable, so it is read with getSerializable rather
                // than as a Parcelable.
                ZensanexProduct product = (ZensanexProduct) args.getSerializable("product");
                if (product != null) {
                    pushFragment(ProductPageFragment.newInstance(product));
                }
            }
        }
    };

    private OnTryUnlockPostListener onTryUnlockPostListener = new OnTryUnlockPostListener() {
        @Override
        public boolean tryToUnlock(ZensanexStreamPost post) {
            // Offline, the post stays locked and the slider remains.
            if (!Utils.isConnected(getActivity())) {
                showNoInternetConnectionPopup();
                return false;
            }
            ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
            // The price is taken as a magnitude, whatever its stored sign.
            int coins = Math.abs(post.getInfo().getCoins());
            // A missing profile counts as too few coins; for example, a price of -30 becomes 30,
            // and a balance of 20 fails.
            if (profile == null || profile.getCoins() < coins) {
                // The not-enough-coins tutorial, when shown, replaces the alert.
                if (!TutorialManager.getInstance().show(TutorialAction.PopupNotEnoughCoins.getAction(), getActivity())) {
                    showAlertDialog(getString(R.string.do_not_have_coins_enough));
                }
                return false;
            }
            // The balance drops and the post opens without waiting for the purchase result.
            ZensanexThreadUserProfile.purchasePost(post);
            // The local balance drops by the magnitude, so 100 coins and a price of 30 leave 70.
            profile.decreaseCoins(coins);
            // The adapter unlocks its copy before the detail opens, so the row is already unlocked
            // on return.
            dataSource.getAdapter().unlockPost(post);
            showPostDetail(post, FeedDetailFragment.StartMode.DEFAULT);
            return true;
        }
    };

    private FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener = new FeedSocialView.OnSocialButtonClickListener() {
        @Override
        public void onSocialButtonClick(FeedSocialView socialView, View clickedView, FeedSocialView.Social social) {
            // Every branch unlocks the bar so it takes taps again.
            socialView.setLock(false);
            ZensanexStreamPost post = socialView.getPost();
            // The challenge lock is checked first, so it overrides like, share and comment alike.
            if (post.getInfo().isChallengeLocked()) {
                PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.message_error_react_to_not_joined_post),
                        getActivity(), getString(R.string.ok));
            } else if (social == FeedSocialView.Social.LIKE) {
                // isUnlocked decides whether a like is allowed, so a free post can be liked
                // without being bought.
                if (isUnlocked(post)) {
                    socialView.rate(null, false, false);
                    // The coin-reaction tutorial follows a successful like.
                    TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
                } else {
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.message_error_react_to_lock_post),
                            getActivity(), getString(R.string.ok));
                }
            } else if (social == FeedSocialView.Social.SHARE) {
                // Share checks the connection before the lock.
                if (!Utils.isConnected(getActivity())) {
                    showNoInternetConnectionPopup();
                } else if (isUnlocked(post)) {
                    ShareAlertDialog.show(getActivity(), new ShareContent(post));
                } else {
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.message_error_react_to_lock_post),
                            getActivity(), getString(R.string.ok));
                }
            } else if (social == FeedSocialView.Social.COMMENT) {
                // Comment opens the detail in comment mode with no lock or connection check.
                showPostDetail(post, FeedDetailFragment.StartMode.COMMENT);
            }
        }
    };

    private FeedChallengeView.OnChallengeButtonClickListener onChallengeButtonClickListener = new FeedChallengeView.OnChallengeButtonClickListener() {
        @Override
        public void onJoinChallengeButtonClick(final ZensanexPost post) {
            // The progress dialog stays up until the callback, which hides it on success and on
            // failure.
            showProgressDialog();
            ZensanexThreadManager.joinChallenge(hubId, post.getId(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    hideProgressDialog();
                    if (message == ZensanexResponseType.SUCCESS) {
                        // The post is updated locally, with its users count going for example from
                        // 41 to 42, and redrawn without a reload.
                        post.getChallenge().setEntered(true);
                        post.getChallenge().setUsersCount(post.getChallenge().getUsersCount() + 1);
                        dataSource.getAdapter().notifyDataSetChanged();
                        MixpanelTracker.track(MixPanelAction.JoinChallenge.toString());
                        // A check-in challenge counts the day of joining at once.
                        if (post.getChallenge().isCheckins()) {
                            // The check-in is sent only after a successful join, and a failed
                            // check-in is silent.
                            ZensanexThreadManager.checkInChallenge(post.getId(), new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType responseType) {
                                    if (responseType == ZensanexResponseType.SUCCESS) {
                                        post.getChallenge().setCheckinnedNow();
                                        dataSource.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else {
                        // On failure the result is taken to be a ZensanexErrors.
                        showAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }

        @Override
        public void onChallengeRulesButtonClick(String ruleUrl) {
            // The rules page opens in a WebFragment titled with the rules string.
            pushFragment(WebFragment.newInstance(getString(R.string.feed_challenge_rules), ruleUrl));
        }

        @Override
        public void onJoinedListClick(String postId, int joinedCount) {
            // Opens the list of users who joined this post's challenge, seeded with the known
            // count.
            pushFragment(UsersScreenFragment.newInstance(postId, joinedCount, UsersScreenFragment.JOINED_USERS));
        }
    };

    private FeedPostTextView.OnDeleteButtonClick onDeleteButtonClickListener = new FeedPostTextView.OnDeleteButtonClick() {
        @Override
        public void onClick(final ZensanexPost post) {
            showProgressDialog();
            // The backend delete takes a list, here holding only this post's id.
            ZensanexThreadManager.deleteBackendPosts(Collections.singletonList(post.getId()), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    hideProgressDialog();
                    if (message == ZensanexResponseType.SUCCESS) {
                        // The row is removed only after the server confirms the delete; on failure
                        // it stays.
                        dataSource.getAdapter().removePost(post);
                    } else {
                        showAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }
    };

    private FeedPostTextView.OnLinkClickListener onLinkClickListener = new FeedPostTextView.OnLinkClickListener() {
        @Override
        public void onLinkClick(String url) {
            // Links open in a WebFragment with no title.
            pushFragment(WebFragment.newInstance(null, url));
        }
    };

    private FeedPostImageClickListener onImageClickListener = new FeedPostImageClickListener() {
        @Override
        public void onGalleryItemClickListener(FeedPostTextView sender, View view, int imageIndex) {
            // The gallery opens only when the parent activity is HomeActivity; otherwise the tap
            // does nothing.
            if (parentActivity instanceof HomeActivity) {
                ((HomeActivity) parentActivity).showGalleryActivity((ArrayList) sender.getPost().getImageList(), imageIndex);
            }
        }
    };

    private FeedPostQuestionView.FeedPostQuestionViewListener onQuestionAnswerListener = new FeedPostQuestionView.FeedPostQuestionViewListener() {
        @Override
        public void onAnswerClick(final FeedPostQuestionView view, final FeedPostAnswerContainerView.FeedPostAnswerView answerView,
                                  ZensanexStreamPostTriviaOption option) {
            if (!Utils.isConnected(getActivity())) {
                showNoInternetConnectionPopup();
                return;
            }
            showProgressDialog();
            // The answer is sent as the option's index in the trivia list.
            dataSource.makeAnswer(view.getPost(), view.getPost().getTrivia().getList().indexOf(option), new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();
                    if (error != null) {
                        showAlertDialog(error);
                    } else {
                        // Without a bites object the answer is not recorded and the view stays
                        // unfinished.
                        ZensanexStreamPostBites bite = view.getPost().getTrivia().getBites();
                        if (bite != null) {
                            // The stored index comes from the tapped answer view, not from the
                            // option's list index.
                            bite.setAnswerIndex(answerView.index);
                            view.updateToFinishState(view.getPost(), false);
                        }
                    }
                }
            });
        }
    };

    private GestureListener gestureListener = new GestureListener() {
        @Override
        public void onSingleTapConfirmed(View view, MotionEvent e) {
            // The gesture listener is attached only to FeedPostTextView rows, so the cast holds
            // for its callbacks.
            ZensanexStreamPost post = ((FeedPostTextView) view).getPost();
            // Taps on placeholder rows or rows without a post do nothing.
            if (post == null || !isRealPost(post)) {
                return;
            }
            // A challenge neither joined nor complete asks the user to join instead of opening.
            if (post.getInfo().isChallenge() && !post.getInfo().getChallenge().isEntered()
                    && !post.getInfo().isChallengeComplete()) {
                PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.need_to_join), getActivity(), getString(R.string.ok));
            } else {
                showPostDetail(post, FeedDetailFragment.StartMode.DEFAULT);
            }
        }

        @Override
        public void onDoubleTap(View view, MotionEvent e) {
            ZensanexStreamPost post = ((FeedPostTextView) view).getPost();
            if (post == null || !isRealPost(post)) {
                return;
            }
            // Double-tap likes a real, unlocked post the user has not rated yet.
            if (!post.getInfo().isCommunityUpdates() && !post.getInfo().isZensanexUpdates()
                    && post.getInfo().getRate() <= 0 && (post.getInfo().isFree() || post.getInfo().isBought())
                    && ((FeedPostTextView) view).getSocialView() != null) {
                ((FeedPostTextView) view).getSocialView().rate(null, false, false);
                // The same coin-reaction tutorial as a like from the button.
                TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
            }
        }
    };

    private FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick = new FeedPostTextView.OnMoreLikeReactionClick() {
        @Override
        public void onClick(ZensanexStreamPost post) {
            // Opens the feed-like reaction page for this post.
            pushFragment(ReactionFragment.newInstance(post, ReactionFragment.PAGE_TYPE.FEED_LIKE));
        }
    };

    /**
     * Called by a locked post's unlock slider. True means the post was bought and the slider can
     * go; the post then opens.
     */
    public interface OnTryUnlockPostListener {
        /**
         * False leaves the post locked and the slider in place.
         */
        boolean tryToUnlock(ZensanexStreamPost post);
    }
}
