/*
 * Shows one user's profile and reacts to follow, list, scroll and navigation taps. onCreate
 * resolves the profile id and any parcelled profile from the arguments. initLoad then takes the
 * profile from ProfileController, from those arguments or from a server request, and
 * activateLayout inflates a celebrity or a standard layout into the placeholder from onCreateView.
 * In the standard layout the header sits over a community list whose first row is an empty spacer
 * of the same height, and the scroll listener slides the header up by at most MAX_HEIGHT_OFFSET.
 * Follow taps go through UserFollowing, and isFollowingProcess blocks overlapping requests.
 */
package me.zensanex.activity.profile;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.explore.ExploreTabFragment;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.findFriends.FindFriendsFragment;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.friends.FriendsFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.adapter.ProfileCommunitiesAdapter;
import me.zensanex.activity.profile.qr.QrCodeFragment;
import me.zensanex.activity.profile.settings.ManageAccountFragment;
import me.zensanex.activity.profile.settings.SettingsFragment;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.StringUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ProfileFragment extends BaseFragment {

    /**
     * Log tag used by the scroll listener.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();


    private ProgressBar progressBar;
    private ProgressBar inviteProgressBar;

    /**
     * Background image of the standard layout; the celebrity layout does not assign it.
     */
    private URLImageView backgroundImageView;

    private TextView coinsNumberTextView;
    private TextView coinsTextView;

    private TextView followingNumberTextView;
    private TextView followingTextView;

    private TextView followersNumberTextView;
    private TextView followersTextView;

    private RoundedProgressWebImageView profileImageView;
    private TextView nameTextView;
    private TextView userNameTextView;
    private TextView statusTextView;

    /**
     * Row of buttons under the header; calculateHeaderHeight uses its height and top padding to
     * decide how much of the header stays visible.
     */
    private LinearLayout buttonsLayout;
    private Button settingsButton;
    private ImageButton backButton;
    /**
     * Icon in the custom action bar, assigned in prepareActionBar; its image and click target
     * depend on the signed-in user.
     */
    private ImageView actionButton;

    private LinkifyTextView bioTextView;

    private ImageView verifiedProfileBadge;

    private LinearLayout followingBtn;
    private LinearLayout followersBtn;
    private LinearLayout followBtn;
    private LinearLayout activityBtn;
    private Button qrButton;

    /**
     * Profile being shown; null until onCreate or initLoad fills it, and the bind methods read it
     * without a null check, so they run only from activateLayout after its non-null check or from
     * views built there.
     */
    private ZensanexUserProfile mProfile;

    private ListView listView;
    /**
     * Fixed header drawn over the list; the scroll listener moves it with setY.
     */
    private RelativeLayout listViewHeader;

    /**
     * Empty spacer added as the list's first row so the first community starts below
     * listViewHeader.
     */
    private View header;
    /**
     * Distance in pixels the header may slide up; 0 until calculateHeaderHeight runs after the
     * first layout pass, so the header cannot move before then.
     */
    public int MAX_HEIGHT_OFFSET = 0;
    /**
     * Created in onCreate so the reload listener and the list can use it before or after the view
     * exists.
     */
    private ProfileCommunitiesAdapter adapterCommunities;
    /**
     * Id compared with isMineProfile; it comes from "profile_id" or, failing that, from the
     * parcelled profile, and stays null if neither is given.
     */
    private String profileId;

    /**
     * True while a follow or unfollow request is running; set in clickFollow and cleared in its
     * callback.
     */
    private boolean isFollowingProcess;

    private ImageView followImage;
    private ProgressBar followProgressBar;
    private TextView followButtonText;

    /**
     * Builds arguments for the signed-in user's own profile; returns null when the controller, its
     * profile or the profile's id is missing, and onCreate then reads no arguments.
     */
    public static Bundle args() {
        if ((ProfileController.sharedInstance() != null)
                && (ProfileController.sharedInstance().getProfile() != null)
                && (ProfileController.sharedInstance().getProfile().getId() != null)) {
            return args(ProfileController.sharedInstance().getProfile().getId());
        }
        return null;
    }

    /**
     * Stores the id under "profile_id", the key onCreate reads back.
     */
    private static Bundle args(final String profileId) {
        final Bundle bundle = new Bundle();
        bundle.putString("profile_id", profileId);
        return bundle;
    }

    /**
     * Only the id is passed; initLoad takes the profile from the controller if it is the user's
     * own, otherwise fetches it.
     */
    public static ProfileFragment newInstance(String profileId) {
        final ProfileFragment mProfileFragment = new ProfileFragment();
        mProfileFragment.setArguments(args(profileId));
        return mProfileFragment;
    }

    /**
     * No "profile_id" is stored, so onCreate takes the id from the profile, and initLoad shows
     * this profile without a request unless it is the signed-in user's own.
     */
    public static ProfileFragment newInstance(ZensanexUserProfile userProfile) {

        ProfileFragment mProfileFragment = new ProfileFragment();

        Bundle args = new Bundle();
        args.putParcelable("userProfile", userProfile);
        mProfileFragment.setArguments(args);

        return mProfileFragment;
    }

    /**
     * Reads the arguments, registers the reload listener and creates the adapter; the cast of
     * parentActivity requires the host to be a HomeActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(true);

        Bundle args = getArguments();
        if (args != null) {
            profileId = getArguments().getString("profile_id");
            mProfile = getArguments().getParcelable("userProfile");
            // The explicit id wins; for a fragment made by newInstance(profile) the id is null
            // here and is copied from the profile.
            if (profileId == null) {
                if (mProfile != null) {
                    profileId = mProfile.getId();
                }
            }
        }

        ((HomeActivity) parentActivity).setOnReloadProfileListener(onReloadProfileListener);
        adapterCommunities = new ProfileCommunitiesAdapter();
    }

    /**
     * Only the empty placeholder is inflated here; the real layout is added by activateLayout,
     * possibly later when a server response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.profile_layout_empty, container, false);
        initLoad(inflater);
        return fragmentView;
    }

    /**
     * Inflates the celebrity layout without a parent, since activateLayout adds it to the
     * placeholder. It assigns only the fields this layout has; list, background, coins and buttons
     * fields are not set here, so updateProfileHeader and calculateHeaderHeight are not used for
     * it. The follow click listener is attached later in bindCelebrityProfile, and the two label
     * views stay local because they only get a typeface.
     */
    private View initCelebrityView(LayoutInflater inflater, ViewGroup container) {

        View fragmentView;

        fragmentView = inflater.inflate(R.layout.profile_layout_celebrity, container, false);

        profileImageView = (RoundedProgressWebImageView) fragmentView.findViewById(R.id.profile_image);
        nameTextView = (TextView) fragmentView.findViewById(R.id.fullUserName);
        userNameTextView = (TextView) fragmentView.findViewById(R.id.username);
        statusTextView = (TextView) fragmentView.findViewById(R.id.status);
        bioTextView = (LinkifyTextView) fragmentView.findViewById(R.id.profile_bio);
        bioTextView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.USERNAME));
        followBtn = (LinearLayout) fragmentView.findViewById(R.id.profile_follow_button);
        followersNumberTextView = (TextView) fragmentView.findViewById(R.id.profile_followers_number);
        followingNumberTextView = (TextView) fragmentView.findViewById(R.id.profile_following_number);
        TextView followersLabelTextView = (TextView) fragmentView.findViewById(R.id.profile_followers_label);
        TextView followingLabelTextView = (TextView) fragmentView.findViewById(R.id.profile_following_label);
        followImage = (ImageView) fragmentView.findViewById(R.id.followImage);
        followProgressBar = (ProgressBar) fragmentView.findViewById(R.id.followProgressBar);

        followersLabelTextView.setTypeface(Fonts.helveticaNeue);
        followingLabelTextView.setTypeface(Fonts.helveticaNeue);
        nameTextView.setTypeface(Fonts.helveticaNeueMedium);
        userNameTextView.setTypeface(Fonts.helveticaNeueLight);
        statusTextView.setTypeface(Fonts.helveticaNeueLight);
        bioTextView.setTypeface(Fonts.helveticaNeueLight);
        followersNumberTextView.setTypeface(Fonts.helveticaNeueMedium);
        followingNumberTextView.setTypeface(Fonts.helveticaNeueMedium);

        followButtonText = (TextView) fragmentView.findViewById(R.id.profile_follow_button_text);
        followButtonText.setTypeface(Fonts.helveticaNeueBold);

        settingsButton = (Button) fragmentView.findViewById(R.id.profile_settings_button);
        settingsButton.setTypeface(Fonts.helveticaNeueBold);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(SettingsFragment.getInstance());
            }
        });

        return fragmentView;
    }

    /**
     * Inflates the standard layout, finds its views, sets click handlers and typefaces, and defers
     * header sizing to the first layout pass. It reads mProfile's roles at once, so it must run
     * after the profile is known, as activateLayout ensures.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {


        View fragmentView;

        fragmentView = inflater.inflate(R.layout.profile_layout, container, false);

        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        backgroundImageView = (URLImageView) fragmentView.findViewById(R.id.background_image_view);
        buttonsLayout = (LinearLayout) fragmentView.findViewById(R.id.buttons_layout);
        profileImageView = (RoundedProgressWebImageView) fragmentView.findViewById(R.id.profile_image);
        verifiedProfileBadge = (ImageView) fragmentView.findViewById(R.id.verified_profile_badge);

        // A profile with the MANAGER role gets the verified badge; the badge's visibility is not
        // changed otherwise.
        if (mProfile.getRoles().contains(UserRole.ERoleType.MANAGER)) {
            verifiedProfileBadge.setVisibility(View.VISIBLE);
        }

        nameTextView = (TextView) fragmentView.findViewById(R.id.name);
        userNameTextView = (TextView) fragmentView.findViewById(R.id.username);
        statusTextView = (TextView) fragmentView.findViewById(R.id.status);
        bioTextView = (LinkifyTextView) fragmentView.findViewById(R.id.profile_bio);
        bioTextView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.USERNAME));
        followImage = (ImageView) fragmentView.findViewById(R.id.followImage);
        followProgressBar = (ProgressBar) fragmentView.findViewById(R.id.followProgressBar);

        followBtn = (LinearLayout) fragmentView.findViewById(R.id.profile_follow_button);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFollow();
            }
        });
        followingBtn = (LinearLayout) fragmentView.findViewById(R.id.following_button);
        followingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The followers and following lists need the network, so without a connection only
                // a popup is shown.
                if (Utils.isConnected(getActivity())) {
                    pushFragment(FriendsFragment.newInstance(mProfile, ZensanexUserProfile.FOLLOWED));
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        });
        settingsButton = (Button) fragmentView.findViewById(R.id.profile_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(SettingsFragment.getInstance());
            }
        });
        qrButton = (Button) fragmentView.findViewById(R.id.profile_qr_button);

        // The QR button is shown only for profiles whose QR is active.
        if (mProfile != null && mProfile.isActiveQr()) {
            qrButton.setVisibility(View.VISIBLE);
        }

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(QrCodeFragment.newInstance());
            }
        });

        followingNumberTextView = (TextView) fragmentView.findViewById(R.id.profile_following_number);
        followingTextView = (TextView) fragmentView.findViewById(R.id.profile_following_text);
        followersBtn = (LinearLayout) fragmentView.findViewById(R.id.followers_button);
        followersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(getActivity())) {
                    pushFragment(FriendsFragment.newInstance(mProfile, ZensanexUserProfile.FOLLOWER));
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        });
        followersNumberTextView = (TextView) fragmentView.findViewById(R.id.profile_followers_number);
        followersTextView = (TextView) fragmentView.findViewById(R.id.profile_followers_text);
        activityBtn = (LinearLayout) fragmentView.findViewById(R.id.activity_button);
        activityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(ProfileActivityFragment.newInstance(mProfile));
            }
        });
        coinsNumberTextView = (TextView) fragmentView.findViewById(R.id.profile_coins_number);
        coinsTextView = (TextView) fragmentView.findViewById(R.id.profile_coins_text);

        coinsNumberTextView.setTypeface(Fonts.helveticaNeueMedium);
        coinsTextView.setTypeface(Fonts.helveticaNeue);

        followingNumberTextView.setTypeface(Fonts.helveticaNeueMedium);
        followingTextView.setTypeface(Fonts.helveticaNeue);

        followersNumberTextView.setTypeface(Fonts.helveticaNeueMedium);
        followersTextView.setTypeface(Fonts.helveticaNeue);

        nameTextView.setTypeface(Fonts.helveticaNeueMedium);
        userNameTextView.setTypeface(Fonts.helveticaNeueLight);
        statusTextView.setTypeface(Fonts.helveticaNeueLight);
        bioTextView.setTypeface(Fonts.helveticaNeueLight);

        settingsButton.setTypeface(Fonts.helveticaNeueBold);
        qrButton.setTypeface(Fonts.helveticaNeueBold);

        followButtonText = (TextView) fragmentView.findViewById(R.id.profile_follow_button_text);
        followButtonText.setTypeface(Fonts.helveticaNeueBold);

        listView = (ListView) fragmentView.findViewById(R.id.profile_list_view);

        listViewHeader = (RelativeLayout) fragmentView.findViewById(R.id.header_list);
        header = new View(getActivity());

        // listViewHeader has no height until it has been laid out, so sizing waits for the first
        // global layout. The listener removes itself after one run, since calculateHeaderHeight
        // adds a list header each time it runs. Below Jelly Bean the older
        // removeGlobalOnLayoutListener name is used, as removeOnGlobalLayoutListener does not
        // exist there.
        listViewHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                calculateHeaderHeight();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    listViewHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    listViewHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });

        // The click listener subtracts one from the row position to skip the spacer row.
        listView.setOnItemClickListener(onItemClickListener);
        return fragmentView;
    }

    /**
     * Replaces the system action bar content with the custom profile bar; a null background lets
     * the header show through. On the root profile tab, whose navigation tag is "profile", the
     * explore button shows and back is hidden; elsewhere it is the other way round.
     */
    public void prepareActionBar(LayoutInflater inflater) {

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            View actionBarView = inflater.inflate(R.layout.profile_action_bar, null);
            backButton = (ImageButton) actionBarView.findViewById(R.id.profile_back_btn);
            inviteProgressBar = (ProgressBar) actionBarView.findViewById(R.id.inviteProgressBar);
            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.profile_title);
            actionButton = (ImageView) actionBarView.findViewById(R.id.profile_user_status_button);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popFragment();
                }
            });

            ImageView exploreButton = (ImageView) actionBarView.findViewById(R.id.menuButton);
            exploreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushFragment(ExploreTabFragment.newInstance());
                }
            });

            if (getNavigationFragment() != null && getNavigationFragment().getTag().equalsIgnoreCase("profile")) {
                exploreButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
            } else {
                exploreButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * On the signed-in user's own profile the follow button is hidden and settings plus the action
     * icon are shown; on any other profile the reverse. The icon's target is chosen when tapped:
     * users with post-creation rights go to account management, others to finding friends if
     * online.
     */
    private void changeActionButtonText() {
        if (isAdded()) {
            if (ProfileController.sharedInstance().isMineProfile(profileId)) {
                followBtn.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProfileController.sharedInstance().getProfile().hasRulesToCreatePost()) {
                            pushFragment(ManageAccountFragment.getInstance());
                        } else {
                            if (Utils.isConnected(getActivity())) {
                                pushFragment(FindFriendsFragment.newInstance());
                            } else {
                                showNoInternetConnectionPopup();
                            }
                        }
                    }
                });

            } else {
                followBtn.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing while mProfile is null. Placeholder children are removed first so repeated
     * calls do not stack layouts. prepareActionBar runs first because updateActionBar uses the
     * backButton it assigns, and each init method runs before its bind method, since binding uses
     * the views it finds.
     */
    private void activateLayout(LayoutInflater inflater) {
        if (mProfile != null) {
            prepareActionBar(inflater);

            RelativeLayout dummyBackground;
            dummyBackground = (RelativeLayout) fragmentView.findViewById(R.id.dummyBackground);
            dummyBackground.removeAllViews();

            if (mProfile.isCelebrity()) {
                dummyBackground.addView(initCelebrityView(inflater, null));
                bindCelebrityProfile();
                updateActionBar();
            } else {
                dummyBackground.addView(initView(inflater, null));
                // The standard list and header fade in; the celebrity layout appears without
                // animation.
                changeVisibilityWithAnimation(listView, false, true);
                changeVisibilityWithAnimation(listViewHeader, false, true);

                bindProfile();
                updateActionBar();
            }
        }
    }

    /**
     * Three cases: the signed-in user's own profile is always read from the controller, replacing
     * any parcelled one; another user's parcelled profile is used directly; otherwise it is
     * fetched by id. The inflater is kept so activateLayout can inflate once the response arrives.
     */
    private void initLoad(final LayoutInflater inflater) {
        if (ProfileController.sharedInstance().isMineProfile(profileId)) {
            mProfile = ProfileController.sharedInstance().getProfile();
            activateLayout(inflater);
        } else {
            if (mProfile == null) {
                ZensanexProductionApi.getFriendProfile(profileId, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        // A response that arrives after the fragment stopped being resumed is
                        // dropped, so no layout is built for a fragment the user has left.
                        if (isResumed()) {
                            switch (message) {
                                case SUCCESS:
                                    if (result instanceof ZensanexUserProfile) {
                                        mProfile = (ZensanexUserProfile) result;
                                        activateLayout(inflater);
                                    }
                                    break;
                                // Errors show a dialog and pop this fragment, as there is nothing
                                // to display; a FAIL without a ZensanexErrors result is ignored.
                                case FAIL:
                                    if (result instanceof ZensanexErrors) {
                                        showAlertDialogWithPopFragment((ZensanexErrors) result);
                                    }
                                    break;
                                case NO_CONNECTION:
                                    showNoInternetConnectionPopup();
                                    popFragment();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            } else {
                activateLayout(inflater);
            }
        }
    }

    /**
     * Fills the standard header and the community list; the status tutorial is shown only on the
     * user's own profile.
     */
    private void bindProfile() {
        if (isAdded()) {
            updateProfileHeader();
            updateCommunitiesList();

            if (ProfileController.sharedInstance().isMineProfile(profileId)) {
                TutorialManager.getInstance().show(TutorialAction.Status.getAction(), getActivity());
            }
        }
    }

    /**
     * Binds the celebrity layout: tinted background, image, name, lower-cased username, bio,
     * follow state, counts and the taps that open follower lists.
     */
    private void bindCelebrityProfile() {

        if (isAdded()) {

            fragmentView.setBackgroundColor(getResources().getColor(R.color.settings_background_celebrity));
            RelativeLayout background = (RelativeLayout) fragmentView.findViewById(R.id.celebrityBackground);

            // The tint comes from the shown profile. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            if (mProfile.getCelebrityColor() != null)
                background.setBackgroundColor(Color.parseColor(mProfile.getCelebrityColor()));

            profileImageView.setUrl(mProfile.getProfileImage());
            nameTextView.setText(mProfile.getFullName());
            userNameTextView.setText("@" + mProfile.getUsername().toLowerCase());

            // "Follows you" appears only when the shown user follows the viewer and the profile is
            // not the viewer's own.
            if (mProfile.isFollowed() && !ProfileController.sharedInstance().isMineProfile(mProfile.getId())) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(getResources().getString(R.string.follows_you));
            } else {
                statusTextView.setVisibility(View.GONE);
            }

            final RelativeLayout followersContainer = (RelativeLayout) fragmentView.findViewById(R.id.followersCountContainer);
            final RelativeLayout followingContainer = (RelativeLayout) fragmentView.findViewById(R.id.followingCountContainer);

            followingContainer.setVisibility(View.VISIBLE);

            if (!Utils.isEmpty(mProfile.getBio())) {

                bioTextView.setVisibility(View.VISIBLE);
                bioTextView.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.USERNAME));
                bioTextView.setText(mProfile.getBio());

            } else {
                bioTextView.setVisibility(View.GONE);
            }

            // changeFollowButtonText, called below, sets the button text again and decides what
            // ends up shown.
            if (mProfile.isFollow()) {
                followButtonText.setText(getResources().getString(R.string.follow));
            } else {
                followButtonText.setText(getResources().getString(R.string.following_uppercase));
            }

            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFollow();
                }
            });

            changeFollowButtonText();

            followersContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isConnected(getActivity())) {
                        pushFragment(FriendsFragment.newInstance(mProfile, ZensanexUserProfile.FOLLOWER));
                    } else {
                        showNoInternetConnectionPopup();
                    }
                }
            });

            followingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isConnected(getActivity())) {
                        pushFragment(FriendsFragment.newInstance(mProfile, ZensanexUserProfile.FOLLOWED));
                    } else {
                        showNoInternetConnectionPopup();
                    }
                }
            });

            // Followers show getFollowedCount and following shows getFollowCount, the same mapping
            // as the standard header.
            followersNumberTextView.setText(String.valueOf(mProfile.getFollowedCount()));
            followingNumberTextView.setText(String.valueOf(mProfile.getFollowCount()));


        }

    }

    /**
     * The adapter takes the hub list together with the status map, so both come from the same
     * profile.
     */
    private void updateCommunitiesList() {
        adapterCommunities.updateHubList(mProfile.getHubList(), mProfile.getStatusMap());
    }

    /**
     * Row 0 is the spacer, so row 3 opens the hub at index 2. The bounds check drops the spacer
     * (index -1) and any row beyond the hub list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the first list row is the spacer header view
            position = position - 1;
            if (position >= 0 && position < mProfile.getHubList().size()) {
                pushFragment(BadgesFragment.newInstance(mProfile, mProfile.getHubList().get(position)));
            }
        }
    };

    /**
     * Fills the standard header; skipped when the fragment is hidden or detached, because it
     * touches views and resources.
     */
    private void updateProfileHeader() {

        if (!isHidden() && isAdded()) {

            ZensanexThreadMedia.downloadResizedImage(
                    ApplicationLoader.getInstance().getImageLoader(),
                    mProfile.getBackgroundImage(),
                    backgroundImageView,
                    false,
                    null);

            profileImageView.setDefaultResource(R.drawable.avatar_default_grey);
            profileImageView.setIsAvatar(true);
            profileImageView.setUrl(mProfile.getProfileImage());

            // Missing name parts become empty strings, so first name "Ana" with no last name shows
            // as "Ana ".
            nameTextView.setText((mProfile.getFirstName() == null ? "" : mProfile.getFirstName()) + " "
                    + (mProfile.getLastName() == null ? "" : mProfile.getLastName()));
            if (!Utils.isEmpty(mProfile.getBio())) {

                // Bio links take the current hub's color when a hub is set; Color.parseColor
                // throws on a string it cannot parse.
                if (ApplicationLoader.getInstance().getHub() != null) {
                    bioTextView.setLinkTextColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));
                }
                bioTextView.setText(mProfile.getBio(), TextView.BufferType.SPANNABLE);
                bioTextView.setVisibility(View.VISIBLE);
                bioTextView.setOnClickListener(null);

            } else if (ProfileController.sharedInstance().getProfile() != null && ProfileController.sharedInstance().isMineProfile(profileId)) {
                bioTextView.setText(getString(R.string.add_bio));
                bioTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pushFragment(SettingsFragment.getInstance("bio"));
                    }
                });

            } else {
                // INVISIBLE rather than GONE, so the bio keeps its space in the header.
                bioTextView.setVisibility(View.INVISIBLE);
                bioTextView.setOnClickListener(null);
            }

            if (mProfile.isFollowed() && !ProfileController.sharedInstance().isMineProfile(mProfile.getId())) {

                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(getResources().getString(R.string.follows_you));

            } else {

                statusTextView.setVisibility(View.GONE);
            }

            // The scroll listener is attached here, after the views it moves have been found.
            listView.setOnScrollListener(onScrollListener);

            userNameTextView.setText("@" + mProfile.getUsername());
            followingNumberTextView.setText(String.valueOf(mProfile.getFollowCount()));
            followersNumberTextView.setText(String.valueOf(mProfile.getFollowedCount()));
            // Coins use a short decimal format from StringUtils, unlike the plain follower counts.
            coinsNumberTextView.setText(StringUtils.formatDecimalShort(mProfile.getCoins()));

            changeFollowButtonText();

        }

    }

    /**
     * Example: header 600 px, buttons row 120 px, action bar 96 px, buttons top padding 20 px
     * gives 600 - 120 - 96 + 20 = 404, so the header can rise 404 px and the buttons row, less its
     * top padding, stays below the action bar. The spacer gets the full header height so the list
     * starts under it.
     */
    private void calculateHeaderHeight() {
        //Height header = user image + text
        MAX_HEIGHT_OFFSET = listViewHeader.getHeight() - buttonsLayout.getHeight() - getActionbarHeight() + buttonsLayout.getPaddingTop();
        //Height header = full header listViewHeader
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listViewHeader.getHeight());
        header.setLayoutParams(p);

        // The header view is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(adapterCommunities);
    }

    /**
     * Last header Y offset, zero or negative; kept between scroll events so the header stays put
     * when the spacer scrolls off screen.
     */
    private int headerOffsetTop = 0;

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // While the spacer is on screen the header follows it: with MAX_HEIGHT_OFFSET 404, a
            // spacer at Y -150 gives offset 150 and header Y -150, and one at Y -500 is clamped to
            // 404. A positive spacer Y, such as +10 on overscroll, gives a negative offset, and
            // the stored offset stays as it was.
            if (header != null && listView.getChildCount() > 0) {

                View firstVisibleItemView = firstVisibleItem == 0 ? view.getChildAt(0) : null;
                if (firstVisibleItemView != null) {
                    int offset = Math.min((int) -firstVisibleItemView.getY(), MAX_HEIGHT_OFFSET);
                    if (offset >= 0) {
                        headerOffsetTop = -offset;
                    }
                    listViewHeader.setY(headerOffsetTop < -MAX_HEIGHT_OFFSET ? -MAX_HEIGHT_OFFSET : headerOffsetTop);
                } else if (headerOffsetTop < 0) {
                    listViewHeader.setY(headerOffsetTop < -MAX_HEIGHT_OFFSET ? headerOffsetTop : -MAX_HEIGHT_OFFSET);
                }

                Logger.d(TAG, "header offset top = " + headerOffsetTop);
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Refreshes the action bar after binding. The icon depends on the signed-in user's rights, not
     * the shown profile's: switch-accounts without padding for users who may create posts,
     * add-friends for others.
     */
    private void updateActionBar() {

        changeActionButtonText();

        if (getNavigationFragment() != null && getNavigationFragment().getTag().equalsIgnoreCase("profile")) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        if (actionButton != null) {
            if (ProfileController.sharedInstance().getProfile() != null && ProfileController.sharedInstance().getProfile().hasRulesToCreatePost()) {
                actionButton.setImageResource(R.drawable.switch_accounts);
                actionButton.setPadding(0, 0, 0, 0);
            } else {
                actionButton.setImageResource(R.drawable.add_friends);
            }
        }
    }

    /**
     * Requests the server stream for the hub with the current time and 10, and passes the outcome
     * to redirect.
     */
    private void performChangeHub(final ZensanexHub hub) {

        ZensanexThreadManager.getServerStream(hub.getId(), new Date(), 10, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                redirect(hub, message);
            }
        });
    }

    /**
     * The progress dialog is hidden first in every case. Success replaces the root fragment with
     * the feed; no connection and other failures each show an alert with a retry option.
     */
    private void redirect(ZensanexHub hub, ZensanexResponseType message) {
        hideProgressDialog();

        switch (message) {
            case SUCCESS:
                if (parentActivity != null) {
                    ((HomeActivity) parentActivity).switchRootFragment(FeedFragment.getInstance(), HomeActivity.LEFT_RIGHT, FeedFragment.TAG);
                }
                break;
            case NO_CONNECTION:
                showAlert(hub, getResources().getString(R.string.noConnection));
                break;
            default:
                showAlert(hub, getResources().getString(R.string.serverlFailed));
                break;
        }
    }

    /**
     * Try again shows the progress dialog and repeats performChangeHub, so it retries until
     * success or until cancel is pressed; cancel only closes the dialog.
     */
    private void showAlert(final ZensanexHub hub, String message) {
        PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DIALOG_TYPE, getString(R.string.error_title), message, getActivity(),
                new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int buttonId) {
                        switch (buttonId) {
                            case PopupAlertDialog.OK: {
                                showProgressDialog();
                                performChangeHub(hub);
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }, getString(R.string.tryAgain), getString(R.string.cancel));
    }

    /**
     * The animated branch fades with fill-after over 300 ms without changing visibility, and
     * resets alpha to 1 when the fade ends; the plain branch switches between INVISIBLE and
     * VISIBLE.
     */
    private void changeVisibilityWithAnimation(final View view, boolean hidden, boolean animated) {
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), hidden ? R.anim.fade_out : R.anim.fade_in);
            anim.setDuration(300);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(anim);
        } else {
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.user_profile_title);
    }

    /**
     * Implemented below and registered with HomeActivity in onCreate.
     */
    public interface OnReloadProfileListener {
        void onReloadProfile();
    }

    /**
     * Reloads the community list from the signed-in user's profile while that profile is shown. It is posted to the UI thread
     * because it may be called from elsewhere, and the adapter must be touched on that thread.
     */
    private OnReloadProfileListener onReloadProfileListener = new OnReloadProfileListener() {
        @Override
        public void onReloadProfile() {
            if (parentActivity != null && adapterCommunities != null) {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The own-profile check runs on the UI thread when the task runs, so
                        // another user's profile is never overwritten with the signed-in user's
                        // hubs.
                        if (ProfileController.sharedInstance().isMineProfile(profileId)) {
                            adapterCommunities.updateHubList(ProfileController.sharedInstance().getProfile().getHubList(),
                                    ProfileController.sharedInstance().getProfile().getStatusMap());
                        }
                    }
                });
            }
        }
    };

    /**
     * The spinner replaces the icon and text on every tap, but a new request starts only when none
     * is running. The callback clears the flag, restores the views, then either recomputes the
     * text from mProfile or shows the error.
     */
    private void clickFollow() {
        followProgressBar.setVisibility(View.VISIBLE);
        followImage.setVisibility(View.GONE);
        followButtonText.setVisibility(View.GONE);

        if (!isFollowingProcess) {
            isFollowingProcess = true;
            UserFollowing.switchFollowingState(mProfile, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    isFollowingProcess = false;
                    followProgressBar.setVisibility(View.GONE);
                    followImage.setVisibility(View.VISIBLE);
                    followButtonText.setVisibility(View.VISIBLE);

                    if (error == null) {
                        changeFollowButtonText();
                    } else {
                        showAlertDialog(error);
                    }

                }
            });
        }
    }

    /**
     * Shows "following" with its icon when the shown user is followed; otherwise, and always on
     * the user's own profile, "follow" with the icon hidden.
     */
    private void changeFollowButtonText() {
        if (isAdded()) {
            if (mProfile.isFollow() && !ProfileController.sharedInstance().isMineProfile(mProfile.getId())) {
                followButtonText.setText(getResources().getString(R.string.following_uppercase));
                followImage.setVisibility(View.VISIBLE);
            } else {
                followButtonText.setText(getResources().getString(R.string.follow));
                followImage.setVisibility(View.GONE);
            }
        }
    }
}
