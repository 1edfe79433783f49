/*
 * Shows share settings as three SocialSettingsView rows (Facebook, Twitter and a delay), built
 * from the linked accounts and the delay in seconds given to newInstance. Tapping the delay row
 * pushes ShareSettingsDelayFragment with this fragment as target, which writes back through
 * setSelectedDelay. Tapping a social row pushes ShareSettingsSocialAccountsFragment with the
 * matching accounts. When none match, it pops this screen and pushes a WebViewFragment for the
 * current profile. listOfAccounts and selectedDelay are shared by the row builder, the click
 * handler and the two public setters.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import me.zensanex.R;
import me.zensanex.activity.admin.view.SocialSettingsView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;

public class ShareSettingsFragment extends BaseFragment {

    /** Bundle args */
    private static final String ARGS_ACCOUNTS = "accounts";
    private static final String ARGS_DELAY = "delay";

    private LinearLayout socialSettingsLinearLayout;

    /**
     * Delay in seconds; 300 (5 minutes) is also the value initLayout treats as the default. It is
     * overwritten in onCreate whenever arguments exist.
     */
    private int selectedDelay = 300;

    /**
     * Starts empty so the loops in initLayout and the click handler run zero times when no
     * accounts were passed.
     */
    private ArrayList<ZensanexLinkedSocialAccount> listOfAccounts = new ArrayList<>();

    public static ShareSettingsFragment newInstance(ArrayList<ZensanexLinkedSocialAccount> listOfLinkedAccounts,
                                                    int delay) {
        ShareSettingsFragment fragment = new ShareSettingsFragment();

        // A null or empty list stores no accounts. The delay passed in is always stored.
        Bundle args = new Bundle();
        if (listOfLinkedAccounts != null && listOfLinkedAccounts.size() > 0) {
            args.putParcelableArrayList(ARGS_ACCOUNTS, listOfLinkedAccounts);
        }
        args.putInt(ARGS_DELAY, delay);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(false);

        if (getArguments() != null) {
            // The accounts key is present only when accounts were given.
            if (getArguments().containsKey(ARGS_ACCOUNTS)) {
                // The raw ArrayList cast assigns the parcelable list without a type check on its
                // elements.
                listOfAccounts = (ArrayList)
                        getArguments().getParcelableArrayList(ARGS_ACCOUNTS);
            }

            // Read unconditionally, replacing the 300 default with the value newInstance stored.
            selectedDelay = getArguments().getInt(ARGS_DELAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.admin_share_settings_layout, container, false);

        initLayout();
        initActionBar(inflater);

        return fragmentView;
    }

    private void initActionBar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The bar's own background is cleared so the custom layout's gradient shows;
            // setBackground is used only from API level 16, where it exists.
            actionBar.setBackgroundDrawable(null);

            View actionBarLayout = inflater.inflate(R.layout.social_accounts_action_bar, null);

            if (!AppUtil.hasJellyBean()) {
                actionBarLayout.setBackgroundDrawable(Colors.getDiagonalGradient(Colors
                                .RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarLayout.setBackground(Colors.getDiagonalGradient(Colors
                                .RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            TextView backButton = (TextView) actionBarLayout.findViewById(R.id.backButton);
            backButton.setText(getString(R.string.share_settings));
            backButton.setTypeface(Fonts.helveticaNeue);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popFragment();
                }
            });

            TextView saveButton = (TextView) actionBarLayout.findViewById(R.id.saveButton);
            saveButton.setTypeface(Fonts.helveticaNeueLight);
            // Save only pops, like back; the delay and account list change through
            // setSelectedDelay and removeLinkedAccount, not here.
            saveButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   popFragment();
               }
            });

            actionBarLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams
                    .MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(actionBarLayout);
        }
    }

    private void initLayout() {
        socialSettingsLinearLayout = (LinearLayout)fragmentView
                .findViewById(R.id.socialSettingsContainer);

        SocialSettingsView facebookView = new SocialSettingsView(parentActivity,
                SocialSettingsView.SocialViewType.FACEBOOK, onSettingClickListener);
        // If several Facebook accounts are linked, each match overwrites the name, so the last one
        // in the list is shown.
        for (ZensanexLinkedSocialAccount socialAccount : listOfAccounts) {
            if (socialAccount.getAccountType() == ZensanexLinkedSocialAccount
                    .EZensanexUserLinkedAccountType.FACEBOOK) {
                facebookView.setActiveAccountName(socialAccount.getFullname());
            }
        }
        socialSettingsLinearLayout.addView(facebookView);

        SocialSettingsView twitterView = new SocialSettingsView(parentActivity,
                SocialSettingsView.SocialViewType.TWITTER, onSettingClickListener);
        for (ZensanexLinkedSocialAccount socialAccount : listOfAccounts) {
            if (socialAccount.getAccountType() == ZensanexLinkedSocialAccount
                    .EZensanexUserLinkedAccountType.TWITTER) {
                twitterView.setActiveAccountName(socialAccount.getFullname());
            }
        }
        socialSettingsLinearLayout.addView(twitterView);

        SocialSettingsView delayView = new SocialSettingsView(parentActivity,
                SocialSettingsView.SocialViewType.DELAY, onSettingClickListener);
        // setActiveAccountName is called, with null, only when the delay differs from 300; at 300
        // the row keeps its initial state.
        if (selectedDelay != 300) {
            delayView.setActiveAccountName(null);
        }
        socialSettingsLinearLayout.addView(delayView);
    }

    private View.OnClickListener onSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast holds because this listener is attached only to the three
            // SocialSettingsView rows built in initLayout.
            SocialSettingsView settingsView = (SocialSettingsView) view;
            SocialSettingsView.SocialViewType viewType = settingsView.getViewType();

            // A fresh list is made for each click, so accounts from earlier taps never carry over.
            ArrayList<ZensanexLinkedSocialAccount> listOfLinkedAccounts = new ArrayList<>();

            switch (viewType) {
                case DELAY:
                    ShareSettingsDelayFragment delayFragment = ShareSettingsDelayFragment
                            .newInstance(selectedDelay, ShareSettingsFragment.this);
                    pushFragment(delayFragment);
                    break;
                case TWITTER:
                    // An account matches when its type's text equals the row type's text ignoring
                    // case, for example TWITTER with TWITTER.
                    for (ZensanexLinkedSocialAccount socialAccount : listOfAccounts) {
                        if (socialAccount.getAccountType().toString()
                                .equalsIgnoreCase(viewType.toString())) {
                            listOfLinkedAccounts.add(socialAccount);
                        }
                    }
                    if (listOfLinkedAccounts.size() > 0) {
                        ShareSettingsSocialAccountsFragment fragment = ShareSettingsSocialAccountsFragment
                                .newInstance(viewType, listOfLinkedAccounts);

                        fragment.setTargetFragment(ShareSettingsFragment.this, 0);

                        pushFragment(fragment);
                    } else {
                        // With no linked account of this type, this screen is popped before the
                        // WebViewFragment is pushed, using the current profile's id; the profile
                        // must be non-null.
                        popFragment();
                        WebViewFragment webViewFragment = WebViewFragment.newInstance(
                                ProfileController.sharedInstance().getProfile().getId(),
                                viewType);
                        pushFragment(webViewFragment);
                    }
                    break;
                // Same steps as the Twitter case, for Facebook accounts.
                case FACEBOOK:
                    for (ZensanexLinkedSocialAccount socialAccount : listOfAccounts) {
                        if (socialAccount.getAccountType().toString()
                                .equalsIgnoreCase(viewType.toString())) {
                            listOfLinkedAccounts.add(socialAccount);
                        }
                    }
                    if (listOfLinkedAccounts.size() > 0) {
                        ShareSettingsSocialAccountsFragment fragment = ShareSettingsSocialAccountsFragment
                                .newInstance(viewType, listOfLinkedAccounts);

                        fragment.setTargetFragment(ShareSettingsFragment.this, 0);

                        pushFragment(fragment);
                    } else {
                        popFragment();
                        WebViewFragment webViewFragment = WebViewFragment.newInstance(
                                ProfileController.sharedInstance().getProfile().getId(),
                                viewType);
                        pushFragment(webViewFragment);
                    }
                    break;
            }
        }
    };

    /**
     * Updates only the field. The delay row is not redrawn until initLayout runs again in
     * onCreateView, but the next tap on the delay row passes the new value.
     */
    public void setSelectedDelay(int selectedDelay) {
        this.selectedDelay = selectedDelay;
    }

    /**
     * Removes every account whose social id equals the given id ignoring case. It removes through
     * the iterator so the list can shrink inside the loop without ConcurrentModificationException.
     * Rows already on screen are not rebuilt.
     */
    public void removeLinkedAccount(String linkedAccountGuid) {
        Iterator<ZensanexLinkedSocialAccount> iterator = listOfAccounts.iterator();
        while (iterator.hasNext()) {
            ZensanexLinkedSocialAccount account = iterator.next();
            if (account.getSocialId().equalsIgnoreCase(linkedAccountGuid)) {
                iterator.remove();
            }
        }
    }
}
