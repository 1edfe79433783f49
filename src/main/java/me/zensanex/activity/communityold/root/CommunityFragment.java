/*
 * Shows a tabbed community screen: a ViewPager filled by a CommunityAdapter and linked to a styled
 * PagerSlidingTabStrip, under a custom action bar. The bar shows the active hub's community title,
 * an explore button, and a create-category button that only moderators can see. onCreateView
 * builds the pager, the strip and the action bar. onViewCreated then attaches the adapter, which
 * is kept across view recreation, and links the strip to the pager. userClickObserver is
 * registered for notification ids 1 and 2 while the fragment is resumed and removed on pause.
 */
package me.zensanex.activity.communityold.root;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.communityold.category.CreateCategoryFragment;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.PagerSlidingTabStrip;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;

public class CommunityFragment extends BaseFragment {

    public static final String     TAG         = CommunityFragment.class
                                                       .getSimpleName();

    private ViewPager              pager;
    private PagerSlidingTabStrip   strip;

    private CommunityAdapter       adapter;


    /**
     * Reads the hub id from the ApplicationLoader singleton once, at creation, and stores it under
     * "hubId". If the active hub changes later, an existing instance keeps the old id.
     */
    public static CommunityFragment newInstance() {
        CommunityFragment fragment = new CommunityFragment();

        Bundle args = new Bundle();
        args.putString("hubId", ApplicationLoader.getInstance().getHubId());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Assigns the inherited fragmentView field, which this method also returns.
        fragmentView = inflater.inflate(R.layout.community_layout, container, false);

        pager = (ViewPager) fragmentView.findViewById(R.id.viewPager);

        // Keeps two pages on each side of the current page alive, so nearby tab fragments are not
        // rebuilt while the user swipes.
        pager.setOffscreenPageLimit(2);
        // A 5 dp gap between pages, converted to pixels for the device density.
        pager.setPageMargin(ScreenUtils.getDP(parentActivity, 5));

        strip = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tabs);

        // Tabs stretch to fill the strip width. Dividers and the underline are grey half-dp
        // hairlines.
        strip.setShouldExpand(true);
        strip.setDividerWidth(ScreenUtils.getDP(parentActivity, 0.5f));
        strip.setDividerColor(Color.parseColor("#aaaaaa"));
        strip.setDividerPadding(0);
        strip.setUnderlineColor(Color.parseColor("#aaaaaa"));
        strip.setUnderlineHeight(ScreenUtils.getDP(parentActivity, 0.5f));
        strip.setIndicatorColor(Colors.getColor());
        // The indicator color is set but the indicator is hidden. The active tab stands out by its
        // color against the other tabs, which use the theme color darkened by a factor of 0.85.
        strip.setShowIndicator(false);
        strip.setAllCaps(false);
        strip.setTextSize(ScreenUtils.getSP(parentActivity, 18));
        strip.setTypeface(Fonts.helveticaNeueMedium, 0);
        strip.setActiveTabColor(Colors.getColor());
        strip.setTabColor(Colors.darkening(Colors.getColor(), 0.85f));
        strip.setTextColor(Color.WHITE);

        // Runs on every view creation, so this fragment's custom bar is rebuilt whenever its view
        // is recreated.
        prepareActionBar(inflater);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment instance keeps this field after its view is destroyed. Only the first view
        // creation builds the adapter, and later ones reuse it.
        if (adapter == null) {
            adapter = new CommunityAdapter(getChildFragmentManager(), getActivity());
        }

        pager.setAdapter(adapter);
        // The strip builds its tabs from the pager's adapter, so this call must come after
        // setAdapter.
        strip.setViewPager(pager);
    }

    /**
     * Does nothing when the host activity has no action bar.
     */
    protected void prepareActionBar(LayoutInflater inflater) {
        ActionBar bar = parentActivity.getActionBar();

        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowCustomEnabled(true);

            // Clears the bar's own background so the custom view's gradient is what shows.
            bar.setBackgroundDrawable(null);

            View customView = inflater.inflate(R.layout.community_action_bar_layout, null);

            // The background is a diagonal gradient from the theme color to the end gradient
            // color. Each color gets alpha 229 of 255, about 90% opaque.
            if (!AppUtil.hasJellyBean()) {
                customView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors
                        .RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors
                        .getEndGradientColor(), 229), 0));
            } else {
                customView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors
                        .RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors
                        .getEndGradientColor(), 229), 0));
            }

            TextView title = (TextView) customView.findViewById(R.id.communityTextView);

            // With no hub loaded, the title keeps whatever text the layout defines.
            if (ApplicationLoader.getInstance().getHub() != null) {
                title.setText(ApplicationLoader.getInstance().getHub().getCommunityTitle());
            }

            title.setTypeface(Fonts.helveticaNeueLight);

            ImageView exploreButton = (ImageView) customView.findViewById(R.id
                    .communityBackButton);

            exploreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the keyboard before pushing the explore screen so it does not stay
                    // open over it.
                    Utils.hideKeyboard(getActivity());

                    pushFragment(ExploreTabFragment.newInstance());
                }
            });

            ImageButton addCategory = (ImageButton) customView.findViewById(R.id
                    .create_category_button);

            addCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes null instead of an existing category. The edit path in
                    // MainCommunityFragment passes the selected category.
                    pushFragment(CreateCategoryFragment.newInstance(null));
                }
            });

            // Non-moderators get INVISIBLE rather than GONE, so the button still takes its space
            // and the rest of the bar's layout does not shift.
            addCategory.setVisibility(!ProfileController.sharedInstance()
                    .canModerateCommunityActiveHub() ? View.INVISIBLE : View.VISIBLE);

            bar.setCustomView(customView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts the host to HomeActivity, so any other host would throw here. The null check
        // covers a fragment that is no longer attached.
        HomeActivity activity = (HomeActivity) getActivity();

        if (activity != null) {
            activity.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
        }

        // Paired with the removals in onPause, so the observer only gets ids 1 and 2 while this
        // fragment is in the foreground.
        NotificationCenter.defaultCenter.addObserver(1, userClickObserver);
        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
    }

    @Override
    public void onPause() {
        NotificationCenter.defaultCenter.removeObserver(1, userClickObserver);
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null when no hub is loaded, otherwise the same community title the action bar shows.
     */
    @Override
    public String getTitle() {
        if (ApplicationLoader.getInstance().getHub() == null) {
            return null;
        }
        return ApplicationLoader.getInstance().getHub().getCommunityTitle();
    }
}
