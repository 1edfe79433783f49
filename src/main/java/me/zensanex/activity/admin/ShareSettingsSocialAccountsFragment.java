/*
 * Lists the linked accounts of one social network and lets the user open page selection for an
 * account or unlink it. newInstance stores the network type and the account list in the arguments,
 * and onCreate restores them before onCreateView builds the list and the custom action bar.
 * Tapping an account that has pages opens ShareSettingsSelectPageFragment for that same account
 * object. The adapter calls onUnlinkClick, which asks for confirmation, unlinks the account in the
 * background, tells the target ShareSettingsFragment to drop it, and closes this screen.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import me.zensanex.R;
import me.zensanex.activity.admin.adapter.SocialAccountsAdapter;
import me.zensanex.activity.admin.view.SocialSettingsView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.listview.UglyListView;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;

import org.apache.commons.lang3.text.WordUtils;

public class ShareSettingsSocialAccountsFragment extends BaseFragment implements SocialAccountsAdapter.OnUnlinkClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARGS_TYPE = "type";
    public static final String ARGS_LIST = "list";

    private SocialSettingsView.SocialViewType type;
    /**
     * Starts as an empty list, so a fragment created without arguments shows no rows instead of
     * failing.
     */
    private ArrayList<ZensanexLinkedSocialAccount> accountList = new ArrayList<>();
    private UglyListView accountsListView;

    /**
     * Arguments are attached only when type is non-null; with a null type the list is dropped as
     * well, and onCreate keeps the empty defaults.
     */
    public static ShareSettingsSocialAccountsFragment newInstance(SocialSettingsView.SocialViewType type, ArrayList<ZensanexLinkedSocialAccount> listOfAccounts) {
        ShareSettingsSocialAccountsFragment instance = new ShareSettingsSocialAccountsFragment();

        if (type != null) {
            Bundle args = new Bundle();
            args.putSerializable(ARGS_TYPE, type);
            args.putParcelableArrayList(ARGS_LIST, listOfAccounts);
            instance.setArguments(args);
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = (SocialSettingsView.SocialViewType) getArguments().getSerializable(ARGS_TYPE);
            accountList = getArguments().getParcelableArrayList(ARGS_LIST);
        }
        // Keeps the content below the action bar instead of under it.
        setActionBarOverlay(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_social_account_list_layout, container, false);

        accountsListView = (UglyListView) fragmentView.findViewById(R.id.accountsList);
        // Passing this as the unlink listener is how the adapter's unlink action reaches
        // onUnlinkClick.
        SocialAccountsAdapter adapter = new SocialAccountsAdapter(parentActivity, accountList, type, this);
        accountsListView.setAdapter(adapter);
        // No header is added, so list positions match accountList indexes directly in the click
        // listener.
        accountsListView.setOnItemClickListener(onAccountClickListener);

        initActionBar(inflater);
        return fragmentView;
    }

    /**
     * Installs a custom action bar whose back label names the network, with Back and Save buttons.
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
            // With no type, the layout's default label stays.
            if (type != null)
                backButton.setText(WordUtils.capitalizeFully(type.toString()));
            backButton.setTypeface(Fonts.helveticaNeue);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            TextView saveButton = (TextView) actionBarView.findViewById(R.id.saveButton);
            saveButton.setTypeface(Fonts.helveticaNeueLight);
            // Save only closes the screen, like Back; any page choice was already written into the
            // account object by the page selection screen.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            actionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Opens page selection only for accounts whose page list is non-null and non-empty; taps on
     * other accounts do nothing.
     */
    private AdapterView.OnItemClickListener onAccountClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only accounts with pages lead to the page selection screen
            if ((accountList.get(position).getPagesList() != null && accountList.get(position).getPagesList().size() > 0))
                pushFragment(ShareSettingsSelectPageFragment.newInstance(accountList.get(position)));
        }
    };

    /**
     * Shows a yes/no warning dialog; only the OK answer acts, and any other answer just closes the
     * dialog.
     */
    @Override
    public void onUnlinkClick(final String socialGuid) {
        PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DANGER_DIALOG_TYPE,
                null, getString(R.string.unlink_account_alert_message), parentActivity, new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int which) {
                        switch (which) {
                            case PopupAlertDialog.OK:
                                // Unlinks the account with the given guid through the thread
                                // manager.
                                ZensanexThreadManager.unlinkAccount(socialGuid);
                                // The target fragment is whatever the caller set; if it is not a
                                // ShareSettingsFragment, including when it is null, only the
                                // unlink is done and no local list is updated.
                                Fragment targetFragment = getTargetFragment();
                                if (targetFragment instanceof ShareSettingsFragment) {
                                    ((ShareSettingsFragment) targetFragment).removeLinkedAccount(socialGuid);
                                }
                                // Closes this screen after the caller's list has been updated, so
                                // the removed account is already gone when the earlier screen
                                // shows again.
                                popFragment();
                                break;
                        }
                    }
                }, getString(R.string.yes), getString(R.string.no));
    }
}
