/*
 * Shows the topics of one community category in a list with sticky headers, plus a search box
 * whose typing is held back briefly before the query goes to the data source. newInstance stores
 * the category in the arguments, and onCreate builds a TopicDataSource for it. initView binds the
 * list to that source's adapter and makes the fragment the listener for clicks, long presses,
 * scrolling and search events. A tap opens the topic's messages and a long press opens an options
 * dialog. onDestroy drops any search still waiting on the Handler and cancels the data source's
 * work.
 */
package me.zensanex.activity.communityold.topic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import me.zensanex.R;
import me.zensanex.activity.community.view.CommunitySearchView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.topic.TopicAdapter;
import me.zensanex.activity.communityold.datasource.topic.TopicDataSource;
import me.zensanex.activity.communityold.dialog.TopicOptionDialog;
import me.zensanex.activity.communityold.message.MessageFragmentFactory;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GeneralTopicFragment extends TopicFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CommunitySearchView.CommunitySearchViewDelegate, AbsListView.OnScrollListener {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = GeneralTopicFragment.class.getSimpleName();

    private StickyListHeadersListView listView;
    private Handler handler;
    // Runs the search once typing has paused
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads the box's text when the runnable fires, not when it was posted, so the query
            // is whatever the user had typed at the end of the pause.
            dataSource.search(searchView.getText().toString(), false, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {

                }
            });
        }
    };

    /**
     * The category goes in the arguments Bundle under "category", which Android keeps when it
     * recreates the fragment. The caller receives it typed as the TopicFragment base.
     */
    public static TopicFragment newInstance(ZensanexCommunityCategory category) {
        TopicFragment fragment = new GeneralTopicFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data source is built here, before initView binds its adapter to the list. The cast
        // turns on header info and requires the CATEGORY source's adapter to be a TopicAdapter.
        dataSource = new TopicDataSource(getActivity(), TopicDataSource.TopicDataSourceType.CATEGORY, category);
        (((TopicAdapter) dataSource.adapter)).showHeaderInfo = true;
        // Created in onCreate, so it posts to the main thread's looper and the search runnable
        // runs on the UI thread.
        handler = new Handler();
    }

    @Override
    protected int inflateLayoutResourceId() {
        return R.layout.community_topic_layout;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = super.initView(inflater, container);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);

        // The search view is built in code rather than found in the layout. Setting this fragment
        // as delegate routes its events to the onSearchView methods below.
        searchView = new CommunitySearchView(parentActivity);
        searchView.setDelegate(this);
        listView.setAdapter((TopicAdapter) dataSource.adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        // Runs whether or not the load failed. The empty-view check and the end of the refresh
        // indicator both happen, and no error alert is shown.
        dataSource.load(new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                showEmptyScreenIfNeed();
                endRefresing();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The pending search is removed before the data source is cancelled, so a delayed search
        // cannot start on a destroyed fragment.
        handler.removeCallbacks(runnable);
        dataSource.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ZensanexCommunityTopic topic = (ZensanexCommunityTopic) listView.getItemAtPosition(position);
        pushFragment(MessageFragmentFactory.create(topic));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TopicOptionDialog dialog = TopicOptionDialog.newInstance((ZensanexCommunityTopic) listView.getItemAtPosition(position));
        dialog.setOnTopicOptionListener(this);
        dialog.show(parentActivity.getSupportFragmentManager(), "option_dialog");
        // Returning true marks the long press as handled, so Android does not also deliver an item
        // click for it.
        return true;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // As soon as the user starts dragging the list, the focused view, such as the search
        // field, loses focus.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
    }

    @Override
    public void onSearchViewDidBeginEditing(CommunitySearchView searchView) {
        searchView.setShowsCancelButton(true);
    }

    @Override
    public void onSearchViewDidEndEditing(CommunitySearchView searchView) {
    }

    @Override
    public void onSearchViewTextDidChange(CommunitySearchView searchView, String text) {
        // Removing the earlier post before posting again resets the 500 ms timer. Typing "c", "a",
        // "t" quickly gives one search for "cat", 500 ms after the last key.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
        // Clearing the box turns search mode off at once, though the runnable was still posted
        // above and will search the empty text after the delay.
        if (text.isEmpty()) dataSource.setSearchModeDisabled(true);
    }

    @Override
    public void onSearchViewCancelButtonClick(CommunitySearchView searchView) {
        searchView.setShowsCancelButton(false);
        searchView.hideKeyboard();
        searchView.setText("");
        dataSource.setSearchModeDisabled(true);
    }

    @Override
    public void onSearchViewSearchButtonClick(CommunitySearchView searchView) {
        searchView.hideKeyboard();
        dataSource.search(searchView.getText().toString(), false, new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                if (error != null) {
                    showAlertDialog(error);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "Topic";
    }
}
