/*
 * Shows one hub's badges for a user profile in two grids, earned and locked, under a header with
 * the hub's name, colour gradient, the user's status badge and a badge count. The profile and hub
 * arrive as arguments and are read in onCreate, which also builds both adapters. onCreateView
 * installs a custom action bar with a back button and inflates the layout. The header is filled
 * after the first layout pass because the title width depends on measured action bar sizes.
 * onResume requests the badges only when the profile may be viewed, and tapping the hub image
 * switches to that hub, offering to join it first when the user is not subscribed.
 */
package me.zensanex.activity.profile;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.AchieveAlertInfoView;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.adapter.MyBadgesAdapter;
import me.zensanex.activity.profile.view.ExpandableHeightGridView;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class BadgesFragment extends BaseFragment {
	
	public static final String TAG = BadgesFragment.class.getSimpleName();
	
	/**
	 * Both are read from the arguments in onCreate and are used by the header, the badge request
	 * and every click handler.
	 */
	private ZensanexUserProfile mProfile;
	private ZensanexHub mHub;
	
	/**
	 * Created in onCreate, so they outlive the views. They are filled only while empty, so a later
	 * onResume does not reload badges already shown.
	 */
	private MyBadgesAdapter adapterUnLockedBadges;
	private MyBadgesAdapter adapterLockedBadges;

    private ExpandableHeightGridView gridUnlocked;
    private ExpandableHeightGridView gridLocked;

    private View actionBarView;
    private ImageView backButton;
    private ProgressBar progressBar;
    private EmptyView emptyView;

    /**
     * Content container hidden when the profile may not be viewed; the local of the same name in
     * onCreateView is a different variable.
     */
    private View view;


    /**
     * The keys "profile" and "hub" must match those read back in onCreate.
     */
    public static BadgesFragment newInstance(ZensanexUserProfile profile, ZensanexHub hub) {
		BadgesFragment fragment = new BadgesFragment();
		Bundle args = new Bundle();
		args.putParcelable("profile", profile);
		args.putParcelable("hub", hub);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();						
		if (args != null) {
			mHub = args.getParcelable("hub");
			mProfile = args.getParcelable("profile");
		}

		// Making the adapters here rather than in onCreateView keeps their data when the view is
		// torn down and recreated.
		adapterUnLockedBadges = new MyBadgesAdapter();
		adapterLockedBadges = new MyBadgesAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		// With no parent container no view is made, and the action bar setup is skipped as well.
		if (container == null) return null;

        prepareActionBar(inflater);

		view = initView(inflater, container);		
		
		return view;		
	}

    /**
     * actionBarView and backButton are assigned only when the activity has an action bar, and
     * uploadTitleView reads both. The options menu is invalidated so the activity rebuilds it for
     * this screen.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        FragmentActivity fragmentActivity = getActivity();

        fragmentActivity.invalidateOptionsMenu();
        ActionBar actionBar = fragmentActivity.getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBarView = inflater.inflate(R.layout.profile_badges_action_bar, null);
            backButton = (ImageView) actionBarView.findViewById(R.id.badgesBackButton);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.profile_badges, container, false);

        if (fragmentView != null) {
            view = fragmentView.findViewById(R.id.view);
            progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);

            gridUnlocked = (ExpandableHeightGridView) fragmentView.findViewById(R.id.earnedBadges);
            gridUnlocked.setOnItemClickListener(onUnlockBadgeClickListener);

            gridLocked = (ExpandableHeightGridView) fragmentView.findViewById(R.id.lockedBadges);
            gridLocked.setOnItemClickListener(onLockBadgeClickListener);

            gridUnlocked.setExpanded(true);
            gridLocked.setExpanded(true);

            emptyView = (EmptyView) fragmentView.findViewById(R.id.emptyView);

            gridUnlocked.setAdapter(adapterUnLockedBadges);
            gridLocked.setAdapter(adapterLockedBadges);

            // The header needs measured widths, which exist only after layout. The listener
            // removes itself after its first call so the header is built once. Before Jelly Bean
            // the removal method had its older name.
            fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    uploadTitleView(fragmentView);
                    if (AppUtil.hasJellyBean()) {
                        fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        return fragmentView;
    }

    @Override
	public void onResume() {
		super.onResume();
				
		// Badges are requested only when the profile may be viewed; otherwise the content is
		// hidden and the empty view is shown. INVISIBLE keeps the content's layout space. The
		// spinner is hidden once the response arrives, and a failure shows its error.
		if (ProfileController.sharedInstance().canViewProfile(mProfile)){
            ZensanexThreadHub.getBadges(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    // Every non-SUCCESS type takes the else branch. A result that is not
                    // ZensanexErrors only hides the spinner, with no message.
                    if (message == ZensanexResponseType.SUCCESS)
                    {
                        uploadUnLockBadges();
                        uploadLockBadges();
                        progressBar.setVisibility(View.GONE);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        if (result instanceof ZensanexErrors) {
                            showAlertDialog((ZensanexErrors) result);
                        }
                    }
                }
            }, mHub, mProfile);
		}
		else {
            // INVISIBLE rather than GONE, so the hidden content still takes up its space.
            view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The hub object is expected to hold the badge lists once the request succeeds. The second
	 * argument of setData is false here and true for the locked list.
	 */
	private void uploadUnLockBadges() {
        if (adapterUnLockedBadges.isEmpty()) {
            adapterUnLockedBadges.setData(mHub.getUnLockedBadges(), false);
        }
	}

    private void uploadLockBadges() {
        if (adapterLockedBadges.isEmpty()) {
            adapterLockedBadges.setData(mHub.getLockedBadges(), true);
        }
        // Asks the locked grid and its ancestors not to intercept touch events.
        gridLocked.requestDisallowInterceptTouchEvent(true);
    }

    private void uploadTitleView(View fragmentView) {
        // Leaves room for a back-button width on each side so the centred title cannot overlap the
        // button. Example: a 720 px bar with a 96 px button gives a 528 px title as tall as the
        // bar.
        int hubNameWidth = actionBarView.getWidth() - 2 * backButton.getWidth();

        RelativeLayout.LayoutParams hubNameParams = new RelativeLayout.LayoutParams
                (hubNameWidth, actionBarView.getHeight());
        hubNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView hubName = (TextView) fragmentView.findViewById(R.id.profileBadgeHubName);
        hubName.setLayoutParams(hubNameParams);
        hubName.setGravity(Gravity.CENTER);

        final RoundedProgressWebImageView badgesHubImage = (RoundedProgressWebImageView) fragmentView.findViewById(R.id.myBadgesHubImage);
        URLImageView background = (URLImageView)fragmentView.findViewById(R.id.myBadgesBackground);
        TextView badgesDescription = (TextView)fragmentView.findViewById(R.id.profileBadgesDescriptionTextView);

        // This local spinner belongs to the status image in the header and shadows the list's
        // progressBar field.
        final ProgressBar progressBar = (ProgressBar)fragmentView.findViewById(R.id.myBadgesHubProgressBar);
        final URLImageView badgesHubStatus = (URLImageView) fragmentView.findViewById(R.id.myBadgesHubLevelImage);

        // Color.parseColor throws IllegalArgumentException when the hub's colour string is not a
        // recognised colour.
        GradientDrawable gradient = Colors.getGradient(Color.parseColor(mHub.getColor()), 0, 0);

        background.setBackgroundDrawable(gradient);

        hubName.setText(mHub.getName());
        badgesHubImage.setOnClickListener(onHubClickListener);

        StringBuilder stringBuilder = new StringBuilder();

        // The status badge is looked up by hub id. The text is its title, " - ", the count, then
        // the singular string for a count of exactly 1 and the plural otherwise. Example: title
        // Gold with 3 badges reads "Gold - 3" plus the plural word. With no badge and 0 badges it
        // reads "0" plus the plural word.
        ZensanexUserProfileBadge badge = mProfile.getStatusMap().get(mHub.getId());
        stringBuilder.append(Utils.isEmpty(badge) ? "" : badge.getTitle());
        stringBuilder.append(Utils.isEmpty(badge) ? "" : " - ");

        stringBuilder.append(mHub.getBadgesCount()).append(' ');
        stringBuilder.append(mHub.getBadgesCount() != 1 ?
                getResources().getString(R.string.profile_badges_badges) :
                getResources().getString(R.string.profile_badges_badge));

        badgesDescription.setText(stringBuilder);

        // With no status badge the spinner is hidden at once. With one, it stays until the image
        // reports 1, so a failed load leaves it showing and the image hidden.
        if (!Utils.isEmpty(badge)) {
            badgesHubStatus.loadBitmapFromURL(badge.getUrl(), new URLImageView.OnLoadBitmapFromURLListener() {
                @Override
                public void onLoad(int result) {
                    // 1 means the bitmap was loaded
                    if (result == 1) {
                        progressBar.setVisibility(View.GONE);
                        badgesHubStatus.setVisibility(View.VISIBLE);
                    }

                }
            });

        } else {
            progressBar.setVisibility(View.GONE);
        }

        hubName.setTypeface(Fonts.helveticaNeueLight);
        badgesDescription.setTypeface(Fonts.helveticaNeue);

        badgesHubImage.setBorderColor(Color.WHITE);
        // A 2 dp border is converted to pixels for the current screen density.
        badgesHubImage.setBorderWidth(Utils.convertDpToPixel(2));
        badgesHubImage.setDefaultResource(R.drawable.avatar_default_grey);
        badgesHubImage.setUrl(mHub.getThumbnailUrl());
    }

	@Override
	public String getTitle() {
		return getTitle(R.string.user_profile_badges);
	}

    /**
     * A subscribed hub is made active and HomeActivity switches to it at once. Otherwise a join
     * popup is shown; only its OK button does anything, and any other button leaves the current
     * hub as it is.
     */
    private void performChangeHub(final ZensanexHub hub){
        if(ProfileController.sharedInstance().isSubscribedToHub(hub)){
            ContentController.sharedInstance().setActiveHub(hub);
            ((HomeActivity)parentActivity).switchHub();
        }else{
            PopupAlertDialogBuilder.showJoinPopUp(getActivity(), hub.getName(), hub.getThumbnailUrl(), new PopupAlertDialog.PopupAlertDialogListener() {
                @Override
                public void onListen(int buttonId) {
                    switch(buttonId){
                        // join button
                        case PopupAlertDialog.OK:
                            // The dialog stays up during the subscribe call and is hidden first in
                            // the callback, whatever the result.
                            showProgressDialog();

                            ZensanexThreadHub.subscribeHub(hub.getId(), new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    hideProgressDialog();
                                    if (message == ZensanexResponseType.SUCCESS){
                                        // The hub is added to the locally held profile's hub list
                                        // before the switch. On failure, result is expected to be
                                        // ZensanexErrors.
                                        ProfileController.sharedInstance().getProfile().getHubList().add(hub);

                                        trackSubscribe(hub.getName());

                                        ContentController.sharedInstance().setActiveHub(hub);
                                        ((HomeActivity) parentActivity).switchHub();
                                    }
                                    else {
                                        ZensanexErrors errors = (ZensanexErrors) result;
                                        showAlertDialog(errors);
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    /**
     * Always acts on this fragment's own hub.
     */
    private View.OnClickListener onHubClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performChangeHub(mHub);
        }
    };

    private AdapterView.OnItemClickListener onUnlockBadgeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The info view receives the tapped cell and the hub colour parsed from its string.
            ZensanexUserProfileBadge badge = adapterUnLockedBadges.getItem(position);
            AchieveAlertInfoView infoView = AchieveAlertInfoView.newInstance(badge, view, Color.parseColor(mHub.getColor()));
            infoView.show(getActivity().getSupportFragmentManager(), AchieveAlertInfoView.TAG);
        }
    };

    private AdapterView.OnItemClickListener onLockBadgeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ZensanexUserProfileBadge badge = adapterLockedBadges.getItem(position);
            // A null item at the tapped position shows nothing, whereas the earned grid passes its
            // item on unchecked.
            if (badge != null) {
                AchieveAlertInfoView infoView = AchieveAlertInfoView.newInstance(badge, view, Color.parseColor(mHub.getColor()));
                infoView.show(getActivity().getSupportFragmentManager(), AchieveAlertInfoView.TAG);
            }
        }
    };
}
