/*
 * Shows one list of challenge posts, either the MINE list or another type, and marks the posts on
 * screen as read. Each resume and each swipe-to-refresh fetches the list through the thread
 * manager, then rebuilds the adapter and toggles the empty view. When scrolling comes to rest, or
 * when a READ_CHALLENGES notification arrives while the fragment is resumed, unread visible posts
 * are sent to the server. On success they are flagged read locally, the unread count is stored in
 * TabController and NOTIFY_DATA_SET_CHANGED is posted so the tab badge can refresh.
 */
package me.zensanex.activity.challenges;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.api.challenge.ZensanexChallenges;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ChallengesListFragment extends BaseFragment implements AdapterView.OnItemClickListener, NotificationCenter.Observer {

    public static final String TAG = ChallengesListFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private EmptyView emptyView;
    private ZensanexChallenges challenges;
    private ListView listView;
    private ChallengesListAdapter adapter;
    /**
     * Selected list, compared with ChallengesFragment.MINE and ChallengesFragment.MORE; read from
     * the arguments in onCreate and handed to the adapter.
     */
    private int type;
    /**
     * Notification id observed only between onResume and onPause; receiving it runs the same read
     * pass as an idle scroll.
     */
    public static final int READ_CHALLENGES = 11;

    /**
     * Keeps the type in the arguments bundle rather than only in a field, so onCreate can read it
     * back when the system recreates the fragment.
     */
    public static ChallengesListFragment newInstance(int type) {
        ChallengesListFragment fragment = new ChallengesListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, type keeps its default of 0.
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.challenges_main_layout, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        emptyView = (EmptyView) view.findViewById(R.id.emptyView);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Logger.e(TAG, "onScrollStateChanged");
                switch (scrollState) {
                    // Reading runs only once the list is at rest, so rows flung past during a
                    // scroll are not marked read.
                    case SCROLL_STATE_IDLE:
                        readChallenges();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown only for the resume load; load hides it again when the request
        // finishes, whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        load();
        // Registered here and removed in onPause, so read requests from notifications only arrive
        // while the fragment is in the foreground.
        NotificationCenter.defaultCenter.addObserver(READ_CHALLENGES, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.defaultCenter.removeObserver(READ_CHALLENGES, this);
    }

    /**
     * Fetches the list for the current hub; the last argument is true only for the MINE type. Both
     * outcomes clear the spinner and the refresh indicator. On success the adapter is rebuilt from
     * the new data, and for MORE a non-empty unread id set updates the badge; on failure the
     * result is cast to an error object and shown in a dialog.
     */
    private void load() {
        ZensanexThreadManager.getChallengeList(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                progressBar.setVisibility(View.INVISIBLE);
                refreshLayout.setRefreshing(false);
                if (message == ZensanexResponseType.SUCCESS) {
                    challenges = (ZensanexChallenges) result;
                    checkEmptyScreen();
                    adapter = new ChallengesListAdapter(type, challenges);
                    listView.setAdapter(adapter);
                    if (type == ChallengesFragment.MORE && !challenges.getUnreadedPostIds().isEmpty()) {
                        updateNewNotification();
                    }
                } else {
                    showAlertDialog((ZensanexErrors) result);
                }
            }
        }, ApplicationLoader.getInstance().getHubId(), type == ChallengesFragment.MINE);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items are cast to stream posts, so the adapter must supply
        // ZensanexStreamPost objects.
        ZensanexStreamPost post = (ZensanexStreamPost) listView.getItemAtPosition(position);
        redirectToSinglePage(post);
    }

    /**
     * Marks the post read only in memory, with no server request, and attaches the current hub to
     * its info before pushing the detail screen.
     */
    private void redirectToSinglePage(ZensanexStreamPost post) {
        refreshLayout.setRefreshing(false);
        if (!post.getInfo().getChallenge().isRead()) {
            post.getInfo().getChallenge().setRead(true);
        }
        post.getInfo().setZensanexHub(ApplicationLoader.getInstance().getHub());
        pushDummyFragment(FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT));
    }

    /**
     * Skipped when the fragment is not attached, since getResources needs an attached fragment;
     * the empty text differs for MINE and every other type.
     */
    private void checkEmptyScreen() {
        if (isAdded()) {
            if (challenges.getPostList().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(type == ChallengesFragment.MINE ? getResources().getString(R.string.challenge_empty_mine) : getResources().getString(R.string.challenge_empty_more));
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the size of the list's unread id set as the badge count, then posts
     * NOTIFY_DATA_SET_CHANGED with no arguments.
     */
    private void updateNewNotification() {
        TabController.setCountOfNewChallenges(challenges.getUnreadedPostIds().size());
        NotificationCenter.defaultCenter.postNotification(ChallengesFragment.NOTIFY_DATA_SET_CHANGED, null);
    }

    /**
     * Collects unread posts from the first to the last visible position, inclusive, and sends all
     * their ids in one request. List positions index the post list directly. Local read flags
     * change only after a successful response, so after a failed request the same posts are
     * collected again on the next pass.
     */
    private void readChallenges() {
        final List<String> unreadedPostIds = new ArrayList<String>();
        final List<ZensanexStreamPost> unreadedPosts = new ArrayList<ZensanexStreamPost>();
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            if (!challenges.getPostList().get(i).getInfo().getChallenge().isRead()) {
                unreadedPostIds.add(challenges.getPostList().get(i).getInfo().getId());
                unreadedPosts.add(challenges.getPostList().get(i));
            }
        }
        // No request is made when every visible post is already read.
        if (!unreadedPostIds.isEmpty()) {
            ZensanexThreadManager.readChallenge(ApplicationLoader.getInstance().getHubId(), unreadedPostIds, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS) {
                        for (ZensanexStreamPost post : unreadedPosts) {
                            post.getInfo().getChallenge().setRead(true);
                        }
                        updateNewNotification();
                    }
                }
            });
        }
    }

    @Override
    public void didReceiveNotification(int id, Bundle args) {
        switch (id) {
            case READ_CHALLENGES :
                readChallenges();
                break;
        }
    }
}
