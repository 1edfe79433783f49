/*
 * Lets the user pick which page of one linked social account receives shared posts, or clear that
 * choice, and writes the result back into that account object. newInstance stores the account in
 * the arguments, onCreate reads it back, and onCreateView builds a list with a "post to" header
 * row above the rows from SocialPlatformsAdapter. Row taps only move the highlighted row in the
 * adapter; nothing changes on the account until Save is tapped. Save reads the adapter's
 * selection, sets the account's secondary platform id from it, and closes the screen.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.admin.adapter.SocialPlatformsAdapter;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.listview.UglyListView;
import me.zensanex.api.social.ZensanexLinkedFacebookPage;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class ShareSettingsSelectPageFragment extends BaseFragment {
    /**
     * Read from the "list" argument in onCreate; it must be set before onCreateView, because the
     * adapter and the Save handler both read it.
     */
    private ZensanexLinkedSocialAccount linkedSocialAccount;
    private UglyListView availablePlatformListView;
    private SocialPlatformsAdapter adapter;

    /**
     * Starts at -1 for no choice; the Save handler overwrites it with the adapter's value, so the
     * adapter's selection, not this field, decides what is saved.
     */
    private int selectedPosition = -1;

    /**
     * The key "list" must match the one read in onCreate.
     */
    public static ShareSettingsSelectPageFragment newInstance (ZensanexLinkedSocialAccount linkedSocialAccount) {
        Bundle args = new Bundle();
        args.putParcelable("list", linkedSocialAccount);

        ShareSettingsSelectPageFragment fragment = new ShareSettingsSelectPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lays the screen out below the action bar rather than under it.
        setActionBarOverlay(false);

        if (getArguments() != null) {
            linkedSocialAccount = getArguments().getParcelable("list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_social_account_list_layout, container, false);
        initActionBar(inflater);

        availablePlatformListView = (UglyListView) fragmentView.findViewById(R.id.accountsList);
        // Copies the list's current size into margin params, so width and height are kept and only
        // the margins change: 10dp on each side and 20dp on top.
        ViewGroup.LayoutParams params = availablePlatformListView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
        marginLayoutParams.leftMargin = ScreenUtils.dp(10);
        marginLayoutParams.rightMargin = ScreenUtils.dp(10);
        marginLayoutParams.topMargin = ScreenUtils.dp(20);
        // The margins reach the list through the RelativeLayout params built from
        // marginLayoutParams.
        availablePlatformListView.setLayoutParams(new RelativeLayout.LayoutParams(marginLayoutParams));
        TextView headerTextView = new TextView(parentActivity);
        headerTextView.setBackgroundResource(R.drawable.post_to_header_background_shape);
        headerTextView.setText(getString(R.string.post_to));
        headerTextView.setTextColor(getResources().getColor(R.color.suggested_users_name_color));
        headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_flag, 0, 0, 0);
        headerTextView.setCompoundDrawablePadding(ScreenUtils.dp(10));
        headerTextView.setGravity(Gravity.CENTER_VERTICAL);
        headerTextView.setPadding(ScreenUtils.dp(10), ScreenUtils.dp(10), ScreenUtils.dp(10), ScreenUtils.dp(10));
        // AbsListView params are used because the header is a row inside the list.
        headerTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        availablePlatformListView.setHeaderDividersEnabled(false);
        // Adding the header makes it list position 0, so every adapter row sits one position
        // later; the click listener subtracts this offset.
        availablePlatformListView.addHeaderView(headerTextView);
        availablePlatformListView.setHeaderDividersEnabled(false);
        // The adapter gets the same account object that the Save handler later changes.
        adapter = new SocialPlatformsAdapter(parentActivity, linkedSocialAccount);
        availablePlatformListView.setAdapter(adapter);
        availablePlatformListView.setOnItemClickListener(onPlatformSelectedListener);

        return fragmentView;
    }

    /**
     * Swaps the action bar for a custom view with Back and Save buttons on a diagonal gradient
     * made from two theme colors.
     */
    private void initActionBar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            final View actionBarView = inflater.inflate(R.layout.social_accounts_action_bar, null);

            // View.setBackground only exists from Jelly Bean on, so older versions use the older
            // setBackgroundDrawable.
            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            TextView backButton = (TextView) actionBarView.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the screen without touching the account.
                    popFragment();
                }
            });
            backButton.setTypeface(Fonts.helveticaNeue);
            TextView saveButton = (TextView) actionBarView.findViewById(R.id.saveButton);
            saveButton.setOnClickListener(onSaveClickListener);
            saveButton.setTypeface(Fonts.helveticaNeueLight);

            actionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * The adapter value follows the rule in the note below: 0 clears the page and any higher value
     * picks a page. A negative value, such as when no row was chosen, matches neither branch, so
     * the account's id is left as it was.
     */
    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedPosition = adapter.getSelectedPosition();

            // Position 0 clears the page; higher positions map to pages offset by one
            if (selectedPosition > 0) {
                // The cast assumes every entry in the page list is a ZensanexLinkedFacebookPage. For
                // example, a selected position of 2 reads getPagesList().get(1).
                final long subAccountId = linkedSocialAccount.getPagesList().get(selectedPosition - 1).getPageId();
                // Changes the shared account object in place instead of returning a result.
                linkedSocialAccount.setSecondaryPlatformId(subAccountId);
            } else if (selectedPosition == 0) {
                linkedSocialAccount.setSecondaryPlatformId(0);
            }

            // The screen closes whether or not anything changed.
            popFragment();
        }
    };

    /**
     * Highlights the tapped row in the adapter; the account itself only changes on Save.
     */
    private AdapterView.OnItemClickListener onPlatformSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignore clicks on the header row
            if (position == 0) return;
            // Turns a list position into an adapter index: with the single header, a tap at
            // position 1 gives index 0 (the clear-page row), and a tap at 3 gives index 2, which
            // Save maps to page index 1.
            selectedPosition = position - availablePlatformListView.getHeaderViewsCount();
            adapter.setSelectedPosition(selectedPosition);
        }
    };
}
