/*
 * Shows a hub's community post feed from a CommunityDataSource, with a search bar over the top of
 * the list and a sliding panel of promoted hashtags. onCreate builds the data source for the
 * "hub_id" argument or the application's current hub, wires its adapter's listeners and registers
 * it for six notification ids, which onDestroy removes. onCreateView builds the views and starts
 * the first load only when the adapter is empty. Scrolling pages in more posts, pauses image
 * loading and moves the search bar with a blank list header. Taps, social buttons and post-menu
 * results push detail, search, reaction, web or post-editing fragments, or update the data source.
 */
package me.zensanex.activity.community;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.adapter.HashTagsAdapter;
import me.zensanex.activity.community.create.CreatePostFragment;
import me.zensanex.activity.community.datasource.CommunityDataSource;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.view.CommunityImageView;
import me.zensanex.activity.community.view.CommunityRepostedTextView;
import me.zensanex.activity.community.view.CommunitySocialView;
import me.zensanex.activity.community.view.CommunityTextView;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.feed.detail.reaction.ReactionFragment;
import me.zensanex.activity.feed.listener.PostMenuListener;
import me.zensanex.activity.feed.search.SearchFragment;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.activity.tutorial.ProgressTutorialDialogFragment;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.activity.views.listview.UglyListView;
import me.zensanex.activity.web.WebFragment;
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
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Passed to the data source with setOnAddNewPostListener in onCreate, so onAddPost and
 * onDeletePost below are its change callbacks.
 */
public class CommunityFragment extends BaseFragment implements me.zensanex.activity.community.datasource.CommunityDataSource.OnChangePostsListener {
  public static final String TAG = CommunityFragment.class.getSimpleName();

  private ImageButton createButton;

  private ProgressBar progressBar;
  private EmptyView emptyView;
  private UglyListView listView, listHashes;

  /**
   * Written on every onScroll from the first attached child and read by onAddPost to put the list
   * back in place after a post is added.
   */
  private int firstVisibleViewIndex;
  private int firstVisibleViewTopPosition;

  private SwipeRefreshLayout refreshLayout;
  private CommunityDataSource dataSource;
  private HashTagsAdapter hashesAdapter;

  private SlidingUpPanelLayout panelLayout;
  /**
   * Blank list header sized to the search bar, so the first post starts below the bar; onScroll
   * moves the bar to follow this header's position.
   */
  private View fakeHeader;

  private SearchViewLayout searchView;
  /**
   * Stays 0 until searchView reports a positive height; calculateHeaderHeight never lowers it back
   * to 0.
   */
  private int fakeHeaderViewHeight;

  /**
   * Null unless the fragment was given a "hub_id" argument; search uses this value as it is, while
   * the data source falls back to the application's hub.
   */
  private String hubId = null;


//----------------------------------------------------------------------------------------------

