/*
 * Shows the users who reacted to a post, either feed likers, community likers or community
 * reposters, as a refreshable list. onCreate reads the post and page type from the arguments and
 * builds the ReactionDataSource, which initView and onRefresh then use, so onCreate must run
 * first. initView attaches the data source's adapter and a follow-toggle delegate for its rows.
 * onResume reloads the list and listens for notification 2, which ReactionListItemView posts when
 * a name or avatar is tapped, and onPause stops listening. prepareActionBar replaces the action
 * bar with a gradient bar holding a back button and a title that depends on the page type.
 */
package me.zensanex.activity.feed.detail.reaction;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.detail.reaction.view.ReactionListItemView;
import me.zensanex.activity.feed.detail.reaction.view.ReactionListItemViewDelegate;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.followers.view.FollowerView;
import me.zensanex.activity.views.SwipeRefreshFragment;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;

public class ReactionFragment extends SwipeRefreshFragment implements
		ReactionListItemViewDelegate {
	/**
	 * Selects what the data source loads and which title is shown; only COMMUNITY_LIKE makes
	 * isCommunityPage return true.
	 */
	public static enum PAGE_TYPE {
		FEED_LIKE, COMMUNITY_LIKE, COMMUNITY_REPOST
	}

	public static final String TAG = ReactionFragment.class.getSimpleName();

	private static final String ARGS_POST = "post";
	private static final String ARGS_COMMUNITY_REACTION = "isCommunityLikers";
	/**
	 * Starts as FEED_LIKE and is replaced in onCreate whenever an arguments bundle exists.
	 */
	private PAGE_TYPE pageType = PAGE_TYPE.FEED_LIKE;

	/**
	 * Uses FEED_LIKE, the same type a fragment without arguments keeps.
	 */
	public static ReactionFragment newInstance(ZensanexStreamPost post) {
		return newInstance(post, PAGE_TYPE.FEED_LIKE);
	}

	/**
	 * Both values go into the arguments bundle rather than fields, so a fragment the framework
	 * recreates can read them again in onCreate.
	 */
	public static ReactionFragment newInstance(ZensanexStreamPost post,
			PAGE_TYPE pageType) {
		ReactionFragment reactionFragment = new ReactionFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARGS_POST, post);
		args.putSerializable(ARGS_COMMUNITY_REACTION, pageType);
		reactionFragment.setArguments(args);

		return reactionFragment;
	}

	@Override
	protected boolean isCommunityPage() {
		return pageType == PAGE_TYPE.COMMUNITY_LIKE;
	}

	private ZensanexStreamPost post;
	private ReactionDataSource dataSource;

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = this.getArguments();
		if (args != null) {
			post = args.getParcelable(ARGS_POST);
			// The cast assumes the bundle holds a PAGE_TYPE under this key, as newInstance always
			// stores one.
			pageType = (PAGE_TYPE) args
					.getSerializable(ARGS_COMMUNITY_REACTION);
		}

		// parentActivity comes from the superclass, and the data source keeps the post and type
		// for every later load.
		dataSource = new ReactionDataSource(parentActivity, post, pageType);
	}

	@Override
	protected int inflateLayoutResourceId() {
		return R.layout.reaction_layout;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = super.initView(inflater, container);

		// fragmentView is the root that super.initView inflated from inflateLayoutResourceId.
		listView = (ListView) fragmentView.findViewById(R.id.listView);
		listView.setAdapter(dataSource.getAdapter());

		// The spinner runs until the follow switch completes. The button is flipped only when no
		// error came back.
		dataSource.getAdapter().setViewDelegate(
				new FollowerView.FollowerViewDelegate() {

					@Override
					public void onAddClick(final FollowerView view) {
						view.startAnimating();
						UserFollowing.switchFollowingState(view.getUser(),
								new DataSourceCallback() {
									@Override
									public void onLoadFinish(ZensanexErrors error) {
										view.stopAnimating();
										if (error != null) {
											showAlertDialog(error);
											return;
										}
										view.changeButton();
									}
								});
					}

				});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so returning from another screen shows current reactions. The
		// observer is added here and removed in onPause, so it only reacts while this fragment is
		// visible.
		onRefresh();
		NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
	}

	@Override
	public void onPause() {
		super.onPause();

		NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
	}

	@Override
	protected void prepareActionBar(LayoutInflater inflater) {

		ActionBar actionBar = parentActivity.getActionBar();

		// Without an action bar the screen keeps its default header and no back button is
		// installed.
		if (actionBar == null) {
			return;
		}

		View customActionBarView = inflater.inflate(
				R.layout.reaction_actionbar_layout, null, true);

		customActionBarView
				.setBackgroundDrawable(Colors.getDiagonalGradient(Colors
						.RGB_to_ARGB(Colors.getColor(), 229), Colors
						.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
						0));

		// The bar's own background is cleared so the gradient drawn by the custom view is what
		// appears.
		actionBar.setBackgroundDrawable(null);

		ImageButton backButton = (ImageButton) customActionBarView
				.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button pops this fragment instead of finishing the activity.
				popFragment();
			}
		});

		TextView titleView = (TextView) customActionBarView
				.findViewById(R.id.titleView);

		titleView.setTypeface(Fonts.helveticaNeueLight);
		titleView.setText(getTitle());

		actionBar.setCustomView(customActionBarView);

	}

	@Override
	public void onRefresh() {

		// The refresh indicator is ended before the error check, so it stops whether or not the
		// load failed.
		dataSource.loadByRefresh(new DataSourceCallback() {
			@Override
			public void onLoadFinish(ZensanexErrors error) {
				endRefresing();

				refreshLayout.getMeasuredHeight();

				if (error != null) {
					showAlertDialog(error);
				}
			}
		});
	}

	@Override
	public void onChatButtonClick(ReactionListItemView view, ZensanexPostUser user) {
	}

	/**
	 * Only shows the row's spinner; passing VISIBLE also blanks both button labels until the
	 * spinner is hidden again.
	 */
	@Override
	public void onAddButtonClick(ReactionListItemView view, ZensanexPostUser user) {
		view.setProgressVisibility(View.VISIBLE);
	}

	@Override
	public String getTitle() {
		// Reposts get their own title; both like types share reaction_title.
		if (pageType == PAGE_TYPE.COMMUNITY_REPOST)
			return getTitle(R.string.reaction_title_reposters);
		return getTitle(R.string.reaction_title);
	}

}
