/*
 * Hosts the challenge lists in a two-tab ViewPager, index MINE for the user's own challenges and
 * MORE for others, under a styled tab strip and a custom action bar. The pager and strip are
 * styled in onCreateView and connected to a ChallengesAdapter in onViewCreated. While the fragment
 * is resumed, it listens on NotificationCenter for NOTIFY_DATA_SET_CHANGED, which refreshes the
 * strip and resets the count of new challenges. Switching to the MORE tab posts READ_CHALLENGES.
 */
package me.zensanex.activity.challenges;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.zensanex.R;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.PagerSlidingTabStrip;
import me.zensanex.activity.views.TypefaceTextView;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class ChallengesFragment extends BaseFragment implements NotificationCenter.Observer {

    public static String TAG = ChallengesFragment.class.getSimpleName();

    /**
     * Notification id this fragment observes on NotificationCenter.defaultCenter.
     */
    public static final int NOTIFY_DATA_SET_CHANGED = 10;
    /**
     * These tab indexes are also passed to ChallengeView as the row type, where MORE picks the
     * date-and-duration layout.
     */
    public static final int MINE = 0;
    public static final int MORE = 1;

    private ChallengesAdapter adapter;

    private ViewPager pager;

    private PagerSlidingTabStrip strip;

    public static ChallengesFragment newInstance() {
        ChallengesFragment f = new ChallengesFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.challenges_layout, container, false);
		pager = (ViewPager) fragmentView.findViewById(R.id.viewPager);
		// Keeps pages up to two positions away from the current one alive, so switching tabs does
		// not rebuild their lists.
		pager.setOffscreenPageLimit(2);
		pager.setPageMargin(ScreenUtils.getDP(parentActivity, 5));
		strip = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tabs);

		strip.setShouldExpand(true);
		strip.setDividerWidth(ScreenUtils.getDP(parentActivity, 0.5f));
		strip.setDividerColor(Color.parseColor("#aaaaaa"));
		strip.setDividerPadding(0);
		strip.setUnderlineColor(Color.parseColor("#aaaaaa"));
		strip.setUnderlineHeight(ScreenUtils.getDP(parentActivity, 0.5f));
		strip.setIndicatorColor(Colors.getColor());
		strip.setShowIndicator(false);
		strip.setAllCaps(false);
		strip.setTextSize(ScreenUtils.getSP(parentActivity, 18));
		strip.setTypeface(Fonts.helveticaNeueMedium, 0);

		int color = Colors.getColor();

		strip.setActiveTabColor(color);
		// Inactive tabs use a version of the theme color built by Colors.RGB_to_ARGB with 153, and
		// the selected tab uses the full theme color.
		strip.setTabColor(Colors.RGB_to_ARGB(color, 153));
		strip.setTextColor(Color.WHITE);
		// Badge mode lets tabs show counts, which the strip redraws when notifyDataSetChanged is
		// called in didReceiveNotification.
		strip.setBadgeMode(true);

		strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// READ_CHALLENGES is posted only when the user moves to the MORE tab, not when the
				// pager first shows a page.
				if (position == MORE) {
					NotificationCenter.defaultCenter.postNotification(ChallengesListFragment.READ_CHALLENGES, null);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The action bar is set up during view creation, so it is rebuilt each time the view is
		// recreated.
		prepareActionBar(inflater);

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter uses the child fragment manager, so the tab pages are nested fragments tied
		// to this fragment. The strip is attached only after the pager has its adapter, so it can
		// read the pages.
		adapter = new ChallengesAdapter(getChildFragmentManager(), getActivity());
		pager.setAdapter(adapter);
		strip.setViewPager(pager);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Adding the observer here and removing it in onPause means data-change notifications
		// reach this fragment only while it is resumed.
		NotificationCenter.defaultCenter.addObserver(NOTIFY_DATA_SET_CHANGED, this);

		// The host activity must be a HomeActivity or the cast fails; the null check covers the
		// case where the fragment has no activity. The bottom tab bar is shown again on every
		// resume.
		HomeActivity homeScreen = (HomeActivity) getActivity();
		if (homeScreen != null) {
			homeScreen.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		NotificationCenter.defaultCenter.removeObserver(NOTIFY_DATA_SET_CHANGED, this);
	}

	/**
	 * This method prepares action bar with module-specific logic, like setting
	 * fonts
	 */
	public void prepareActionBar(LayoutInflater inflater) {
		// getActivity must be non-null here; it is called from onCreateView, where the fragment is
		// attached.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayShowTitleEnabled(false);

			View actionBarView = inflater.inflate(R.layout.challenges_action_bar_layout, null);
			// The custom bar's background is a diagonal gradient from the theme color to the end
			// gradient color.
			actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.getColor(),
					Colors.getEndGradientColor(), 0));
			ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.menuButton);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushFragment(ExploreTabFragment.newInstance());
				}
			});
			TypefaceTextView actionBarTitleView = (TypefaceTextView) actionBarView.findViewById(R.id.title);
			actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);

			actionBar.setCustomView(actionBarView);
		}
	}
    
    
    @Override
	public void didReceiveNotification(int id, Bundle args) {
		switch (id) {
		case NOTIFY_DATA_SET_CHANGED: {
			// The notification touches views, so this check makes sure it is handled on the main
			// thread before the strip is redrawn.
			AppUtil.crashOnNotMainThread();
			strip.notifyDataSetChanged();
			// The new-challenge count is set to zero after the strip has been refreshed.
			TabController.setCountOfNewChallenges(0);
			break;
		}
		}
	}
}