  public static CommunityFragment newInstance() {
    // No arguments are set, so hubId stays null and the data source uses the application's hub.
    return new CommunityFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments are optional; without them hubId stays null.
    Bundle arguments = getArguments();
    if (arguments != null) {
      hubId = arguments.getString("hub_id");
    }

    dataSource = new CommunityDataSource(getActivity(), hubId != null ? hubId : ApplicationLoader.getInstance().getHubId());
    // Listeners go on the adapter before any list uses it, so every row it builds already has
    // them.
    dataSource.getAdapter().setOnSocialButtonClickListener(onSocialButtonClickListener);
    dataSource.getAdapter().setOnImageClickListener(onImageClickListener);
    dataSource.getAdapter().setOnLinkClickListener(onLinkClickListener);
    dataSource.getAdapter().setOnGestureListener(gestureListener);
    dataSource.getAdapter().setOnMoreLikeReactionClick(onMoreLikeReactionClick);
    dataSource.getAdapter().setOnMenuButtonClickListener(
      new PostMenuListener(this, deleteCallback, unrepostCallback, editCommunityPostCallback));
    dataSource.getAdapter().setOnRepliedClickListener(onRepliedClickListener);
    dataSource.getAdapter().setOtherRepostsClickListener(othersRepostsClickListener);
    dataSource.setOnAddNewPostListener(this);
    // These six ids stay registered until onDestroy, not onDestroyView, so the data source keeps
    // getting them while the view is torn down and rebuilt.
    NotificationCenter.defaultCenter.addObserver(3, dataSource);
    NotificationCenter.defaultCenter.addObserver(6, dataSource);
    NotificationCenter.defaultCenter.addObserver(4, dataSource);
    NotificationCenter.defaultCenter.addObserver(5, dataSource);
    NotificationCenter.defaultCenter.addObserver(16, dataSource);
    NotificationCenter.defaultCenter.addObserver(17, dataSource);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    fragmentView = inflater.inflate(R.layout.communitynew_layout, container, false);

    refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.feedRefreshLayout);
    panelLayout = (SlidingUpPanelLayout) fragmentView.findViewById(R.id.panelLayout);
    panelLayout.setPanelSlideListener(panelListener);
    refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                                          android.R.color.holo_blue_light, android.R.color.holo_orange_light);
    // The refresh spinner travels from 60 dp, the search bar's minimum height set below, to 80 dp.
    refreshLayout.setProgressViewOffset(false, Utils.convertDpToPixel(60), Utils.convertDpToPixel(80));
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Offline, the spinner is stopped at once, because no load callback would ever clear it.
        if (Utils.isConnected(getActivity())) {
          dataSource.load(new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType message) {
              refreshLayout.setRefreshing(false);
              // Unlike the first load, the response type isn't checked here; a positive count
              // hides the empty view, but a zero count never shows it.
              if (data instanceof Integer) {
                if (((Integer) data) > 0) {
                  emptyView.setVisibility(View.GONE);
                }
                // changeDivider is empty in this class; it is protected, so an override gets the
                // loaded count.
                changeDivider((Integer) data);
              }
            }
          }, true);
        } else {
          refreshLayout.setRefreshing(false);
          showNoInternetConnectionWindow();
        }
      }
    });

    emptyView = (EmptyView) findViewById(R.id.emptyView);
    searchView = (SearchViewLayout) fragmentView.findViewById(R.id.searchBar);
    searchView.setMinimumHeight(Utils.convertDpToPixel(60));
    searchView.setBackgroundColor(Color.argb(255, 201, 201, 206));
    searchView.setSearchHint(getString(R.string.search_with_text_or_hastag));
    // Typing doesn't search; the bar only reports onSearch, onOpen and the hash button through the
    // listeners set below.
    searchView.disableEditTextListener();
    searchView.setOnHashClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The hash button toggles the hashtag panel; the empty view is hidden while the panel is
        // open so they don't overlap.
        if (!panelLayout.isPanelExpanded()) {
          emptyView.setVisibility(View.GONE);
          panelLayout.expandPanel();
        } else {
          // Closing the panel brings back the empty view only when the feed has no posts.
          if (dataSource.getAdapter().getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
          }
          panelLayout.hidePanel();
        }
      }
    });
    // The first global layout is the earliest point where searchView has a real height and
    // on-screen position, which the header size and the tutorial overlays need.
    searchView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            calculateHeaderHeight();
            showCommunityTutorial();
            // The listener removes itself after one call so header sizing and the tutorial don't
            // repeat on later layouts; removeOnGlobalLayoutListener exists only from Jelly Bean,
            // so older devices use the older name.
            if (AppUtil.hasJellyBean()) {
              searchView.getViewTreeObserver()
                  .removeOnGlobalLayoutListener(this);
            } else {
              searchView.getViewTreeObserver()
                  .removeGlobalOnLayoutListener(this);
            }
          }
        });
    searchView.setOnSearchViewListener(new SearchViewLayout.SearchViewListener() {
      @Override
      public void onSearch(String query) {
        if (panelLayout != null && panelLayout.isPanelExpanded()) {
          panelLayout.hidePanel();
        }
        // The hashtag panel is closed first so it isn't left open over the search results.
        SearchFragment fragment = SearchFragment.newInstance(null, query, hubId);
        pushFragment(fragment);
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onTextChange(String text) {
      }

      @Override
      public void onOpen() {
        if (panelLayout != null && panelLayout.isPanelExpanded()) {
          panelLayout.hidePanel();
        }
      }
    });

    // Same color as the search bar, so the space above the first post looks like part of the bar.
    fakeHeader = new View(getActivity());
    fakeHeader.setBackgroundColor(Color.argb(255, 201, 201, 206));

    listView = (UglyListView) fragmentView.findViewById(R.id.listPostView);
    listView.setBackgroundColor(getResources().getColor(R.color.feed_background));
    // The header is added before setAdapter, which older ListView versions require; it also shifts
    // list positions by one against adapter positions.
    listView.addHeaderView(fakeHeader);

    listView.setAdapter(dataSource.getAdapter());
    listView.setOnScrollListener(feedScrollListener);

    listHashes = (UglyListView) fragmentView.findViewById(R.id.hashList);
    // Created only once per fragment, so a rebuilt view reuses the hashtags already fetched.
    if (hashesAdapter == null) {
      hashesAdapter = new HashTagsAdapter(getActivity());
    }

    View hashesHeader = View.inflate(getActivity(), R.layout.list_hashtags_header, null);
    TextView headerText = (TextView) hashesHeader.findViewById(R.id.text);
    headerText.setTypeface(Fonts.helveticaNeueLight);
    hashesHeader.setClickable(false);
    // Added as not selectable, so tapping the header doesn't reach the item click listener.
    listHashes.addHeaderView(hashesHeader, null, false);
    listHashes.setAdapter(hashesAdapter);
    listHashes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listHashes.getAdapter() returns the header-wrapping adapter, so the list position maps
        // to the right tag; the search uses the application's hub id, not hubId.
        pushFragment(
          SearchFragment.newInstance(((String) listHashes.getAdapter()
                                         .getItem(position)), null, ApplicationLoader.getInstance()
                                         .getHubId()));
      }
    });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.getIndeterminateDrawable()
        .setColorFilter(Colors.getColorFilter());

    // prepareActionBar assigns createButton, which the tutorial started from the layout listener
    // reads.
    prepareActionBar(inflater);

    // The data source lives as long as the fragment, so a view rebuilt from the back stack keeps
    // its posts and skips this load; the isLoading check avoids a second concurrent load.
    if (dataSource.getAdapter()
            .getCount() == 0 && !dataSource.isLoading()) {
      progressBar.setVisibility(View.VISIBLE);
      dataSource.load(new IThreadCallback() {
        @Override
        public void onFinish(Object data, ZensanexResponseType message) {
          progressBar.setVisibility(View.GONE);
          // The empty view is shown only for a successful load of zero posts; a failed load leaves
          // it as it was.
          if (message == ZensanexResponseType.SUCCESS && data instanceof Integer) {
            if (((Integer) data) == 0) {
              emptyView.setVisibility(View.VISIBLE);
            }
            changeDivider((Integer) data);
          }
        }
      }, false);
    }

    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((HomeActivity) getActivity()).showTabHost();

    if (getActivity() != null) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    // Registered here and removed in onPause, so user-click notifications are handled only while
    // the fragment is resumed.
    NotificationCenter.defaultCenter.addObserver(2, userClickObserver);

    // Opens a post named by the activity's intent, only when both extras are present.
    if (getActivity().getIntent()
        .hasExtra("isCommunityTarget") && getActivity().getIntent()
        .hasExtra("targetPost")) {
      // This local hubId hides the field; the post is looked up in the application's current hub.
      String hubId = ApplicationLoader.getInstance()
          .getHubId();
      String postId = getActivity().getIntent()
          .getStringExtra("targetPost");
      // Both extras are removed before the request, so the next onResume doesn't open the same
      // post again.
      getActivity().getIntent()
          .removeExtra("isCommunityTarget");
      getActivity().getIntent()
          .removeExtra("targetPost");
      ZensanexThreadStream.getServerCommunityTopic(hubId, postId, new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
          if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
            showSinglePostPage((ZensanexStreamPost) result, FeedDetailFragment.StartMode.DEFAULT);
          } else {
            showSimpleAlertDialog(((ZensanexErrors) result));
          }
          // hideProgressDialog runs on success and on failure alike.
          hideProgressDialog();
        }
      });
    }

    // Keeps the empty view hidden if the hashtag panel is still open when the fragment resumes.
    if (panelLayout.isPanelExpanded()) {
      emptyView.setVisibility(View.GONE);
    }
  }

  private void showCommunityTutorial() {
    // The welcome tutorial runs only after "did_show_ff" is set and while "tutorial_switcher"
    // (default true) is on.
    if (PreferenceManager.loadBooleanPreference("did_show_ff", false)) {
      boolean isShow = PreferenceManager.loadBooleanPreference("tutorial_switcher", true);
      // The non-short-circuit & means hasActionTutorial is called even when the switcher is off.
      if (!ZensanexThreadManager.hasActionTutorial(TutorialAction.CommunityWelcome.getAction(), null, true)
          & isShow) {
        // The overlay cut-outs come from the on-screen rectangles of searchView and createButton,
        // so this must run after layout, which is why it is called from the layout listener.
        TutorialManager.getInstance()
            .show(TutorialAction.CommunityWelcome.getAction(), TutorialDialogFragment.COMMUNITY_CODE,
                  ScreenUtils.getRectangleForegroundImage(getActivity(), searchView, true), null,
                  ScreenUtils.getRectangleForegroundImage(getActivity(), createButton, false), searchView.getHeight(), null, getActivity(), new TutorialDialogFragment.OnCloseListener() {
                @Override
                public void onClose() {
                  ((HomeActivity) parentActivity).setCanShowAWN(true);
                  ((HomeActivity) parentActivity).restoreHiddenAWN();
                }
              });
        // While the tutorial is open, in-app notifications are hidden and blocked with
        // setCanShowAWN(false); the onClose listener above sets them back and restores any hidden
        // one.
        if (((HomeActivity) parentActivity).isInAppNotificationShown()) {
          ((HomeActivity) parentActivity).tempHideAWN();
        }
        ((HomeActivity) parentActivity).setCanShowAWN(false);
      }
    }

    // Promoted hashtags are fetched whether or not the tutorial was shown.
    ZensanexThreadManager.getPromotedHashTags(ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
      @Override
      public void onFinish(Object data, ZensanexResponseType message) {
        if (message == ZensanexResponseType.SUCCESS && data instanceof List) {
          hashesAdapter.setListHashes((List) data);
          // The search bar's hash button appears only when at least one tag came back.
          boolean hasHashes = hashesAdapter.getCount() != 0;
          searchView.setShowHashButton(hasHashes);
          // When the open tutorial is a progress tutorial, it is told whether hashtags exist, and
          // on each next frame it gets the hash button's rectangle, which is known only after this
          // fetch.
          if (TutorialManager.getInstance().getCurrentDialog() instanceof ProgressTutorialDialogFragment) {
            final ProgressTutorialDialogFragment currentDialog =
              (ProgressTutorialDialogFragment) TutorialManager.getInstance()
                .getCurrentDialog();
            currentDialog.setHashTagsAvailable(hasHashes);
            currentDialog.setOnNextClickListener(new ProgressTutorialDialogFragment.OnNextClickListener() {
              @Override
              public void onNextClick(int frameOrder) {
                currentDialog.setNewOverlayForFrame(ScreenUtils.getRectangleForegroundImage(getActivity(), searchView.getHashButton(),
                                                                                            true), frameOrder);
              }
            });
          }
        }
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    // Balances the addObserver in onResume.
    NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
    stopAllPlayers();
    if (getActivity() != null) {
      // setSoftInputMode replaces the whole mode, so the second call wins: the window ends with
      // ADJUST_RESIZE and an unspecified state, undoing onResume's ADJUST_PAN.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }

  /**
   * Only the first two attached children are checked, and only those that are FeedPostTextView get
   * stop().
   */
  private void stopAllPlayers() {
    final View first = listView.getChildAt(0);
    final View last = listView.getChildAt(1);
    if (first != null && first instanceof FeedPostTextView) {
      ((FeedPostTextView) first).stop();
    }
    if (last != null && last instanceof FeedPostTextView) {
      ((FeedPostTextView) last).stop();
    }
  }

  /**
   * Runs only when the activity has an action bar; otherwise createButton is never assigned.
   */
  protected void prepareActionBar(LayoutInflater inflater) {
    final ActionBar actionBar = parentActivity.getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setBackgroundDrawable(null);

      View actionBarView = inflater.inflate(R.layout.community_new_action_bar, null);
      // Both branches set the same diagonal gradient of the theme's two colors at alpha 229;
      // setBackground exists only from Jelly Bean, so older devices use setBackgroundDrawable.
      if (!AppUtil.hasJellyBean()) {
        actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                                                       Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
                                                                       0));
      } else {
        actionBarView.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                                               Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
                                                               0));
      }
      TextView communityTitle = (TextView) actionBarView.findViewById(R.id.community_actionbar_text);

      // The title keeps its layout text when the application has no hub yet.
      if (ApplicationLoader.getInstance()
              .getHub() != null) {
        communityTitle.setText(ApplicationLoader.getInstance()
                                   .getHub()
                                   .getCommunityTitle());
      }
      communityTitle.setTypeface(Fonts.helveticaNeueLight);

      ImageView exploreButton = (ImageView) actionBarView.findViewById(R.id.explore_fragment);
      exploreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utils.hideKeyboard(getActivity());
          pushFragment(ExploreTabFragment.newInstance());
        }
      });
      ZensanexUserProfile userProfile = ProfileController.sharedInstance()
          .getProfile();
      createButton = (ImageButton) actionBarView.findViewById(R.id.community_add_post);

      // Users with the CELEBRITY role get an INVISIBLE button, which still keeps its space in the
      // bar and its click listener.
      if (userProfile != null && userProfile.getRoles()
          .contains(UserRole.ERoleType.CELEBRITY)) {
        createButton.setVisibility(View.INVISIBLE);
      }
      createButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pushFragment(CreatePostFragment.newInstance());
        }
      });

      actionBar.setCustomView(actionBarView);
    }
  }

  /**
   * A zero height, as before measuring, keeps the last known height. For example, a bar at its 60
   * dp minimum on a density-2 screen gives a 120 px header.
   */
  private void calculateHeaderHeight() {
    if (searchView.getHeight() > 0) {
      fakeHeaderViewHeight = searchView.getHeight();
    }
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                   fakeHeaderViewHeight);
    fakeHeader.setLayoutParams(params);
  }

  /**
   * A null post is ignored. The detail page gets this fragment's link and image listeners, so they
   * behave as in the feed, and it is pushed through the parent NavigationFragment.
   */
  private void showSinglePostPage(final ZensanexStreamPost post, FeedDetailFragment.StartMode startMode) {
    if (post != null) {
      CommunityDetailFragment fragment = CommunityDetailFragment.newInstance(post, startMode);
      fragment.setOnLinkClickListener(onLinkClickListener);
      fragment.setOnImageClickListener(onImageClickListener);
      ((NavigationFragment) getParentFragment()).pushFragment(fragment);
    }
  }

