/*
 * Lists the accounts stored on the device and switches the app to one of them when tapped.
 * onCreate loads every stored ManagersAccount in the background, adds the signed-in profile when
 * it is not already there, and hands the list to the adapter. A tap first checks the account's
 * front cookie and installs it as the active cookie. It then takes the profile from the local
 * database, or else from the API, and restarts HomeActivity with it. The action bar's edit button
 * toggles edit mode, which shows a footer that opens the sign-in screen to add another account;
 * onResume always leaves edit mode off.
 */
package me.zensanex.activity.profile.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.login.SignInFragment;
import me.zensanex.activity.profile.adapter.ManageableAccountsAdapter;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.Config;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.ManagersAccount;
import me.zensanex.core.service.ConfigService;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.utils.ZensanexCookie;
import me.zensanex.core.utils.IThreadCallback;

public class ManageAccountFragment extends BaseFragment {

    /**
     * Created in onCreate before any view exists, and filled later when the database load
     * finishes.
     */
    private ManageableAccountsAdapter adapter;
    private ListView manageableAccountsList;
    private View footerView;
    /**
     * Kept in step with the adapter's editable state and the footer's visibility; onResume resets
     * all three.
     */
    private boolean isEditMode = false;
    private List<ManagersAccount> listOfAccounts;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ManagersAccount managersAccount = (ManagersAccount) adapter.getItem(position);

            // An expired front cookie ends the switch with an alert before any cookie or profile
            // is changed.
            ZensanexCookie frontendCookie = new ZensanexCookie(managersAccount.getCookie_front());
            if (frontendCookie.isExpired(new Date())) {
                showAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
                return;
            }

            showProgressDialog();

            // The cookie goes to config and to the API before the profile fetch, so a remote
            // getUserProfile call runs as the chosen account.
            ConfigService.updateCookie(managersAccount.getCookie_front(), true);
            ZensanexProductionApi.setCookie(managersAccount.getCookie_front());
            // Shared final step for both the database path and the network path below.
            final IThreadCallback profileCallback = new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    // Success needs both the SUCCESS type and a profile result; a ZensanexErrors
                    // result shows that error, and anything else shows a generic alert.
                    if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexUserProfile) {
                        ZensanexUserProfile profile = (ZensanexUserProfile) result;
                        ProfileController.sharedInstance().setProfile(profile);
                        // Subscribes the chosen profile to the active hub, with no callback, when
                        // it is not subscribed yet.
                        if (!ProfileController.sharedInstance().isSubscribedToHub(ContentController.sharedInstance().getActiveHub()))
                            ZensanexThreadHub.subscribeHub(ContentController.sharedInstance().getActiveHub().getId(), null);
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // The current activity is finished and HomeActivity is started with
                        // NEW_TASK and CLEAR_TOP.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().finish();
                        startActivity(intent);
                    } else if (result instanceof ZensanexErrors) {
                        showAlertDialog((ZensanexErrors) result);
                    } else {
                        showAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
                    }
                }
            };

            // A stored profile for the account id is marked current, saved, and passed on with the
            // fetch's own message; when none is found the profile is requested from the API
            // instead.
            DBFetcher.fetchOneAsync(ZensanexUserProfile.class, managersAccount.getId(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (result instanceof ZensanexUserProfile) {
                        ZensanexUserProfile profile = (ZensanexUserProfile) result;
                        profile.setCurrent();
                        profile.createOrUpdate();
                        profileCallback.onFinish(result, message);
                    } else {
                        ZensanexProductionApi.getUserProfile(profileCallback);
                    }
                }
            });
        }
    };

    public static ManageAccountFragment getInstance() {
        ManageAccountFragment fragment = new ManageAccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The account list loads in the background here, so it can arrive before or after the view
        // is built; the adapter exists from this point either way.
        super.onCreate(savedInstanceState);
        adapter = new ManageableAccountsAdapter(getActivity());
        setActionBarOverlay(false);
        setHasOptionsMenu(true);
        DBFetcher.fetchAllAsync(ManagersAccount.class, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if (result instanceof List) {
                    listOfAccounts = (List<ManagersAccount>) result;
                } else {
                    listOfAccounts = new ArrayList<>();
                }
                boolean isAdded = false;
                // Compares each stored id with the signed-in profile's id; the loop runs to the
                // end even after a match.
                for (ManagersAccount account : listOfAccounts) {
                    if (account.getId().equals(ProfileController.sharedInstance().getProfile().getId())) {
                        isAdded = true;
                    }
                }
                if (!isAdded) {
                    Config config = Config.getInstance();
                    // The signed-in account is built from the current profile with the backend
                    // cookie and the front cookie from Config, so it always appears in the list
                    // shown.
                    listOfAccounts.add(new ManagersAccount(ProfileController.sharedInstance().getProfile(), config.getBackendCookie(), config.getCookie()));
                }

                adapter.setData(listOfAccounts);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.settings_manage_account, container, false);
        prepareActionBar(inflater);
        manageableAccountsList = (ListView) fragmentView.findViewById(R.id.manageableAccountsList);
        // Inflated without a parent, and kept hidden until edit mode turns it on.
        footerView = inflater.inflate(R.layout.manage_account_footer, null, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding an account needs a connection; when offline the user gets a popup
                // instead.
                if (Utils.isConnected(getActivity())) {
                    pushFragment(SignInFragment.newInstance(ContentController.sharedInstance().getActiveHub(), true, true, false));
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        manageableAccountsList.addFooterView(footerView);
        manageableAccountsList.setAdapter(adapter);
        manageableAccountsList.setOnItemClickListener(onItemClickListener);
        footerView.setVisibility(View.GONE);
        return fragmentView;
    }

    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View actionbarView = inflater.inflate(R.layout.settings_manage_account_action_bar, null);
        actionbarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

        TextView labelTextView = (TextView) actionbarView.findViewById(R.id.account_actionbar_label);
        labelTextView.setTypeface(Fonts.helveticaNeueLight);

        ImageButton backButton = (ImageButton) actionbarView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });

        Button editButton = (Button) actionbarView.findViewById(R.id.account_edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode toggles only when online, and the footer's visibility follows the new
                // mode.
                if (Utils.isConnected(getActivity())) {
                    isEditMode = !isEditMode;
                    adapter.setEditable(isEditMode);
                    if (isEditMode) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    showNoInternetConnectionWindow();
                }
            }
        });

        actionBar.setCustomView(actionbarView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag, adapter and footer are reset, so the next edit tap always turns edit mode on.
        isEditMode = false;
        adapter.setEditable(false);
        footerView.setVisibility(View.GONE);
    }
}
