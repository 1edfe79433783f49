/*
 * Shows a category's topics as a two-column grid of photo tiles with sticky headers, under a
 * custom action bar. onCreate builds a TopicDataSource for the category, and initView binds its
 * adapter to the grid. A tap opens the topic's photo messages and a long press opens an options
 * dialog. prepareActionBar swaps in a view with a gradient, the category title, a back button and
 * a create-topic button. After a successful refresh, and in onLoadFinished, a header view gets the
 * category's topic count and the data source's sticky count. The header is created in initView, so
 * both of those paths need initView to have run first.
 */
package me.zensanex.activity.communityold.topic.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.topic.TopicDataSource;
import me.zensanex.activity.communityold.dialog.TopicOptionDialog;
import me.zensanex.activity.communityold.message.fragment.PhotoMessageFragment;
import me.zensanex.activity.communityold.topic.create.CreateTopicFragmentFactory;
import me.zensanex.activity.communityold.topic.view.PhotoTopicHeader;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class PhotoTopicFragment extends TopicFragment {

    public static final String TAG = PhotoTopicFragment.class.getSimpleName();

    private StickyGridHeadersGridView gridView;
    private PhotoTopicHeader header;

    public static TopicFragment newInstance(ZensanexCommunityCategory category) {
        TopicFragment fragment = new PhotoTopicFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data source must exist before initView, which hands its adapter straight to the grid
        // without a cast.
        dataSource = new TopicDataSource(parentActivity, TopicDataSource.TopicDataSourceType.CATEGORY, category, true);
    }

    @Override
    protected int inflateLayoutResourceId() {
        return R.layout.community_photo_topic_layout;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = super.initView(inflater, container);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridView);
        header = new PhotoTopicHeader(getActivity());

        gridView.setAreHeadersSticky(true);
        gridView.setAdapter(dataSource.adapter);
        gridView.setOnScrollListener(listViewScrollListener);
        // Each of the two columns is half the screen width by integer division. A 1080-pixel
        // screen gives 540, and so does a 1081-pixel one. Spacing of 3 from ScreenUtils.getDP is
        // set both ways.
        gridView.setNumColumns(2);
        gridView.setColumnWidth(ScreenUtils.getScreenWidth() / 2);
        gridView.setVerticalSpacing(ScreenUtils.getDP(getActivity(), 3));
        gridView.setHorizontalSpacing(ScreenUtils.getDP(getActivity(), 3));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Takes the topic straight from the adapter's backing list at the position the
                // grid reports. Long press below does the same.
                ZensanexCommunityTopic topic = dataSource.adapter.getList().get(position);
                pushDummyFragment(PhotoMessageFragment.newInstance(topic));
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ZensanexCommunityTopic topic = dataSource.adapter.getList().get(position);

                TopicOptionDialog dialog = TopicOptionDialog.newInstance(topic);
                dialog.setOnTopicOptionListener(PhotoTopicFragment.this);
                // The position is part of the tag, so a dialog for item 4 is tagged
                // "photo_topic_dialog_4". This uses getFragmentManager rather than the activity's
                // support manager.
                dialog.show(getFragmentManager(), "photo_topic_dialog_" + position);
                return true;
            }
        });

        return view;
    }

    @Override
    protected void prepareActionBar(LayoutInflater inflater) {
        FragmentActivity activity = getActivity();
        // Asks the activity to rebuild its options menu for this screen before the bar is
        // replaced.
        activity.invalidateOptionsMenu();

        ActionBar actionBar = activity.getActionBar();
        // With no action bar on the activity, none of the custom view is built and the screen
        // keeps its default bar.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Removes the bar's own background so the custom view's gradient is what shows.
            actionBar.setBackgroundDrawable(null);
            View actionBarView = inflater.inflate(R.layout.community_photo_topic_actionbar_layout, null);
            // View.setBackground exists only from API 16 (Jelly Bean). Older devices fall back to
            // the older setBackgroundDrawable with the same gradient.
            if (AppUtil.hasJellyBean()) {
                actionBarView.setBackground(Colors.getDiagonalGradient());
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient());
            }

            TextView titleView = (TextView) actionBarView.findViewById(R.id.titleView);
            titleView.setTypeface(Fonts.helveticaNeueMedium);
            titleView.setText(category.getTitle());

            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            ImageButton createButton = (ImageButton) actionBarView.findViewById(R.id.create_topic_button);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens topic creation for this category, with null as the second argument.
                    pushFragment(CreateTopicFragmentFactory.create(category, null));
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public void onRefresh() {
        // The base refresh runs first. A blocking progress dialog then covers the grid until the
        // load callback.
        super.onRefresh();
        showProgressDialog();
        dataSource.load(new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                // The progress dialog and refresh indicator are closed in every case. On error
                // only an alert is shown, and both the empty screen and the header keep their
                // previous state. On success the empty screen is checked and the header is
                // rebound.
                hideProgressDialog();
                endRefresing();
                if (error != null) {
                    showAlertDialog(error);
                } else {
                    showEmptyScreenIfNeed();
                    header.bindData(category.getTopicCount(), dataSource.stickiesCount);
                }
            }
        });
    }

    @Override
    public void onLoadFinished() {
        // Binds the same two counts as the successful refresh path, so the header matches whenever
        // the base class reports a finished load.
        header.bindData(category.getTopicCount(), dataSource.stickiesCount);
    }

    private AbsListView.OnScrollListener listViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };

    /**
     * This fixed title is separate from the action bar, which shows the category's own title set
     * in prepareActionBar.
     */
    @Override
    public String getTitle() {
        return "Photo topic";
    }
}
