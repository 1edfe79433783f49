/*
 * Hosts the admin option pages in a tabbed pager under a custom action bar with back and save
 * buttons. The post and the starting tab arrive as arguments, and the same post object is passed
 * to the pager adapter. Save walks every child fragment that is an admin option page and lets each
 * write into that post. It then broadcasts the post through NotificationCenter and pops this
 * fragment. Page titles come from a fixed array indexed by page.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.admin.adapter.AdminOptionPagerAdapter;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.viewpagerindicator.TabPageIndicator;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.util.AppUtil;

public class AdminOptionsPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    ViewPager pager;
    TabPageIndicator indicator;
    AdminOptionPagerAdapter adapter;
    ZensanexPost info;

    /**
     * Tab opened first, read from the "index" argument; it is 0 when the key is absent.
     */
    int startIndex = 0;

    /**
     * Titles by page index. onPageSelected indexes this array directly, so it needs an entry for
     * every page the adapter creates.
     */
    private int titles[] = {
            R.string.admin_add_location,
            R.string.pin_post,
            R.string.audience,
            R.string.custom_push_notification,
            R.string.premium_post_amount
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
        if (getArguments() != null) {
            info = getArguments().getParcelable("postInfo");
            startIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_options_fragment, null);
        initActionBar(inflater);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        pager = (ViewPager) fragmentView.findViewById(R.id.pager);
        indicator = (TabPageIndicator) fragmentView.findViewById(R.id.indicator);
        adapter = new AdminOptionPagerAdapter(getChildFragmentManager(), info, startIndex);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this);
        indicator.setInitialTab(startIndex);
        pager.setCurrentItem(startIndex);
        // With a limit of 5, the pager keeps up to five pages on each side of the current one
        // alive, so no option page is released while the user switches tabs.
        pager.setOffscreenPageLimit(titles.length);
    }

    protected void initActionBar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            View view = inflater.inflate(R.layout.admin_create_poll_action_bar, null);

            // Below Jelly Bean setBackground does not exist, so the older setBackgroundDrawable is
            // used. Both branches apply the same diagonal gradient.
            if (!AppUtil.hasJellyBean()) {
                view.setBackgroundDrawable(
                        Colors.getDiagonalGradient(
                                Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
                                0
                        )
                );
            } else {
                view.setBackground(
                        Colors.getDiagonalGradient(
                                Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
                                0
                        )
                );
            }

            ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popFragment();
                }
            });
            // actionBarTitle is assigned only here, and only when an action bar exists; setTitle
            // relies on it.
            actionBarTitle = (TextView) view.findViewById(R.id.title);
            actionBarTitle.setText(getString(R.string.admin_text));
            TextView sendButton = (TextView) view.findViewById(R.id.saveButton);
            sendButton.setOnClickListener(onSaveClickListener);
            view.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(view);
        }
    }

    TextView actionBarTitle;

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each child fragment that extends AdminAbstractFragment writes into the shared post,
            // and other children are skipped. Pages that were never created contribute nothing.
            for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
                if (getChildFragmentManager().getFragments().get(i) instanceof AdminAbstractFragment) {
                    ((AdminAbstractFragment) getChildFragmentManager().getFragments().get(i)).saveOptions(info);
                }
            }

            // The updated post is sent under the key "postInfo" with notification id 9 before this
            // fragment leaves the stack.
            Bundle b = new Bundle();
            b.putParcelable("postInfo", info);
            NotificationCenter.defaultCenter.postNotification(9, b);
            AdminOptionsPagerFragment.this.popFragment();
        }
    };

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Switching tabs retitles the bar and closes the keyboard.
        setTitle(getString(titles[i]));
        hideKeyboard();
    }

    private void setTitle(String title) {
        this.actionBarTitle.setText(title);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Returns the post shared with the pages, or null if no arguments were given.
     */
    public ZensanexPost getInfo() {
        return info;
    }
}
