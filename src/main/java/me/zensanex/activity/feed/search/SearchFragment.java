/*
 * Shows a scrollable list of community posts that match a hashtag or a free-text query, with
 * pull-to-refresh, more loading when the list end comes into view, and handlers for taps,
 * reactions, reposts, links and images. onCreate reads the arguments written by newInstance,
 * builds a CommunityDataSource and wires the adapter's listeners to the fields below; the data
 * source observes notifications 4, 5 and 6 until onDestroy. onCreateView inflates the list and
 * starts the first search only when the adapter is empty, and each search callback hides either
 * the list or the empty view depending on the result count. Wherever both are set, searchedHashtag
 * takes precedence over searchQuery. Child screens are opened with pushFragment, and the post-menu
 * callbacks post notification 4 and pop this fragment after a delete or unrepost.
 */
package me.zensanex.activity.feed.search;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.create.CreatePostFragment;
import me.zensanex.activity.community.datasource.CommunityDataSource;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.view.CommunityImageView;
import me.zensanex.activity.community.view.CommunitySocialView;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.feed.detail.reaction.ReactionFragment;
import me.zensanex.activity.feed.listener.PostMenuListener;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class SearchFragment extends BaseFragment {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Created in onCreate and kept until onDestroy, so it survives view re-creation; the adapter
     * it owns is what resultList displays.
     */
    CommunityDataSource dataSource;

    private String hubId;
    /**
     * These stay null when newInstance got a null or empty string, because such values are never
     * put in the arguments bundle.
     */
    private String searchedHashtag;
    private String searchQuery;

    private ListView resultList;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshView;
    private EmptyView emptyView;

    /**
     * Saved on every scroll event that has a child view, and used by onAddPost to put the list
     * back in place after a post is added.
     */
    private int firstVisibleViewIndex;
    private int firstVisibleViewTopPosition;

    /**
     * Handed to PostMenuListener for the delete action; on success it broadcasts the deleted post
     * and leaves this screen.
     */
    IThreadCallback deleteCallback = new IThreadCallback() {

        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            // Only a SUCCESS carrying a ZensanexPost counts as done; a ZensanexErrors result shows
            // its own message, and anything else shows the generic error text.
            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexPost) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("ZensanexPost", (ZensanexPost) result);
                NotificationCenter.defaultCenter.postNotification(4, bundle);
                // The notification is posted before the pop, so observers such as the data source
                // are told before the screen is removed.
                popFragment();
            } else if (result instanceof ZensanexErrors) {
                showAlertDialog((ZensanexErrors)result);
            } else {
                showAlertDialog(getString(R.string.oops_something_went_wrong));
            }
        }
    };

    /**
     * Same flow as deleteCallback, but the payload is the repost id as a String under the key
     * "repostId" instead of the whole post.
     */
    IThreadCallback unrepostCallback = new IThreadCallback() {

        @Override public void onFinish(Object result, ZensanexResponseType message) {
            if (message == ZensanexResponseType.SUCCESS && result instanceof String) {
                Bundle bundle = new Bundle();
                bundle.putString("repostId", (String) result);
                NotificationCenter.defaultCenter.postNotification(4, bundle);
                popFragment();
            } else if (result instanceof ZensanexErrors) {
                showAlertDialog((ZensanexErrors)result);
            } else {
                showAlertDialog(getString(R.string.oops_something_went_wrong));
            }
        }
    };

    /**
     * The edit action opens the post editor with the post it returns; on any other result nothing
     * happens and no error is shown.
     */
    IThreadCallback editCommunityPostCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                pushFragment(CreatePostFragment.newInstance((ZensanexStreamPost) result));
            }
        }
    };

    /**
     * Only non-null, non-empty strings are stored. For example newInstance("", "cats", null)
     * stores only "text", so onCreate ends with searchQuery "cats" and null hashtag and hub id.
     */
    public static SearchFragment newInstance(String hashtag, String search, String hubId) {
        SearchFragment fragment = new SearchFragment();

        Bundle bundle = new Bundle();
        if (hashtag != null && !hashtag.isEmpty()) {
            bundle.putString("hashtag", hashtag);
        }

        if (search != null && !search.isEmpty()) {
            bundle.putString("text", search);
        }

        if (hubId != null && !hubId.isEmpty()) {
            bundle.putString("hub_id", hubId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes the soft keyboard left open by the screen that started the search; when nothing
        // has focus there is no window token, so the call is skipped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        setActionBarOverlay(false);
        setHasOptionsMenu(true);

        // The keys read here must match the ones written in newInstance.
        Bundle args = getArguments();
        if (args.containsKey("hashtag")) {
            searchedHashtag = args.getString("hashtag");
        }
        if (args.containsKey("text")) {
            searchQuery = args.getString("text");
        }
        if (args.containsKey("hub_id")) {
            hubId = args.getString("hub_id");
        }

        // With no hub id argument, the search runs against the application's current hub.
        dataSource = new CommunityDataSource(getActivity(), hubId != null ? hubId : ApplicationLoader.getInstance().getHubId());
        dataSource.getAdapter().setOnSocialButtonClickListener(onSocialButtonClickListener);
        dataSource.getAdapter().setOnImageClickListener(onImageClickListener);
        dataSource.getAdapter().setOnLinkClickListener(onLinkClickListener);
        dataSource.getAdapter().setOnGestureListener(gestureListener);
        dataSource.getAdapter().setOnMoreLikeReactionClick(onMoreLikeReactionClick);
        // Delete, unrepost and edit from a post's menu report back through the three callbacks
        // declared above.
        dataSource.getAdapter().setOnMenuButtonClickListener(new PostMenuListener(this, deleteCallback, unrepostCallback, editCommunityPostCallback));

        dataSource.setOnAddNewPostListener(onChangePostsListener);

        // These subscriptions are paired with the removals in onDestroy, so the data source gets
        // notifications for the whole fragment lifetime and not only while the view exists.
        NotificationCenter.defaultCenter.addObserver(6, dataSource);
        NotificationCenter.defaultCenter.addObserver(4, dataSource);
        NotificationCenter.defaultCenter.addObserver(5, dataSource);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(6, dataSource);
        NotificationCenter.defaultCenter.removeObserver(4, dataSource);
        NotificationCenter.defaultCenter.removeObserver(5, dataSource);
        super.onDestroy();
    }

    @Override
    protected boolean isCommunityPage() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built before the view so the action bar shows the search title and buttons as soon as
        // the screen appears.
        prepareActionBar(inflater);

        fragmentView = inflater.inflate(R.layout.search_result_fragment, container, false);
        refreshView = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshView);

        // Set the colors for the progress indicator
        refreshView.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light);

        // The pull gesture reruns the whole search with the same term; search() clears the spinner
        // when its callback arrives.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView.setRefreshing(true);
                search();
            }
        });

        resultList = (ListView) fragmentView.findViewById(R.id.searchResultList);
        resultList.setAdapter(dataSource.getAdapter());
        resultList.setBackgroundColor(getResources().getColor(R.color.feed_background));

        resultList.setOnScrollListener(feedScrollListener);

        emptyView = (EmptyView) fragmentView.findViewById(R.id.emptyView);

        // A fragment returning from the back stack keeps its loaded adapter, so the search only
        // runs when there is nothing to show yet.
        if (dataSource.getAdapter().getCount() == 0) {
            // Posted to the view's queue so the spinner is turned on after the current layout pass
            // rather than during onCreateView.
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(true);
                }
            });

            search();
        }

        return fragmentView;
    }

    /**
     * The two branches differ only in the term passed: the hashtag when one was given, otherwise
     * the text query; false is passed in both.
     */
    private void search() {
        if (searchedHashtag == null) {
            dataSource.search(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    refreshView.setRefreshing(false);
                    // The callback result is the number of results; zero swaps the list out for
                    // the empty view, and any other count shows the list again.
                    if ((int) result == 0) {
                        resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                    }
                }
            }, searchQuery, false);
        } else {
            dataSource.search(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    refreshView.setRefreshing(false);
                    if ((int) result == 0) {
                        resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                    }
                }
            }, searchedHashtag, false);
        }
    }

    /**
     * The tab host is shown again here because the image click hides it before opening the
     * gallery.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).showTabHost();
        // Registered in onResume and removed in onPause, so the user-click observer only receives
        // notification 2 while this screen is in the foreground.
        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
    }


    /**
     * Does nothing when the activity has no action bar; otherwise it replaces the bar's content
     * with the search_action_bar layout.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            ZensanexHub hub = ApplicationLoader.getInstance().getHub();
            if (hub != null) {
                // The hub colors are loaded into Colors first, so the gradient below uses the
                // current hub's colors.
                Colors.updateMainColor(hub.getColor(), hub.getSecondColor());
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = inflater.inflate(R.layout.search_action_bar, null);

            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                        Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                        Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            ImageView backButton = (ImageView) actionBarView.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            // INVISIBLE hides the button for users with the CELEBRITY role but keeps its space in
            // the bar layout.
            ImageButton createPostButton = (ImageButton) actionBarView.findViewById(R.id.community_add_post);
            ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
            if (profile != null) {
                if (profile.getRoles().contains(UserRole.ERoleType.CELEBRITY)) {
                    createPostButton.setVisibility(View.INVISIBLE);
                }
            }
            createPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new post is prefilled with the search term when it is a tag. A query
                    // "#yoga" opens the editor with "#yoga", while a plain query "yoga" opens an
                    // empty editor.
                    if (searchedHashtag != null) {
                        pushFragment(CreatePostFragment.newInstance(searchedHashtag));
                    } else if (searchQuery != null && searchQuery.startsWith("#")) {
                        pushFragment(CreatePostFragment.newInstance(searchQuery));
                    } else {
                        pushFragment(CreatePostFragment.newInstance());
                    }
                }
            });

            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.title);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            // The title follows the same precedence as the search: the hashtag if set, otherwise
            // the text query.
            if (searchedHashtag != null) {
                actionBarTitleView.setText(searchedHashtag);
            } else {
                actionBarTitleView.setText(searchQuery);
            }
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Pauses the image loader while the list is dragged or flung and resumes it once scrolling
     * stops, so images load mainly when the list is at rest.
     */
    private AbsListView.OnScrollListener feedScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch(scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ApplicationLoader.getInstance().getImageLoader().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ApplicationLoader.getInstance().getImageLoader().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ApplicationLoader.getInstance().getImageLoader().pause();
                    break;
            }
        }

        // Subtracting SEARCH_RESULT_LENGTH on both sides cancels out, so more loads once the last
        // row is visible: first 10 plus visible 5 gives 15, which meets a total of 15. The
        // empty-adapter check keeps this from firing before the first results arrive, and the
        // callback is null because the load adds rows without touching the empty view.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load more when the end of the list is reached
            if (firstVisibleItem + visibleItemCount - CommunityDataSource.SEARCH_RESULT_LENGTH >= totalItemCount - CommunityDataSource.SEARCH_RESULT_LENGTH
                    && !dataSource.getAdapter().isEmpty()){
                if(searchedHashtag != null) {
                    dataSource.search(null, searchedHashtag, false);
                } else {
                    dataSource.search(null, searchQuery, false);
                }
            }

            // getTop of the first child is its pixel offset from the list top, which is negative
            // when the row is partly scrolled off.
            View firstListItem = resultList.getChildAt(0);
            if (firstListItem != null) {
                firstVisibleViewIndex = firstVisibleItem;
                firstVisibleViewTopPosition = firstListItem.getTop();
            }
        }
    };

    /**
     * The tab host is hidden before the gallery opens, and onResume shows it again.
     */
    private CommunityImageView.OnImageClickListener onImageClickListener = new CommunityImageView.OnImageClickListener() {
        @Override
        public void onClick(List<ZensanexPostPhoto> photoList) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.hideTabHost();
                activity.showGalleryActivity((ArrayList) photoList, 0);
            }
        }
    };

    private FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener = new FeedSocialView.OnSocialButtonClickListener() {

        // The paywall check applies to every social action. A locked challenge then blocks all of
        // them, before the action type is even looked at.
        @Override
        public void onSocialButtonClick(final FeedSocialView socialView, View view, FeedSocialView.Social social) {

            //CHECK FOR FREE & PAYWALL
            if (socialView.getPost().getInfo().isChallenge() || socialView.getPost().getInfo().isFree() || socialView.getPost().getInfo().isBought()) {

                //CHECK FOR CHALLENGE LOCKED
                if (socialView.getPost().getInfo().isChallengeLocked()) {
                    // Each finished branch calls setLock(false) on the social view so it accepts
                    // the next press; the repost branch waits and does this in its callback
                    // instead.
                    socialView.setLock(false);
                    String message = getResources().getString(R.string.message_error_react_to_not_joined_post);
                    String buttonTitle = getResources().getString(R.string.ok);
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, message, getActivity(), buttonTitle);
                }
                else if (social == FeedSocialView.Social.LIKE) { //LIKE
                    socialView.setLock(false);
                    socialView.rate(null, false, true);
                    //SHOW LIKE TUTORIAL
                    TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
                }
                else if (social == FeedSocialView.Social.SHARE) { // SHARE
                    ShareContent shareContent = new ShareContent(socialView.getPost());
                    ShareAlertDialog.show(getActivity(), shareContent);
                    socialView.setLock(false);
                }
                else if (social == FeedSocialView.Social.COMMENT) { // COMMENT
                    showSinglePostPage(socialView.getPost(), FeedDetailFragment.StartMode.COMMENT);
                    socialView.setLock(false);
                }
                else if (social == FeedSocialView.Social.REPOST) { // REPOST
                    // The count is raised at once and the old value kept. For example 7 shows as 8
                    // right away and goes back to 7 if the repost fails.
                    final int oldCount = socialView.getPost().getRepostCounts();
                    socialView.getPost().setRepostCounts(socialView.getPost().getRepostCounts() + 1);
                    // The callback can run after the fragment has left its activity, which is why
                    // the Toast, the view update and the dialog below are guarded by isAdded.
                    socialView.repost(false, new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            socialView.setLock(false);
                            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), R.string.reposted, Toast.LENGTH_LONG).show();
                                }
                                if (socialView instanceof CommunitySocialView) {
                                    if (isAdded()) {
                                        Logger.i(TAG, "socialView");
                                        ((CommunitySocialView) socialView).getPost().setReposted(true);
                                        ((CommunitySocialView) socialView).checkRepost();
                                    }
                                }
                                addNewPost((ZensanexStreamPost) result);
                            } else {
                                // Restores the count saved before the optimistic increment.
                                socialView.getPost().setRepostCounts(oldCount);
                                if (isAdded()) {
                                    showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
                                }
                            }
                        }
                    });
                }
            } else {
                // A post that is not a challenge, not free and not bought gets only the lock
                // message, whichever social button was pressed.
                socialView.setLock(false);
                String message = getResources().getString(R.string.message_error_react_to_lock_post);
                String buttonTitle = getResources().getString(R.string.ok);
                PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, message, getActivity(), buttonTitle);
            }
        }
    };

    /**
     * Links in a post open in an in-app WebFragment; the same listener is also handed to the
     * detail screen in showSinglePostPage.
     */
    private me.zensanex.activity.feed.view.FeedPostTextView.OnLinkClickListener onLinkClickListener = new me.zensanex.activity.feed.view.FeedPostTextView.OnLinkClickListener() {
        @Override
        public void onLinkClick(String definition) {
            pushFragment(WebFragment.newInstance(null, definition));
        }
    };

    /**
     * The double tap only reacts on FeedPostTextView rows; the row's position maps it back to the
     * adapter item.
     */
    private GestureListener gestureListener = new GestureListener() {
        @Override
        public void onDoubleTap(View v, MotionEvent e) {
            if (v instanceof FeedPostTextView) {
                ZensanexStreamPost post = dataSource.getAdapter().getItem(((FeedPostTextView) v).getPosition());
                // Community and app update posts are skipped, as are posts the user has already
                // rated, that is a rate above zero.
                if (!post.getInfo().isCommunityUpdates() && !post.getInfo().isZensanexUpdates() && post.getInfo().getRate() <= 0) {
                    // Because of Java precedence this reads (!free && bought) || free, which is
                    // the same as free or bought; a paid post that has not been bought is ignored.
                    if (!post.getInfo().isFree() && post.getInfo().isBought() || post.getInfo().isFree()) {
                        ((FeedPostTextView) v).getSocialView().rate(null, false, true);
                        TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
                    }
                }
            }
        }

        @Override
        public void onSingleTapConfirmed(View v, MotionEvent e) {
            // A challenge the user has not entered and that is not complete only shows the join
            // message; every other post opens its detail page.
            ZensanexStreamPost post = dataSource.getAdapter().getItem(((FeedPostTextView) v).getPosition());
            if (post.getInfo().isChallenge()
                    && !post.getInfo().getChallenge().isEntered()
                    && !post.getInfo().isChallengeComplete()) {
                String message = getResources().getString(R.string.need_to_join);
                String buttonTitle = getResources().getString(R.string.ok);
                PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, message, getActivity(), buttonTitle);
            } else {
                showSinglePostPage(post, FeedDetailFragment.StartMode.DEFAULT);
            }
        }
    };

    FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick = new FeedPostTextView.OnMoreLikeReactionClick() {
        @Override
        public void onClick(ZensanexStreamPost post) {
            pushFragment(ReactionFragment.newInstance(post, ReactionFragment.PAGE_TYPE.COMMUNITY_LIKE));
        }
    };


    private void showSinglePostPage(ZensanexStreamPost post, FeedDetailFragment.StartMode startMode) {
        // A null post is ignored. Otherwise the detail page gets this fragment's link and image
        // listeners and is pushed through the parent NavigationFragment.
        if (post != null) {
            CommunityDetailFragment fragment = CommunityDetailFragment.newInstance(post, startMode);
            fragment.setOnLinkClickListener(onLinkClickListener);
            fragment.setOnImageClickListener(onImageClickListener);
            ((NavigationFragment) this.getParentFragment()).pushFragment(fragment);
        }
    }

    /**
     * Public so other code can insert a post; the null check covers calls before onCreate has
     * built the data source.
     */
    public void addNewPost(ZensanexStreamPost post) {
        if (dataSource != null) {
            dataSource.addNewPost(post);
        }
    }

    /**
     * Set as the data source's listener in onCreate.
     */
    public CommunityDataSource.OnChangePostsListener onChangePostsListener = new CommunityDataSource.OnChangePostsListener() {
        @Override
        public void onAddPost() {
            if (resultList != null) {
                // Selects the row one after the recorded first visible row at the same pixel
                // offset. For example index 3 at top -40 becomes row 4 at -40, so an item added
                // above does not move the content the user was reading.
                resultList.setSelectionFromTop(firstVisibleViewIndex + 1, firstVisibleViewTopPosition);
            }
        }

        @Override
        public void onDeletePost(int postsCount) {

        }
    };
}