//----------------------------------------------------------------------------------------------
// Listeners
//----------------------------------------------------------------------------------------------

  protected void changeDivider(int itemsCount) {
  }

  /**
   * Image loading is paused while the list is dragged or flung and resumed once it is idle, so
   * scrolling isn't slowed by image decoding.
   */
  private AbsListView.OnScrollListener feedScrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      switch (scrollState) {
        case SCROLL_STATE_IDLE:
          ApplicationLoader.getInstance()
                  .getImageLoader()
                  .resume();
          break;
        case SCROLL_STATE_TOUCH_SCROLL:
          ApplicationLoader.getInstance()
                  .getImageLoader()
                  .pause();
          break;
        case SCROLL_STATE_FLING:
          ApplicationLoader.getInstance()
                  .getImageLoader()
                  .pause();
          break;
      }
    }

    // STREAM_LENGTH cancels on both sides, so paging runs whenever the last list position, header
    // included, is on screen. For example, with 1 header and 10 posts (total 11), first 7 with 4
    // visible gives 11 >= 11. The isEmpty check leaves the first load to onCreateView.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
      // Load more posts once the end of the list is reached
      if (firstVisibleItem + visibleItemCount - CommunityDataSource.STREAM_LENGTH >= totalItemCount - CommunityDataSource.STREAM_LENGTH
          && !dataSource.getAdapter()
          .isEmpty()) {
        dataSource.load(null, false);
      }

      // Saves the first visible position and its top offset in pixels for onAddPost.
      final View firstChild = listView.getChildAt(0);
      if (firstChild != null) {
        firstVisibleViewIndex = firstVisibleItem;
        firstVisibleViewTopPosition = firstChild.getTop();
      }

      // Check if header(root) view exist
      if (fakeHeader != null && listView.getChildCount() > 0) {
        // Check if header(root) view is visible
        if (firstVisibleItem == 0) {
          // The search bar's Y is set to the header's Y, so it scrolls away with it. For example,
          // a header scrolled up 40 px has getY -40, and the bar moves up 40 px. Once the header
          // leaves the screen, the bar is hidden.
          searchView.setVisibility(View.VISIBLE);
          View firstVisibleItemView = view.getChildAt(firstVisibleItem);
          if (firstVisibleItemView != null) {
            int offset = (int) view.getChildAt(firstVisibleItem)
                .getY();
            searchView.setY(offset);
          }
        } else {
          searchView.setVisibility(View.GONE);
        }
      }
    }
  };


  private CommunityImageView.OnImageClickListener onImageClickListener = new CommunityImageView.OnImageClickListener() {
    @Override
    public void onClick(List<ZensanexPostPhoto> heroImages) {
      // getActivity can be null after the fragment is detached; then the click does nothing.
      HomeActivity activity = (HomeActivity) getActivity();
      if (activity != null) {
        activity.hideTabHost();
        // The gallery always opens at the first image.
        activity.showGalleryActivity((ArrayList) heroImages, 0);
      }
    }
  };

  private FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener = new FeedSocialView.OnSocialButtonClickListener() {
    @Override
    public void onSocialButtonClick(final FeedSocialView socialView, View clickedView, FeedSocialView.Social social) {
      // Every branch calls setLock(false) on the social view. Challenge-locked posts show only an
      // error popup and take no reaction.
      if (socialView.getPost().getInfo().isChallengeLocked()) {
        socialView.setLock(false);
        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getResources().getString(R.string.message_error_react_to_not_joined_post),
                                     getActivity(), getResources().getString(R.string.ok));
      } else {
        if (social == FeedSocialView.Social.LIKE) {
          socialView.setLock(false);
          // After a like, the coin-reaction tutorial is offered through TutorialManager.
          socialView.rate(null, false, true);
          TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
        } else if (social == FeedSocialView.Social.SHARE) {
          if (Utils.isConnected(getActivity())) {
            ShareAlertDialog.show(getActivity(), new ShareContent(socialView.getPost()));
            socialView.setLock(false);
          } else {
            socialView.setLock(false);
            showNoInternetConnectionWindow();
          }
        } else if (social == FeedSocialView.Social.COMMENT) {
          showSinglePostPage(socialView.getPost(), FeedDetailFragment.StartMode.COMMENT);
          socialView.setLock(false);
        } else if (social == FeedSocialView.Social.REPOST) {
          if (Utils.isConnected(getActivity())) {
            // The repost count is raised before the request so the view shows it at once. For
            // example, 4 becomes 5, and a failed response puts back 4.
            final int oldRepostCount = socialView.getPost().getRepostCounts();
            socialView.getPost().setRepostCounts(socialView.getPost().getRepostCounts() + 1);
            socialView.repost(false, new IThreadCallback() {
              @Override
              public void onFinish(Object result, ZensanexResponseType zensanexResponseType) {
                socialView.setLock(false);
                if (zensanexResponseType == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                  if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.reposted, Toast.LENGTH_LONG).show();
                  }
                  // isAdded guards against a response that arrives after the fragment is detached.
                  if (socialView instanceof CommunitySocialView && isAdded()) {
                    Logger.i(TAG, "socialView");
                    ((CommunitySocialView) socialView).getPost().setReposted(true);
                    ((CommunitySocialView) socialView).checkRepost();
                  }
                  // On success the original feed entry is removed and the post returned by the
                  // server is added in its place.
                  dataSource.deletePost(socialView.getPost().getInfo());
                  dataSource.addNewPost((ZensanexStreamPost) result);
                } else {
                  socialView.getPost().setRepostCounts(oldRepostCount);
                  // getString needs an attached fragment, so the error dialog is shown only when
                  // isAdded.
                  if (isAdded()) {
                    showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
                  }
                }
              }
            });
          } else {
            socialView.setLock(false);
            showNoInternetConnectionPopup();
          }
        }
      }
    }
  };

  private FeedPostTextView.OnLinkClickListener onLinkClickListener = new FeedPostTextView.OnLinkClickListener() {
    @Override
    public void onLinkClick(String url) {
      // Every link tapped in a post opens in the app's WebFragment.
      WebFragment webFragment = WebFragment.newInstance(null, url);
      pushFragment(webFragment);
    }
  };

  private GestureListener gestureListener = new GestureListener() {
    @Override
    public void onSingleTapConfirmed(View view, MotionEvent e) {
      // The tapped view is cast to FeedPostTextView without a check, and its position is used as
      // the adapter index.
      ZensanexStreamPost post = dataSource.getAdapter()
          .getItem(((FeedPostTextView) view).getPosition());
      // A challenge the user hasn't entered and that isn't complete shows a join prompt instead of
      // the detail page.
      if (post.getInfo().isChallenge() && !post.getInfo().getChallenge().isEntered() && !post.getInfo().isChallengeComplete()) {
        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getResources().getString(R.string.need_to_join),
                                     getActivity(), getResources().getString(R.string.ok));
      } else {
        showSinglePostPage(post, FeedDetailFragment.StartMode.DEFAULT);
      }
    }

    @Override
    public void onDoubleTap(View view, MotionEvent e) {
      if (view instanceof FeedPostTextView) {
        ZensanexStreamPost post = dataSource.getAdapter()
            .getItem(((FeedPostTextView) view).getPosition());
        // A double tap rates only ordinary posts (not community or zensanex updates) with a rate
        // of 0 or less; (!free && bought) || free reduces to free or bought.
        if (!post.getInfo().isCommunityUpdates() && !post.getInfo().isZensanexUpdates() && post.getInfo().getRate() <= 0 && ((!post.getInfo()
            .isFree() && post.getInfo().isBought()) || post.getInfo().isFree())) {
          ((FeedPostTextView) view).getSocialView()
              .rate(null, false, true);
          TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
        }
      }
    }
  };

  FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick = new FeedPostTextView.OnMoreLikeReactionClick() {
    @Override
    public void onClick(ZensanexStreamPost post) {
      // Opens the list of like reactions for the post.
      pushFragment(ReactionFragment.newInstance(post, ReactionFragment.PAGE_TYPE.COMMUNITY_LIKE));
    }
  };

  protected CommunityTextView.OnRepliedClickListener onRepliedClickListener = new CommunityTextView.OnRepliedClickListener() {

    @Override
    public void onClick(ZensanexStreamPost post) {
      // Opens the detail page at the celebrity's reply comment, only when both the reply and its
      // comment id exist.
      if(post.getCelebrityReplied() != null && post.getCelebrityReplied().getRepliedCommentId() != null) {
        pushFragment(CommunityDetailFragment.newInstance(post, post.getCelebrityReplied().getRepliedCommentId()));
      }
    }
  };

  /**
   * This and the next two callbacks are handed to PostMenuListener in onCreate and get the results
   * of the post-menu actions.
   */
  IThreadCallback deleteCallback = new IThreadCallback() {
    @Override
    public void onFinish(Object data, ZensanexResponseType message) {
      // A failed delete leaves the list unchanged. ZensanexErrors are shown as they are, and anything
      // else shows a generic message.
      if (message == ZensanexResponseType.SUCCESS && data instanceof ZensanexStreamPost) {
        dataSource.deletePost(((ZensanexStreamPost) data).getInfo());
      } else if (data instanceof ZensanexErrors) {
        showAlertDialog(((ZensanexErrors) data));
      } else {
        showAlertDialog(getString(R.string.oops_something_went_wrong));
      }
    }
  };

  IThreadCallback unrepostCallback = new IThreadCallback() {
    @Override
    public void onFinish(Object data, ZensanexResponseType message) {
      if (message == ZensanexResponseType.SUCCESS && data instanceof ZensanexStreamPost) {
        ZensanexStreamPost post = (ZensanexStreamPost) data;
        // undoRepost gets the returned post's id and the post itself.
        dataSource.undoRepost(post.getInfo()
                .getId(), post);
      } else if (data instanceof ZensanexErrors) {
        showAlertDialog((ZensanexErrors) data);
      } else {
        showAlertDialog(getString(R.string.oops_something_went_wrong));
      }
    }
  };

  IThreadCallback editCommunityPostCallback = new IThreadCallback() {
    @Override
    public void onFinish(Object data, ZensanexResponseType message) {
      // Opens the post editor filled with the returned post; a failed fetch is dropped with no
      // message.
      if (message == ZensanexResponseType.SUCCESS && data instanceof ZensanexStreamPost) {
        pushFragment(CreatePostFragment.newInstance((ZensanexStreamPost) data));
      }
    }
  };

  SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {

    @Override
    public void onPanelSlide(View view, float v) {
      Logger.d(TAG, "onPanelSlide");
    }

    // Of the panel callbacks, only collapsing changes the UI: it shows the empty view when the
    // feed has no posts, and the rest only log.
    @Override
    public void onPanelCollapsed(View view) {
      Logger.d(TAG, "onPanelCollapsed");
      if (dataSource.getAdapter()
              .getCount() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPanelExpanded(View view) {
      Logger.d(TAG, "onPanelExpanded");
    }

    @Override
    public void onPanelAnchored(View view) {
      Logger.d(TAG, "onPanelAnchored");
    }

    @Override
    public void onPanelHidden(View view) {
      Logger.d(TAG, "onPanelHidden");
    }
  };

  private CommunityRepostedTextView.OnOtherRepostsClickListener othersRepostsClickListener = new CommunityRepostedTextView.OnOtherRepostsClickListener() {
    @Override
    public void onClick(ZensanexStreamPost post) {
      // Opens the list of users who reposted the post.
      pushFragment(ReactionFragment.newInstance(post, ReactionFragment.PAGE_TYPE.COMMUNITY_REPOST));
    }
  };

  @Override
  public void onDestroy() {
    // Removes the six registrations made in onCreate, before the superclass tears the fragment
    // down.
    NotificationCenter.defaultCenter.removeObserver(3, dataSource);
    NotificationCenter.defaultCenter.removeObserver(6, dataSource);
    NotificationCenter.defaultCenter.removeObserver(4, dataSource);
    NotificationCenter.defaultCenter.removeObserver(5, dataSource);
    NotificationCenter.defaultCenter.removeObserver(16, dataSource);
    NotificationCenter.defaultCenter.removeObserver(17, dataSource);
    super.onDestroy();
  }

  @Override
  public void onAddPost() {
    if (listView != null) {
      // Moves the selection one row below the saved one at the same top offset, which keeps the
      // old first row in place when a row is added above it. For example, a saved index of 3 at
      // -20 px becomes index 4 at -20 px.
      listView.setSelectionFromTop(firstVisibleViewIndex + 1, firstVisibleViewTopPosition);
      // listView.getCount includes the header row, so this is one more than the number of posts.
      changeDivider(listView.getCount());
    }
  }

  @Override
  public void onDeletePost(int postCount) {
    if (listView != null) {
      // Unlike onAddPost, this passes the count given by the data source, with no header.
      changeDivider(postCount);
    }
  }

  @Override
  protected boolean isCommunityPage() {
    return true;
  }

}
