/*
 * Hosts the notifications screen: a view pager with a tab strip over two list pages, plus a custom
 * action bar with a title, a menu button and a clear-all text view. onCreateView inflates the
 * layout, styles the pager and strip, and builds the action bar. onViewCreated then attaches the
 * adapter, using the child fragment manager because the pages are fragments nested in this one.
 * The clear-all view is exposed through getClearView for other code to wire up, and it stays null
 * until prepareActionBar has run with an action bar present.
 */
package me.zensanex.activity.notifications;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.PagerSlidingTabStrip;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class NotificationsFragment extends BaseFragment
{
    /**
     * These values are both the tab positions in NotificationsAdapter and the list type passed to
     * each page, so they must stay 0 and 1 in that order.
     */
    public static final int NOTIFICATIONS = 0;
    public static final int FRIENDS_REQUESTS = 1;
    private static final String TAG = NotificationsFragment.class.getSimpleName();
    private NotificationsAdapter adapter;
    private ViewPager pager;
    private PagerSlidingTabStrip strip;
    private ImageView menuButton;
    private TextView clearAllBtn;

    public static NotificationsFragment newInstance()
    {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.notifications_fragment, container, false);

        pager = (ViewPager) fragmentView.findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive while the other is shown, so switching tabs does not
        // rebuild a list.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(ScreenUtils.getDP(parentActivity, 5));
        strip = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tabs);
        strip.setShouldExpand(true);
        strip.setAllCaps(false);
        strip.setIndicatorColor(Colors.getColor());

        prepareActionBar(inflater);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NotificationsAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(adapter);
        strip.setViewPager(pager);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        HomeActivity homeActivity = ((HomeActivity) getActivity());

        if (homeActivity != null)
        {
            // Makes the home screen's tab bar visible again each time this screen resumes; the
            // null check covers a fragment that is no longer attached to an activity.
            homeActivity.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
        }
    }

    public TextView getClearView()
    {
        return clearAllBtn;
    }

    private void prepareActionBar(LayoutInflater inflater)
    {
        ZensanexHub hub = ApplicationLoader.getInstance().getHub();

        if (hub != null)
        {
            // The hub's colours are applied before the bar is built so that the gradient below,
            // which reads Colors.getColor, uses this hub's colour.
            Colors.updateMainColor(hub.getColor(), hub.getSecondColor());
        }

        FragmentActivity activity = getActivity();

        // Asks the activity to rebuild its options menu for this screen.
        activity.invalidateOptionsMenu();

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = inflater.inflate(R.layout.notifications_action_bar_layout, null);
            if (!AppUtil.hasJellyBean())
            {
                //noinspection deprecation
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }
            else
            {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.notificationsTitle);
            menuButton = (ImageView) actionBarView.findViewById(R.id.notificationsBackButton);
            clearAllBtn = (TextView) actionBarView.findViewById(R.id.notificationsClear);

            menuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The menu button leaves this screen by pushing the explore tab fragment
                    // rather than popping back.
                    pushFragment(ExploreTabFragment.newInstance());
                }
            });

            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            clearAllBtn.setTypeface(Fonts.helveticaNeueLight);

            // The view is installed only after every child is configured;
            // setDisplayShowCustomEnabled above is what lets it show.
            actionBar.setCustomView(actionBarView);
        }
    }
}
