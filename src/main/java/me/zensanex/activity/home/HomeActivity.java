/*
 * Runs the main tabbed screen and routes server events, push-launch data and in-app notifications
 * into the right tab. onCreate builds a tab host in which each tab is a NavigationFragment around
 * a root fragment: feed, community, an optional new-post tab, notifications and profile. One
 * BroadcastReceiver sorts socket answers by code and starts coin animations, achievement dialogs,
 * feed updates, hub-disabled dialogs, a forced logout or an in-app notification fetch. onResume
 * reads launch data from ContentController, selects a tab and, after a short delay, loads and
 * pushes the target topic, post or profile. isInAppNotificationShown and lastShownNotification
 * survive a hub switch because switchHub restarts this activity with both as intent extras, and
 * checkForInAppNotifications reads them back on resume.
 */
package me.zensanex.activity.home;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.SplashActivity;
import me.zensanex.activity.admin.AdminNewPostMainFragment;
import me.zensanex.activity.appwidenotifications.InAppNotificationBaseView;
import me.zensanex.activity.appwidenotifications.InAppNotificationViewFactory;
import me.zensanex.activity.base.NetworkConnectivityActivity;
import me.zensanex.activity.coinsanimation.CoinsAnimationsLayout;
import me.zensanex.activity.community.CommunityFragment;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.dialog.ProgressDialogFragment;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.findFriends.FindFriendsFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.fragment.FeedBarItemView;
import me.zensanex.activity.fragment.TabBarItemView;
import me.zensanex.activity.gallery.GalleryFragment;
import me.zensanex.activity.login.EmailConfirmedFragment;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.activity.notifications.NotificationsFragment;
import me.zensanex.activity.popup.AchieveAlertView;
import me.zensanex.activity.popup.HubDisabledAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.activity.shop.ProductPageFragment;
import me.zensanex.activity.stream.view.MusicBuffer;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.AcceleratorTimerView;
import me.zensanex.activity.views.tabhost.UglyTabHost;
import me.zensanex.activity.views.videoview.AbstractVideoView;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.EServerType;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.broadcast.ZensanexBroadCast;
import me.zensanex.api.gigya.ZensanexGigyaActions;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.notifications.ZensanexInAppNotification;
import me.zensanex.api.post.ParcelableImage;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexSocketAnswer;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.connection.ConnectionChangeReceiver;
import me.zensanex.connection.NoConnectionNewView;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TabTimeUtil;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.thread.ZensanexThreadUserProfile;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Main tab screen. It also observes NotificationCenter id 14, but only between onResume and
 * onPause, and refreshes the notifications badge when that id arrives.
 */
@SuppressWarnings("CanBeFinal")
public class HomeActivity extends NetworkConnectivityActivity
        implements NotificationCenter.Observer {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * These are the tags under which the tab host registers each tab's NavigationFragment, and
     * getTopFragment, getChildsFragmentList and the other lookups find fragments by the same
     * strings. buildTabHost adds tabs only for FEED, COMMUNITY, ADMIN (when the role check
     * passes), NOTIFICATION and PROFILE.
     */
    public static final String FEED_TAG = "feed";
    public static final String COMMUNITY_TAG = "community";
    public static final String CHALLENGE_TAG = "challenge";
    public static final String ADMIN_TAG = "admin";
    public static final String EXPLORE_TAG = "explore";
    public static final String NOTIFICATION_TAG = "notification";
    public static final String PROFILE_TAG = "profile";
    /**
     * Compared against the result code, not the request code, in onActivityResult; any activity
     * that returns this code makes the result go to the full-screen return listener.
     */
    public static final int RETURN_FROM_VIDEO_FULLSCREEN = 123;
    /**
     * Animation selectors for pushFragment(fragment, animation, tag) and switchRootFragment.
     * LEFT_RIGHT and TOP_BOTTOM work in both. RIGHT_LEFT and BOTTOM_TOP work only in
     * switchRootFragment, and FLIP only in pushFragment. NONE and any unmatched value leave the
     * transaction without custom animations.
     */
    public static final int RIGHT_LEFT = 0;
    public static final int LEFT_RIGHT = 1;
    public static final int TOP_BOTTOM = 2;
    public static final int BOTTOM_TOP = 3;
    @SuppressWarnings("WeakerAccess")
    public static final int NONE = -1;
    public static final int FLIP = 4;
    /**
     * Assigned only when onCreate finds a loaded hub. In the restart branch it stays null, so only
     * hideTabHost, showTabHost and handlePushNotificationIfNeed's feed and user branches check it
     * before use.
     */
    private UglyTabHost mTabHost;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set by video views and called from onActivityResult with the seek position that comes back
     * from the full-screen player.
     */
    private AbstractVideoView.OnReturnFromFullScreenListener mOnReturnFromFullScreenListener;
    /**
     * Set by switchHub just before the activity restarts. onPause reads it to keep the socket
     * connected across the restart and then resets it, so it affects exactly one pause.
     */
    private boolean isSwitchedHub = false;
    /**
     * Called after a profile reload started by a friend-coin or achievement socket event finishes
     * without error; when null, those reloads complete silently.
     */
    private ProfileFragment.OnReloadProfileListener onReloadProfileListener;
    /**
     * Found and positioned in onCreate; null until then and in the restart branch.
     */
    AcceleratorTimerView acceleratorTimer;
    /**
     * Static, so it outlives this instance. switchToScreenByTag writes it and the next onCreate
     * that takes the hub branch selects that tab once and clears it.
     */
    private static String currentTag;
    /**
     * Count of activity-level back-stack entries created by the pushFragment overloads here.
     * popFragment decrements it and switchRootFragment resets it to 1. It does not track the tabs'
     * own child stacks.
     */
    int stackSize = 0;
    /**
     * Looked up lazily in showInAppNotification, so it stays null until a notification has been
     * shown; completeNotificationOpening and tempHideAWN check for null.
     */
    FrameLayout notificationContainer;
    /**
     * True while an in-app notification view covers the screen. switchHub passes it on in the
     * intent, and the close, complete and tempHideAWN paths clear it.
     */
    boolean isInAppNotificationShown = false;
    /**
     * The notification currently shown, or one that arrived while canShowAWN was false. It is kept
     * for restoreHiddenAWN and for handing over through switchHub; the close button and the
     * same-hub path of completeNotificationOpening clear it.
     */
    ZensanexInAppNotification lastShownNotification;
    boolean tabHostHiddenByOpeningKeyboard;
    /**
     * Gate checked before displaying an incoming in-app notification and in restoreHiddenAWN;
     * other screens toggle it through setCanShowAWN.
     */
    boolean canShowAWN = true;

    /**
     * Registered with ZensanexBroadCast in onCreate and unregistered and nulled in onDestroy.
     * Every branch reads the latest answer from ZensanexSocketApi instead of from the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches no case, so such broadcasts are ignored.
            int action = intent.getIntExtra("broadcast_action", -1);
            switch (action) {
                // socket event
                case ZensanexBroadCast.SOCKET_MESSAGE:
                    // Used only by the hub-disabled branch to show its dialog.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ZensanexSocketAnswer answer = ZensanexSocketApi.getAnswer();
                    // May be null. The coin and hub-disabled branches check it before touching the
                    // profile.
                    ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
                    switch (answer.getCode()) {
                        // friendship event
                        case ZensanexSocketAnswer.NOTIFICATION_ACTION_CODE:
                            String type = answer.getParams().getType();
                            if ("friendship_request".equals(type)) {

                            }
                            // The unread count only rises when the notifications tab is not
                            // showing, because on that tab the user is already looking at the
                            // list. After raising it the code calls createOrUpdate on the profile
                            // and redraws the badge.
                            if (!mTabHost.getCurrentTabTag().equals(NOTIFICATION_TAG)) {
                                ProfileController.sharedInstance().getProfile()
                                        .increaseUnreadNotificationsCount();
                                ProfileController.sharedInstance().getProfile()
                                        .createOrUpdate();
                                updateNotificationsCount();
                            }
                            // Posted for every notification-action answer, whichever tab is
                            // selected.
                            NotificationCenter.defaultCenter
                                    .postNotification(13, null);

                            break;
                        // coins received
                        case ZensanexSocketAnswer.GIGYA_ACTION_CODE:
                            // Any exception in this branch is logged and swallowed, so a malformed
                            // coin answer cannot stop the receiver from handling later broadcasts.
                            try {
                                int coins = ZensanexSocketApi.getAnswer().getParams().getPoints();

                                // TIME_SPENT rewards still update the balance below but never
                                // animate. For other actions a zero amount shows nothing. Example:
                                // ADD_FRIEND with 5 points plays the coin animation for 5, shows
                                // the friend-coin tutorial, reloads the profile and then adds 5
                                // through updateCoins.
                                if (!ZensanexGigyaActions.TIME_SPENT.getValue().equals(answer.getActionIdWitoutPreffix())) {
                                    if (coins != 0) {
                                        // The animation layout is attached to the window's decor
                                        // view, so it draws above the tab bar and every fragment.
                                        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
                                        CoinsAnimationsLayout coinsAnimationsLayout = new CoinsAnimationsLayout(HomeActivity.this);
                                        coinsAnimationsLayout.show(parent, coins);
                                        coinsAnimationsLayout.startAnimation();

                                        if (ZensanexGigyaActions.ADD_FRIEND.getValue().equals(answer.getActionIdWitoutPreffix())) {
                                            TutorialManager.getInstance().show(TutorialAction.PopupCoinFriend.getAction(), HomeActivity.this);
                                            ApplicationLoader.getInstance().reloadUserProfile(new DataSourceCallback() {
                                                @Override
                                                public void onLoadFinish(ZensanexErrors error) {
                                                    if (error == null && onReloadProfileListener != null) {
                                                        onReloadProfileListener.onReloadProfile();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                // Runs for every coin answer, TIME_SPENT included, as long as a
                                // profile was loaded when the broadcast arrived.
                                if (profile != null) {
                                    ProfileController.sharedInstance().getProfile().updateCoins(coins);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            break;
                        // achievement reached
                        case ZensanexSocketAnswer.GIGYA_CODE:
                            try {
                                // The achievement dialog is skipped once the activity is
                                // finishing, but the profile reload below still runs; any
                                // exception in either step is ignored.
                                if (!isFinishing()) {

                                    AchieveAlertView alertView = AchieveAlertView.newInstance(answer.getParams());
                                    alertView.show(getSupportFragmentManager(), AchieveAlertView.TAG);

                                }
                                ApplicationLoader.getInstance().reloadUserProfile(new DataSourceCallback() {
                                    @Override
                                    public void onLoadFinish(ZensanexErrors error) {
                                        if (error == null && onReloadProfileListener != null) {
                                            onReloadProfileListener.onReloadProfile();
                                        }
                                    }
                                });
                            } catch (Exception ignored) {

                            }


                            break;
                        // new post
                        case ZensanexSocketAnswer.NEW_POST_CODE:
                            // The new-post signal goes to the feed only when the feed tab is
                            // selected, its top child is exactly FeedFragment (getClass equality,
                            // so subclasses don't match) and the post's hub id equals the loaded
                            // hub's id.
                            if (mTabHost.getCurrentTabTag().equals(FEED_TAG)) {
                                BaseFragment topFragment = getTopFragment(FEED_TAG);
                                if (topFragment != null && topFragment.getClass().equals(FeedFragment.class)) {
                                    ZensanexHub hub = ZensanexSocketApi.getAnswer().getParams().getHub();
                                    if (hub != null && ApplicationLoader.getInstance().getHub() != null &&
                                            hub.getId().equals(ApplicationLoader.getInstance().getHub().getId())) {
                                        topFragment.onNewPost();
                                    }
                                }
                            }
                            break;
                        // post deleted
                        case ZensanexSocketAnswer.DELETE_POST_CODE:
                            // Every BaseFragment in the feed tab's stack is told about the
                            // deletion, even when another tab is showing. When the feed tab
                            // doesn't exist yet, the list is empty and nothing happens.
                            for (Fragment fragment : getChildsFragmentList(FEED_TAG)) {
                                if (fragment instanceof BaseFragment) {
                                    ((BaseFragment) fragment).onDeletePost();
                                }
                            }
                            break;
                        // hub disabled
                        case ZensanexSocketAnswer.HUB_WAS_DISABLED:
                            ZensanexHub zensanexHub = answer.getParams().getHub();
                            // If the disabled hub is the one in use, a blocking dialog is shown.
                            // Otherwise the hub is removed from the profile's list, which depends
                            // on ZensanexHub equality because List.remove(Object) uses equals.
                            if (zensanexHub.getId().equals(ApplicationLoader.getInstance().getHubId())) {
                                HubDisabledAlertDialog dialog = HubDisabledAlertDialog.newInstance();
                                dialog.show(fragmentManager, null);
                            } else if (profile != null) {
                                profile.getHubList().remove(zensanexHub);
                            }


                            break;
                        // error message, logs the user out
                        case ZensanexSocketAnswer.BAN_NOTIFICATION:
                            // The dialog's listener logs the user out whatever button is pressed;
                            // see showAlertDialog.
                            showAlertDialog(answer.getParams().getText());
                            break;
                        // in-app notification
                        case ZensanexSocketAnswer.IN_APP_NOTIFICATION_CODE:
                            // The guid from the socket answer is used to fetch the full
                            // notification. It is shown only while the current time is before its
                            // expiration timestamp, read as epoch milliseconds by Date. Example:
                            // an expiry 30 s ahead is shown or stored, and an expiry in the past
                            // is dropped with no trace. When canShowAWN is false, the notification
                            // is only stored for restoreHiddenAWN.
                            ZensanexThreadManager.getInAppNotificationInfo(answer.getGuid(), new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    if (message == ZensanexResponseType.SUCCESS) {
                                        if (result instanceof ZensanexInAppNotification) {
                                            long expirationTimeStamp = ((ZensanexInAppNotification) result).getExpirationTimestamp();
                                            Date expirationDate = new Date(expirationTimeStamp);
                                            if (new Date().before(expirationDate)) {
                                                if (isCanShowAWN()) {
                                                    showInAppNotification(((ZensanexInAppNotification) result));
                                                } else {
                                                    lastShownNotification = (ZensanexInAppNotification) result;
                                                }
                                            }
                                        }

                                    }
                                }
                            });
                    }
                    break;
            }
        }
    };

    /**
     * Returns the child fragments of the NavigationFragment registered under frag, after flushing
     * its pending transactions so that a push committed just before is included. It returns a new
     * empty list when the tag is missing, the fragment is not a NavigationFragment or it has no
     * children.
     */
    private List<Fragment> getChildsFragmentList(String frag) {
        List<Fragment> fragments = new ArrayList<>();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(frag);
        if (fragment != null && fragment instanceof NavigationFragment) {
            NavigationFragment navigationFragment = (NavigationFragment) fragment;
            if (navigationFragment.getChildFragmentManager() != null
                    && navigationFragment.getChildFragmentManager().getFragments() != null
                    && !navigationFragment.getChildFragmentManager().getFragments().isEmpty()) {
                navigationFragment.getChildFragmentManager().executePendingTransactions();
                fragments = navigationFragment.getChildFragmentManager().getFragments();
            }
        }
        return fragments;
    }

    /**
     * Returns the last entry of the tab's child fragment list as the top of that tab's stack. It
     * returns null when the tab isn't found, the list is empty, or the last slot is null or not a
     * BaseFragment.
     */
    public BaseFragment getTopFragment(String frag) {
        BaseFragment top = null;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(frag);
        if (fragment != null && fragment instanceof NavigationFragment) {
            NavigationFragment navigationFragment = (NavigationFragment) fragment;
            if (navigationFragment.getChildFragmentManager() != null
                    && navigationFragment.getChildFragmentManager().getFragments() != null
                    && !navigationFragment.getChildFragmentManager().getFragments().isEmpty()) {
                // Flushing first makes a fragment pushed in the same frame count as the top.
                navigationFragment.getChildFragmentManager().executePendingTransactions();
                int size = navigationFragment.getChildFragmentManager().getFragments().size();
                if (navigationFragment.getChildFragmentManager().getFragments().get(size - 1) instanceof BaseFragment) {
                    top = (BaseFragment) navigationFragment.getChildFragmentManager().getFragments().get(size - 1);
                }
            }
        }
        return top;
    }

    /**
     * Unlike getTopFragment, it skips trailing null slots instead of giving up, and it doesn't
     * flush pending transactions. Example: children [FeedFragment, FeedDetailFragment, null] give
     * size 3; i=3 reads null, i=2 reads FeedDetailFragment and returns it. The result is cast to
     * BaseFragment, so every child of the tab is expected to be one.
     */
    public BaseFragment getTopFragmentForUpScroll(String frag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(frag);
        if (fragment != null && fragment instanceof NavigationFragment) {
            NavigationFragment navigationFragment = (NavigationFragment) fragment;
            int stackSize = fragment.getChildFragmentManager().getFragments().size();
            Fragment top = null;
            // walk down the child list until a non-null fragment is found
            for (int i = stackSize; top == null && i > 0; i--) {
                top = navigationFragment.getChildFragmentManager().getFragments().get(i - 1);
            }
            return top != null ? (BaseFragment) top : null;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a loaded hub the activity hands control to the splash screen, and none of the
        // fields set below exist for the rest of its life.
        super.onCreate(savedInstanceState);
        if (ApplicationLoader.getInstance().getHub() == null) {
            // no hub loaded, start again from the splash screen
            initRestart();
        } else {
            // The hub colours must be set before buildTabHost, because the tab tint and active
            // text colour are read from Colors.getColor during construction.
            Colors.updateMainColor(ApplicationLoader.getInstance().getHub().getColor(), ApplicationLoader.getInstance().getHub().getSecondColor());
            GCMHelper.getInstance();


            // The first launch saves the current time in milliseconds as "rate_previous_show" and
            // then clears "first_run", so this happens once per install.
            if (PreferenceManager.loadBooleanPreference("first_run", true)) {
                PreferenceManager.savePreference("rate_previous_show", new Date().getTime());
                PreferenceManager.savePreference("first_run", false);
            }
            setContentView(R.layout.main_tab_layout);

            // setup has to run before buildTabHost, because addTab needs the fragment manager and
            // the container id android.R.id.tabcontent.
            mTabHost = (UglyTabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            buildTabHost();
            acceleratorTimer = (AcceleratorTimerView) findViewById(R.id.acceleratorTimer);
            // The timer is pinned to the top-right of the tab content, below the action bar.
            // Example: an action bar height of 56 gives a topMargin of 66 and a rightMargin of 5,
            // both layout pixels.
            RelativeLayout.LayoutParams acceleratorTimerLayoutParams = new RelativeLayout.LayoutParams(
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup.MarginLayoutParams) acceleratorTimerLayoutParams).topMargin = ScreenUtils.getActionBarHeight(this) + 10;
            ((ViewGroup.MarginLayoutParams) acceleratorTimerLayoutParams).rightMargin = 5;
            acceleratorTimerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, android.R.id.tabcontent);
            acceleratorTimerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, android.R.id.tabcontent);
            acceleratorTimer.setLayoutParams(acceleratorTimerLayoutParams);

            // Both receivers registered here are released in onDestroy. The connectivity receiver
            // listens for the platform's CONNECTIVITY_ACTION broadcast.
            ZensanexBroadCast.registerReceiver(receiver);
            mBroadcastReceiver = new ConnectionChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mBroadcastReceiver, intentFilter);
            AppUtil.setHomeActivityCurrent(true);
            // Restores the tab asked for by switchToScreenByTag before a restart, then clears it
            // so that later recreations start on the default tab.
            if (currentTag != null) {
                mTabHost.setCurrentTabByTag(currentTag);
                currentTag = null;
            }
        }
    }

    /**
     * Reads the in-app state that switchHub put into the intent. The extras are removed only when
     * the notification is opened in the same hub or closed, so each resume reads them again until
     * one of those happens. With the shown flag set, the notification view is displayed again;
     * otherwise a pending notification is run through completeNotificationOpening.
     */
    private void checkForInAppNotifications() {
        if (getIntent().hasExtra("isInAppNotificationShown")) {
            isInAppNotificationShown = getIntent().getBooleanExtra("isInAppNotificationShown", false);
        }
        if (getIntent().hasExtra("notificationType")) {
            lastShownNotification = getIntent().getParcelableExtra("notificationType");
        }
        if (isInAppNotificationShown) {
            showInAppNotification(lastShownNotification);
        } else {
            if (lastShownNotification != null)
                completeNotificationOpening(lastShownNotification);
        }
    }


    /**
     * Closes the notification overlay and acts on the notification. If it targets another hub, the
     * code makes that hub active, subscribing first when the profile doesn't hold it, and restarts
     * through switchHub with the notification in the extras. If it targets the current hub, it
     * opens a product page for FLASH_SALE or a post for ANNOUNCEMENT; other types only close the
     * overlay.
     */
    private void completeNotificationOpening(final ZensanexInAppNotification notification) {
        if (notificationContainer != null) {
            notificationContainer.setVisibility(View.GONE);
        }
        if (getActionBar() != null) {
            getActionBar().show();
        }
        isInAppNotificationShown = false;
        // The hub ids are compared ignoring case.
        if (!ApplicationLoader.getInstance().getHubId().equalsIgnoreCase(notification.getTargetHubId())) {
            final ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance();
            dialogFragment.show(getSupportFragmentManager(), "progress_dialog");
            // A hub already in the profile's list needs no subscription, so the code switches to
            // it right away.
            ZensanexHub targetHub = ProfileController.sharedInstance().findHubById(notification.getTargetHubId());
            if (targetHub == null) {
                ZensanexThreadHub.subscribeHub(notification.getTargetHubId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS) {
                            ZensanexThreadManager.getZensanexHub(notification.getTargetHubId(), new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    if (message == ZensanexResponseType.SUCCESS) {
                                        dialogFragment.dismiss();
                                        // The newly fetched hub is added to the profile's list
                                        // before becoming active, so later findHubById calls
                                        // succeed without subscribing again.
                                        ProfileController.sharedInstance().getProfile().getHubList().add(((ZensanexHub) result));
                                        ContentController.sharedInstance().setActiveHub(((ZensanexHub) result));
                                        // Set again here so that switchHub writes the notification
                                        // into the restart intent and the next instance can finish
                                        // opening it.
                                        lastShownNotification = notification;
                                        switchHub();
                                    }
                                }
                            });
                        } else if (result instanceof ZensanexErrors) {
                            // On a subscription error the pending notification and launch data are
                            // dropped, so the next resume does not retry, and the server message
                            // is shown, or the generic error when it is empty.
                            lastShownNotification = null;
                            ContentController.sharedInstance().clearLaunchData();
                            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                                    !Utils.isEmpty(((ZensanexErrors) result).getMessage()) ?
                                            ((ZensanexErrors) result).getMessage() : getString(R.string.unknown_error), HomeActivity.this);
                            dialogFragment.dismiss();
                        }
                    }
                });
            } else {
                ContentController.sharedInstance().setActiveHub(targetHub);
                switchHub();
            }

        } else {
            // Removing the extras and the field here keeps a later resume from opening the same
            // notification a second time.
            getIntent().removeExtra("isInAppNotificationShown");
            getIntent().removeExtra("notificationType");
            lastShownNotification = null;
            // Flushing pending transactions first lets findFragmentByTag below see tab fragments
            // whose attach was still queued.
            getSupportFragmentManager().executePendingTransactions();

            switch (notification.getType()) {
                case FLASH_SALE:
                    final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
                    progressDialogFragment.show(getSupportFragmentManager(), "progress_dialog");
                    ZensanexThreadManager.getProduct(notification.getTargetHubId(), notification.getTargetProductId(), new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            progressDialogFragment.dismiss();
                            if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexProduct) {
                                // The product opens in the current tab's stack; when that tab's
                                // NavigationFragment can't be found, the code selects the feed tab
                                // and uses its stack. TICKET products open a WebFragment built
                                // from the name and short description, and any other product opens
                                // ProductPageFragment.
                                NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                                if (navigationFragment == null) {
                                    mTabHost.setCurrentTabByTag(HomeActivity.FEED_TAG);
                                    navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(FEED_TAG);
                                }
                                if (((ZensanexProduct) result).getProductType() == ZensanexProduct.PRODUCT_TYPE.TICKET) {
                                    navigationFragment.pushFragment(WebFragment.newInstance(((ZensanexProduct) result).getName(), ((ZensanexProduct) result).getShortDescription()));
                                } else {
                                    navigationFragment.pushFragment(ProductPageFragment.newInstance(((ZensanexProduct) result)));
                                }

                            }
                        }
                    });
                    break;
                case ANNOUNCEMENT:
                    // Posted to the main thread so that the tab lookup and push run outside the
                    // current call. Passing true makes loadAndOpenPost buy a paid, unbought post
                    // automatically when the balance allows.
                    DispatchQueue.executeInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                            if (navigationFragment == null) {
                                mTabHost.setCurrentTabByTag(HomeActivity.FEED_TAG);
                                navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(FEED_TAG);
                            }
                            loadAndOpenPost(navigationFragment, notification.getTargetPostId(), null, true);
                        }
                    });
                    break;
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so that the getIntent checks in onResume (email confirmation
        // and in-app extras) read the new intent instead of the one the activity started with.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            ZensanexBroadCast.unregisterReceiver(receiver);
            receiver = null;
        }
        // mBroadcastReceiver is only set on the hub branch of onCreate, so after the restart
        // branch there is nothing to unregister here.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        MixpanelTracker.destroy();
    }

    @Override
    public void onBackPressed() {

        // findFragmentById on the tab content gives the NavigationFragment of the visible tab.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if (fragment != null) {
            // With more than one entry in the tab's own back stack, one level is popped; at the
            // root of the stack Back asks for confirmation before finishing.
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
                Fragment findFriensFragment = null;
                // The top child is taken at index count-1 when the back-stack count matches the
                // list size, and otherwise at the list's last index. Example: 3 entries and 3
                // fragments use index 2; 2 entries and 4 fragments use index 3.
                // FindFriendsFragment handles its own pop; any other top makes the
                // NavigationFragment pop. A tab fragment that is not a NavigationFragment does
                // nothing.
                if (fragment.getChildFragmentManager().getBackStackEntryCount() == fragment.getChildFragmentManager().getFragments().size()) {
                    findFriensFragment = fragment.getChildFragmentManager().getFragments().get(fragment
                            .getChildFragmentManager().getBackStackEntryCount() - 1);
                } else if (fragment.getChildFragmentManager().getFragments().size() > 0) {
                    findFriensFragment = fragment.getChildFragmentManager().getFragments().get(fragment
                            .getChildFragmentManager().getFragments().size() - 1);
                }
                if (findFriensFragment != null && findFriensFragment instanceof FindFriendsFragment) {
                    ((FindFriendsFragment) findFriensFragment).popFragment();
                } else if (fragment instanceof NavigationFragment) {
                    ((NavigationFragment) fragment).popFragment();
                }
            } else {
                showExitAlert();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Music stops and the session length is sent, clamped at zero so a negative value is never
        // reported, before the activity itself pauses.
        MusicBuffer.stopPlay();
        MixpanelTracker.addProperties("Length", Math.max(0, MixpanelTracker.getSessionLength()));
        MixpanelTracker.addSessionProperties();
        MixpanelTracker.track(MixPanelAction.Session.toString());
        super.onPause();
        AppUtil.setApplicationInactive(this);
        Logger.e(TAG, "onPause()");
        // The socket stays connected during a hub switch so the restarted instance doesn't have to
        // reconnect. The flag is consumed here, so the next ordinary pause disconnects again.
        if (!isSwitchedHub) {
            if (ZensanexSocketApi.isConnected()) {
                ZensanexSocketApi.disconnect();
            }
        } else {
            isSwitchedHub = false;
        }
        // Paired with addObserver in onResume, so badge updates for id 14 arrive only while the
        // activity is in the foreground.
        NotificationCenter.defaultCenter.removeObserver(14, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "isSwitched: " + isSwitchedHub);
        MixpanelTracker.getInstance().trackCommunity(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The socket reconnects only when the device reports a network connection; otherwise it
        // stays down until a later resume.
        if (!ZensanexSocketApi.isConnected()) {
            if (Utils.isConnected(this)) ZensanexSocketApi.connect(ZensanexSocketApi.LISTEN_ALL);
        }
        MixpanelTracker.initTime();
        AppUtil.setApplicationActive(this);
        // The order matters: the find-friends and email screens are posted with a 100 ms delay,
        // launch content with 200 ms, and in-app state is then restored from the intent. All of
        // these may push onto the current tab after this method returns.
        showFindFriendsIfNeed();
        if (getIntent().hasExtra("isEmailValidated")) {
            showEmailConfirmationPage();
        }
        handlePushNotificationIfNeed();
        checkForInAppNotifications();
        updateNotificationsCount();
        NotificationCenter.defaultCenter.addObserver(14, this);
    }

    private void showEmailConfirmationPage() {
        // The 100 ms delay lets the tab's child fragments attach before the top fragment is looked
        // up. When no top fragment exists then, the confirmation page is skipped.
        DispatchQueue.executeInMainThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment topFragment = getTopFragment(mTabHost.getCurrentTabTag());
                if (topFragment != null) {
                    topFragment.pushFragment(new EmailConfirmedFragment());
                }
            }
        }, 100);

        // The extra is removed at once, not inside the delayed runnable, so a quick second resume
        // can't schedule the page twice.
        getIntent().removeExtra("isEmailValidated");
    }

    /**
     * Sets the badge on the notifications tab from the profile's unread count, or 0 when no
     * profile is loaded. It expects mTabHost to be built, because it does not check for null.
     */
    public void updateNotificationsCount() {
        ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
        int value = profile != null ? profile.getUnreadNotificationsCount() : 0;
        mTabHost.getTabByTag(HomeActivity.NOTIFICATION_TAG).setNotification(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The seek position comes back as a long extra, and a missing extra gives 0, the start of
        // the video. Nothing happens when no listener is set.
        if (resultCode == RETURN_FROM_VIDEO_FULLSCREEN) {
            if (mOnReturnFromFullScreenListener != null) {
                mOnReturnFromFullScreenListener.onReturn(data.getLongExtra("SEEK_TO_VALUE", 0));
            }
        } else {
            // Any other result goes to the top non-null child of the current tab's stack, found by
            // the same backward walk as getTopFragmentForUpScroll, or to the tab fragment itself
            // when it is not a NavigationFragment.
            if (mTabHost != null) {
                String tag = mTabHost.getCurrentTabTag();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    if (fragment instanceof NavigationFragment) {
                        int stackSize = 0;
                        if (fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null)
                            stackSize = fragment.getChildFragmentManager().getFragments().size();
                        Fragment top = null;
                        for (int i = stackSize; top == null && i > 0; i--) {
                            top = fragment.getChildFragmentManager().getFragments().get(i - 1);
                        }
                        if (top != null) {
                            top.onActivityResult(requestCode, resultCode, data);
                        }
                    } else {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }

            }
        }
    }

    /**
     * Sets the platform ActionBar title and does nothing when the window has no action bar.
     */
    public void setTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Uses the sliding push animations by default.
     */
    public void pushFragment(BaseFragment fragment) {
        pushFragment(fragment, true);
    }

    /**
     * The transaction here adds no fragment view. It commits custom animations and a back-stack
     * entry named after the fragment's simple class name, and a null fragment does nothing.
     * commitAllowingStateLoss lets it commit even after state has been saved, at the risk of the
     * entry being lost on restore.
     */
    public void pushFragment(BaseFragment fragment, boolean animated) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (animated) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_out,
                        R.anim.push_right_in);
            }
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
            stackSize++;
        }
    }

    /**
     * Same as the two-argument overload, but the caller chooses all four animation resources.
     */
    public void pushFragment(BaseFragment fragment, int animIn, int animOut, int animPopIn, int animPopOut) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().setCustomAnimations(animIn, animOut, animPopIn, animPopOut).
                    addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
            stackSize++;
        }
    }

    /**
     * Records an unanimated activity back-stack entry under tag, then pushes the fragment onto the
     * current tab's navigation stack. When the current tab is not a NavigationFragment, only the
     * entry is recorded.
     */
    public void pushFragment(BaseFragment fragment, String tag) {
        pushFragment(fragment, NONE, tag);
        Fragment activeFragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (activeFragment != null && activeFragment instanceof NavigationFragment) {
            NavigationFragment navigationFragment = (NavigationFragment) activeFragment;
            navigationFragment.pushFragment(fragment);
        }
    }

    /**
     * Only LEFT_RIGHT, TOP_BOTTOM and FLIP set animations here; any other value commits the
     * back-stack entry under tag with no animation.
     */
    public void pushFragment(BaseFragment fragment, int animation, String tag) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (animation) {
                case LEFT_RIGHT:
                    transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_out,
                            R.anim.push_right_in);
                    break;
                case TOP_BOTTOM:
                    transaction.setCustomAnimations(R.anim.in_anim, R.anim.out_anim);
                    break;
                case FLIP:
                    transaction.setCustomAnimations(R.anim.flip_left_in, R.anim.flip_left_out);
                    break;
            }
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
            stackSize++;
        }
    }

    /**
     * Pops only when the activity's back stack has entries, so this path never drives stackSize
     * below its count of pushes. popBackStack runs asynchronously, and exceptions are logged
     * instead of thrown.
     */
    @Override
    public void popFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                stackSize--;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
    }

    /**
     * fragment must not be null, since its class name becomes the back-stack tag; no animation is
     * used.
     */
    public void switchRootFragment(Fragment fragment) {
        switchRootFragment(fragment, NONE, fragment.getClass().getSimpleName());
    }

    public void switchRootFragment(Fragment fragment, int animation, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Immediately pops the back stack down to and including the entry with id 0, then adds one
        // new entry, so stackSize becomes 1.
        fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (animation) {
            case RIGHT_LEFT:
                transaction.setCustomAnimations(R.anim.none, R.anim.push_right_in, R.anim.push_left_out,
                        R.anim.none);
                break;
            case LEFT_RIGHT:
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_out,
                        R.anim.push_right_in);
                break;
            case TOP_BOTTOM:
                // TOP_BOTTOM slides in with in_anim and pops out with out_anim, and BOTTOM_TOP
                // swaps the two resources; the zero slots mean no exit or pop-enter animation.
                transaction.setCustomAnimations(R.anim.in_anim, 0, 0, R.anim.out_anim);
                break;
            case BOTTOM_TOP:
                transaction.setCustomAnimations(R.anim.out_anim, 0, 0, R.anim.in_anim);
                break;
        }
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
        stackSize = 1;
    }

    /**
     * Only the OK result finishes the activity; any other button result leaves it running.
     */
    private void showExitAlert() {
        PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DIALOG_TYPE, getString(R.string.home_exit_alert_title),
                getString(R.string.home_exit_alert_message), this, new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int result) {
                        switch (result) {
                            // "yes" button
                            case PopupAlertDialog.OK:
                                finish();
                                break;
                        }
                    }
                }, getString(R.string.home_exit_alert_yes), getString(R.string.home_exit_alert_no));
    }

    /**
     * Builds every tab as a NavigationFragment whose "ROOT" argument names its root fragment
     * class. The order is feed, community, optional new-post, notifications, profile. The profile
     * tab may be added later, from a network callback, when ProfileFragment.args() is not yet
     * available.
     */
    public void buildTabHost() {
        Bundle args = new Bundle();
        args.putSerializable("ROOT", FeedFragment.class);
        // Inactive labels use a fixed colour, and active labels and tints both use the hub colour
        // set in onCreate.
        int inactiveTextColor = Color.parseColor("#929292");
        int activeTextColor = Colors.getColor();
        int activeTintColor = Colors.getColor();
        FeedBarItemView feedBarItemView = (FeedBarItemView) new FeedBarItemView(this)
                .setText(getString(R.string.tab_feed))
                .setActiveTintColor(activeTintColor)
                .setActiveTextColor(activeTextColor)
                .setInactiveTextColor(inactiveTextColor)
                .setActiveIcon(R.drawable.ic_tab_feed_on)
                .setInactiveIcon(R.drawable.ic_tab_feed_off)
                .setTabTag(FEED_TAG);
        // Only the feed indicator gets the click listener, which scrolls or resets the feed when
        // it is tapped again.
        feedBarItemView.setOnTabClickListener(onTabClickListener);
        String name;
        // The community tab's title comes from the active hub, then from the loaded hub, then from
        // the generic string.
        if (ContentController.sharedInstance().getActiveHub() != null) {
            name = ContentController.sharedInstance().getActiveHub().getCommunityTitle();
        } else if (ApplicationLoader.getInstance().getHub() != null) {
            name = ApplicationLoader.getInstance().getHub().getCommunityTitle();
        } else {
            name = getString(R.string.community);
        }
        TabBarItemView communityBarItemView = new TabBarItemView(this)
                .setText(name)
                .setActiveTintColor(activeTintColor)
                .setActiveTextColor(activeTextColor)
                .setInactiveTextColor(inactiveTextColor)
                .setActiveIcon(R.drawable.ic_tab_community_on)
                .setInactiveIcon(R.drawable.ic_tab_communty_off)
                .setTabTag(COMMUNITY_TAG);
        TabBarItemView profile = new TabBarItemView(this)
                .setText(getString(R.string.tab_profile))
                .setActiveTintColor(activeTintColor)
                .setActiveTextColor(activeTextColor)
                .setInactiveTextColor(inactiveTextColor)
                .setActiveIcon(R.drawable.ic_tab_profile_on)
                .setInactiveIcon(R.drawable.ic_tab_profile_off)
                .setTabTag(PROFILE_TAG);
        TabBarItemView notification = new TabBarItemView(this)
                .setText(getString(R.string.tab_notif))
                .setActiveTintColor(activeTintColor)
                .setActiveTextColor(activeTextColor)
                .setInactiveTextColor(inactiveTextColor)
                .setActiveIcon(R.drawable.ic_tab_notif_on)
                .setInactiveIcon(R.drawable.ic_tab_notif_off)
                .setTabTag(NOTIFICATION_TAG);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every indicator is switched off and then the current one on, so exactly one tab
                // looks active; every child of the tab widget is expected to be a TabBarItemView.
                int index = 0;
                for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                    TabBarItemView itemView = (TabBarItemView) mTabHost.getTabWidget().getChildAt(i);
                    itemView.setActive(false);
                }
                TabBarItemView itemView = (TabBarItemView) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab());
                itemView.setActive(true);
                // Tab timing starts only after the find-friends flag has been cleared. Tags map to
                // 0 to 3 and fall back to -1, which is reported as "Profile". Example: switching
                // to NOTIFICATION_TAG records "Notifications" with the current millisecond time,
                // and PROFILE_TAG records "Profile" through the default branch.
                if (!PreferenceManager.loadBooleanPreference("should_show_ff", true)) {
                    switch (tabId) {
                        case FEED_TAG:
                            index = 0;
                            break;
                        case COMMUNITY_TAG:
                            index = 1;
                            break;
                        case ADMIN_TAG:
                            index = 2;
                            break;
                        case NOTIFICATION_TAG:
                            index = 3;
                            break;
                        default:
                            index = -1;
                            break;
                    }
                    String tabName;
                    switch (index) {
                        case 0:
                            tabName = "Feed";
                            break;
                        case 1:
                            tabName = "Community";
                            break;
                        case 2:
                            tabName = "Create post";
                            break;
                        case 3:
                            tabName = "Notifications";
                            break;
                        default:
                            tabName = "Profile";
                            break;
                    }
                    TabTimeUtil.getInstance().setTabName(tabName);
                    TabTimeUtil.getInstance().setTimeStart(System.currentTimeMillis());
                }
                // The keyboard is hidden on every tab change, so input from the previous tab
                // doesn't stay open over the new one.
                Utils.hideKeyboard(HomeActivity.this);
            }
        });

        mTabHost.addTab(mTabHost.newTabSpec(FEED_TAG)
                .setIndicator(feedBarItemView), NavigationFragment.class, args);
        // Each tab gets a fresh Bundle, so the community ROOT can't overwrite the feed tab's
        // arguments if the tab host keeps the bundle it was given.
        args = new Bundle();
        args.putSerializable("ROOT", CommunityFragment.class);
        mTabHost.addTab(mTabHost.newTabSpec(COMMUNITY_TAG)
                .setIndicator(communityBarItemView), NavigationFragment.class, args);
        ZensanexUserProfile myProfile = ProfileController.sharedInstance().getProfile();
        if (myProfile != null && myProfile.getRoles() != null) {
            // The new-post tab appears for celebrities or managers who can manage the active hub,
            // and for superfans who can send posts for approval there. Example: a superfan without
            // approval rights gets no tab, and a manager with manage rights does.
            if (((myProfile.getRoles().contains(UserRole.ERoleType.CELEBRITY) || myProfile.getRoles().contains(UserRole.ERoleType.MANAGER))
                    && ProfileController.sharedInstance().canManageActiveHub())
                    || (myProfile.getRoles().contains(UserRole.ERoleType.SUPERFAN)
                    && ProfileController.sharedInstance().canSendToApproveInActiveHub())) {
                TabBarItemView challenge = new TabBarItemView(this)
                        .setText(getString(R.string.tab_new_post))
                        .setActiveTintColor(activeTintColor)
                        .setActiveTextColor(activeTextColor)
                        .setInactiveTextColor(inactiveTextColor)
                        .setActiveIcon(R.drawable.ic_tab_new_post_on)
                        .setInactiveIcon(R.drawable.ic_tab_new_post_off)
                        .setTabTag(ADMIN_TAG);
                Bundle argums = new Bundle();
                argums.putSerializable("ROOT", AdminNewPostMainFragment.class);
                mTabHost.addTab(mTabHost.newTabSpec(ADMIN_TAG).setIndicator(challenge), NavigationFragment.class, argums);
            }
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("ROOT", NotificationsFragment.class);
        mTabHost.addTab(mTabHost.newTabSpec(NOTIFICATION_TAG)
                .setIndicator(notification), NavigationFragment.class, arguments);
        Bundle profileArguments = new Bundle();
        profileArguments.putSerializable("ROOT", ProfileFragment.class);
        // With profile arguments already available, the profile tab is added at once as the last
        // tab. Otherwise the profile is fetched and the tab is added in the callback. If that
        // fetch fails or throws, the profile tab never appears in this instance.
        if (ProfileFragment.args() != null) {
            Bundle profileBundle = ProfileFragment.args();
            profileArguments.putBundle("ARGS", profileBundle);
            mTabHost.addTab(mTabHost.newTabSpec(PROFILE_TAG)
                    .setIndicator(profile), NavigationFragment.class, profileArguments);
        } else {
            ZensanexThreadManager.getUserProfile(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS && result != null && result instanceof ZensanexUserProfile) {
                        try {
                            ZensanexUserProfile myProfile = (ZensanexUserProfile) result;
                            // The profile is stored before ProfileFragment.args() is read, so the
                            // arguments are built from the fresh profile.
                            ProfileController.sharedInstance().setProfile(myProfile);
                            Bundle profileArguments = new Bundle();
                            profileArguments.putBundle("ARGS", ProfileFragment.args());
                            mTabHost.addTab(mTabHost.newTabSpec(PROFILE_TAG)
                                    .setIndicator(profile), NavigationFragment.class, profileArguments);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                    }
                }
            });
        }
    }

    /**
     * Tapping the feed tab while it is already selected scrolls the feed when its top is exactly
     * FeedFragment, and otherwise pushes FeedFragment.getInstance() onto the current top. Tapping
     * it from another tab just selects the feed.
     */
    FeedBarItemView.OnTabClickListener onTabClickListener = new FeedBarItemView.OnTabClickListener() {
        @Override
        public void OnTabClicked() {
            if (getTabHost().getCurrentTabView() instanceof FeedBarItemView) {

                BaseFragment topFragment = getTopFragmentForUpScroll(HomeActivity.FEED_TAG);
                if (topFragment != null && topFragment.getClass().equals(FeedFragment.class)) {
                    ((FeedFragment) topFragment).checkAndScroll();
                } else if (topFragment != null) {
                    topFragment.pushFragment(FeedFragment.getInstance());
                }
            } else {
                getTabHost().setCurrentTabByTag(HomeActivity.FEED_TAG);
            }
        }
    };

    public void switchHub() {
        // Set before finish so that the onPause this triggers keeps the socket connected.
        isSwitchedHub = true;
        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
        // The new instance is started with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP and
        // gets the in-app state as extras. checkForInAppNotifications reads them on its first
        // resume so that a notification spanning the switch can be finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isInAppNotificationShown", isInAppNotificationShown);
        intent.putExtra("notificationType", lastShownNotification);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        startActivity(intent);
    }

    public void switchToScreenByTag(String homeTag) {
        // Stored in the static field as well, so that if this activity is recreated the same tab
        // is selected again in onCreate.
        currentTag = homeTag;

        mTabHost.setCurrentTabByTag(homeTag);
        // Leaving for another tab resets the new-post tab: one child entry is popped and a fresh
        // AdminNewPostMainFragment becomes its root. When that tab doesn't exist, nothing happens.
        clearAdminScreenStack();
    }

    private void clearAdminScreenStack() {
        NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(HomeActivity.ADMIN_TAG);
        if (navigationFragment != null) {
            navigationFragment.getChildFragmentManager().popBackStackImmediate();
            navigationFragment.setRootFragment(new AdminNewPostMainFragment());
        }
    }

    public UglyTabHost getTabHost() {
        return mTabHost;
    }

    /**
     * Hides only the tab widget, not the tab content, and does nothing before the tab host exists.
     */
    public void hideTabHost() {
        if (mTabHost != null && mTabHost.getTabWidget() != null) {
            mTabHost.getTabWidget().setVisibility(View.GONE);
        }
    }

    public void showTabHost() {
        if (mTabHost != null && mTabHost.getTabWidget() != null) {
            mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the launch data in a fixed order of priority: topic, then post or comment, then in-app
     * notification id, then user id. Only the first present item is handled on each resume. The
     * tab is selected first, and the content is looked up 200 ms later so its NavigationFragment
     * is attached. With no launch data the session is marked as not coming from a push.
     */
    private void handlePushNotificationIfNeed() {
        final ContentController contentController = ContentController.sharedInstance();
        if (contentController.getLaunchTopicId() != null) {
            mTabHost.setCurrentTabByTag(HomeActivity.COMMUNITY_TAG);
            // Only the community path flushes pending transactions before the delay.
            getSupportFragmentManager().executePendingTransactions();
            DispatchQueue.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(HomeActivity.COMMUNITY_TAG);
                    if (navigationFragment != null) {
                        // Launch data for a topic is cleared only when the topic loads, inside
                        // loadAndOpenTopic. A failed load or a missing tab fragment leaves it in
                        // place, so the next resume tries again.
                        loadAndOpenTopic(navigationFragment, contentController.getLaunchTopicId());
                    } else Logger.e(TAG, "NAVIGATION Fragment is null");
                }
            }, 200);
        } else if (contentController.getLaunchPostId() != null || contentController.getLaunchCommentId() != null) {
            if (mTabHost != null) {
                mTabHost.setCurrentTabByTag(HomeActivity.FEED_TAG);
            }
            DispatchQueue.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(HomeActivity.FEED_TAG);
                    if (navigationFragment != null) {
                        // The launch data is cleared right after the load starts, not after it
                        // succeeds, so a failed post load is not retried on the next resume.
                        loadAndOpenPost(navigationFragment, contentController.getLaunchPostId(), contentController.getLaunchCommentId(), false);
                        contentController.clearLaunchData();
                    }
                }
            }, 200);
        } else if (contentController.getInAppNotificationId() != null) {
            final ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance();
            dialogFragment.show(getSupportFragmentManager(), "progress_dialog");
            // The fetched notification is opened directly through completeNotificationOpening,
            // without being shown as an overlay first. A failed fetch leaves the progress dialog
            // open.
            ZensanexThreadManager.getInAppNotificationInfo(contentController.getInAppNotificationId(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS) {
                        if (result instanceof ZensanexInAppNotification) {
                            dialogFragment.dismiss();
                            lastShownNotification = (ZensanexInAppNotification) result;
                            completeNotificationOpening(((ZensanexInAppNotification) result));
                        }
                    }
                }
            });
            // Cleared synchronously, while the request above is still running, so the same
            // notification id is not fetched again on a quick second resume.
            contentController.clearLaunchData();
        } else if (contentController.getUserId() != null) {
            if (mTabHost != null) {
                mTabHost.setCurrentTabByTag(HomeActivity.FEED_TAG);
            }
            DispatchQueue.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(HomeActivity.FEED_TAG);
                    if (navigationFragment != null) {
                        // The profile is pushed onto the feed stack, and launch data is cleared
                        // only when the feed tab fragment was found.
                        navigationFragment.pushFragment(ProfileFragment.newInstance(contentController.getUserId()));
                        contentController.clearLaunchData();
                    }
                }
            }, 200);
        } else {
            MixpanelTracker.setPushSession(false);
        }
    }

    private void loadAndOpenTopic(final NavigationFragment navigationFragment, String topicId) {
        // A null or empty topic id does nothing. The topic is fetched from the active hub, and the
        // launch comment id is passed on to the detail screen before all launch data is cleared.
        if (topicId != null && !topicId.isEmpty()) {
            ZensanexThreadStream.getServerCommunityTopic(ContentController.sharedInstance()
                    .getActiveHub().getId(), topicId, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS) {
                        if (result instanceof ZensanexStreamPost) {
                            navigationFragment.pushFragment(CommunityDetailFragment.
                                    newInstance((ZensanexStreamPost) result, ContentController.sharedInstance().getLaunchCommentId()));
                            ContentController.sharedInstance().clearLaunchData();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches a post from the current hub and opens it in navigationFragment, or in the feed tab
     * when that is null. For paid posts and challenges it first checks, and may spend, the user's
     * coins.
     */
    private void loadAndOpenPost(final NavigationFragment navigationFragment, String postId,
                                 final String commentId, final boolean isFromInAppNotification) {
        final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
        // Showing a dialog after state has been saved throws IllegalStateException. That is logged
        // here, and the load goes ahead without a visible dialog.
        try {
            dialog.show(getSupportFragmentManager(), "progress_dialog");
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
        if (postId != null && !postId.isEmpty()) {
            ZensanexThreadManager.getServerPost(ApplicationLoader.getInstance().getHubId(),
                    postId, new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            dialog.dismiss();
                            if (message == ZensanexResponseType.SUCCESS) {
                                if (result instanceof ZensanexStreamPost) {
                                    final ZensanexStreamPost post = ((ZensanexStreamPost) result);
                                    NavigationFragment navFrag;
                                    if (navigationFragment == null) {
                                        navFrag = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(HomeActivity.FEED_TAG);
                                    } else {
                                        navFrag = navigationFragment;
                                    }

                                    // A post without info stops the app on the DEV server and is
                                    // only logged on other servers, and nothing is opened either
                                    // way.
                                    if (post.getInfo() == null) {
                                        if (ZensanexProductionApi.CONNECTION == EServerType.DEV) {
                                            throw new RuntimeException("post info is null");
                                        } else {
                                            Crashlytics.logException(new NullPointerException("post info is null"));
                                        }
                                    } else if (!post.getInfo().isChallenge()) {
                                        // Free posts (0 coins) and paid posts already bought open
                                        // at once with the comment id.
                                        if (post.getInfo().getCoins() > 0 && post.getInfo().isBought() ||
                                                post.getInfo().getCoins() == 0) {
                                            navFrag.pushFragment(FeedDetailFragment.newInstance(post, commentId));
                                        } else if (!post.getInfo().isBought() && post.getInfo().getCoins() < ProfileController.sharedInstance().getProfile().getCoins()) {
                                            if (isFromInAppNotification) {
                                                ZensanexThreadUserProfile.purchasePost(post);
                                                ProfileController.sharedInstance().getProfile().decreaseCoins(post.getInfo().getCoins());
                                                post.getInfo().setAsFree();
                                                post.getInfo().setAsBought();
                                                navFrag.pushFragment(FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT));
                                                trackBoughtPost(post);
                                                Bundle args = new Bundle();
                                                args.putParcelable("post", post);
                                                NotificationCenter.defaultCenter.postNotification(15, args);
                                            } else {
                                                navFrag.pushFragment(
                                                        FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT));
                                            }
                                        } else {
                                            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                                                    getString(R.string.do_not_have_coins_enough), HomeActivity.this);
                                        }

                                    } else if (!post.getInfo().getChallenge().isEntered() &&
                                            post.getInfo().getChallenge().getChallengeCost() < ProfileController.sharedInstance().getProfile().getCoins()) {

                                        final NavigationFragment fragment = navFrag;
                                        ZensanexThreadManager.joinChallenge(ApplicationLoader.getInstance().getHubId(),
                                                post.getInfo().getId(), new IThreadCallback() {
                                                    @Override
                                                    public void onFinish(Object result, ZensanexResponseType message) {
                                                        if (message == ZensanexResponseType.SUCCESS) {
                                                            post.getInfo().getChallenge().incUserCount();
                                                            post.getInfo().getChallenge().setEntered(true);
                                                            MixpanelTracker.track(MixPanelAction.JoinChallenge.toString());
                                                            fragment.pushFragment(FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT));
                                                            Bundle args = new Bundle();
                                                            args.putParcelable("post", post);
                                                            NotificationCenter.defaultCenter.postNotification(15, args);
                                                        } else {
                                                            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                                                                    !Utils.isEmpty(((ZensanexErrors) result).
                                                                            getMessage()) ? ((ZensanexErrors) result).
                                                                            getMessage() : getString(R.string.unknown_error), HomeActivity.this);
                                                        }
                                                    }
                                                });

                                    } else if (post.getInfo().getChallenge().isEntered()) {
                                        navFrag.pushFragment(FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT));
                                    } else {
                                        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                                                getString(R.string.do_not_have_coins_enough), HomeActivity.this);
                                    }
                                }
                            }
                        }
                    });
        } else {
            // With no post id there is nothing to load, so the progress dialog just shown is
            // closed again.
            dialog.dismiss();
        }
    }

    private void showFindFriendsIfNeed() {
        // Runs once per install. The flag is cleared at once, before the delayed push runs, so if
        // no top fragment exists after 100 ms the find-friends screen is not offered again.
        // Clearing it also turns on tab timing in onTabChanged.
        if (PreferenceManager.loadBooleanPreference("should_show_ff", true)) {
            DispatchQueue.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    BaseFragment topFragment = getTopFragment(mTabHost.getCurrentTabTag());
                    if (topFragment != null) {
                        topFragment.pushFragment(FindFriendsFragment.newInstance(true));
                    }
                }
            }, 100);
            PreferenceManager.savePreference("should_show_ff", false);
        }
    }

    /**
     * An empty message falls back to the unknown-error string. Any button logs the user out, opens
     * LoginActivity with the logout bundle above cleared activities, and finishes this screen.
     */
    protected void showAlertDialog(String message) {
        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.error_title),
                !Utils.isEmpty(message) ? message : getString(R.string.unknown_error), this,
                new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int result) {
                        ProfileController.sharedInstance().logOut(null);
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        intent.putExtra("screen_class", LoginActivity.logoutBundle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        HomeActivity.this.finish();
                    }
                });
    }

    @SuppressWarnings("unused")
    public void setOnReturnFromFullScreenListener(AbstractVideoView.OnReturnFromFullScreenListener onReturnFromFullScreenListener) {
        mOnReturnFromFullScreenListener = onReturnFromFullScreenListener;
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setOnReloadProfileListener(ProfileFragment.OnReloadProfileListener onReloadProfileListener) {
        this.onReloadProfileListener = onReloadProfileListener;
    }

    /**
     * Goes through pushFragment(fragment, tag), so the gallery lands on the current tab's
     * navigation stack and also leaves an activity back-stack entry tagged GalleryFragment.TAG.
     */
    public void showGalleryActivity(ArrayList<ParcelableImage> urls, int index) {
        pushFragment(GalleryFragment.newInstance(urls, index), GalleryFragment.TAG);
    }

    public AcceleratorTimerView getAcceleratorTimer() {
        return acceleratorTimer;
    }

    /**
     * Starts the splash screen in a new task and finishes this activity; onCreate calls it when no
     * hub is loaded.
     */
    public void initRestart() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces any earlier notification view, so the container holds at most one. It also hides
     * the action bar and marks the notification as shown, so switchHub and tempHideAWN can carry
     * it forward. The container's touch listener below keeps taps from reaching the tabs
     * underneath.
     */
    public void showInAppNotification(final ZensanexInAppNotification notification) {
        notificationContainer = (FrameLayout) findViewById(R.id.notification_container);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        notificationContainer.removeAllViews();
        notificationContainer.addView(InAppNotificationViewFactory.getNotificationView(this, notification, listener));
        notificationContainer.setVisibility(View.VISIBLE);
        isInAppNotificationShown = true;
        lastShownNotification = notification;
        // swallow touches so the content below stays inactive
        notificationContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * The action button runs completeNotificationOpening. The close button drops the notification
     * from the fields and intent extras, so neither checkForInAppNotifications nor
     * restoreHiddenAWN brings it back; it leaves the container's visibility as it is.
     */
    private InAppNotificationBaseView.InAppNotificationActionListener listener = new InAppNotificationBaseView.InAppNotificationActionListener() {
        @Override
        public void onActionButtonClicked(ZensanexInAppNotification notification) {
            completeNotificationOpening(notification);
        }

        @Override
        public void onCloseButtonClicked(ZensanexInAppNotification notification) {
            getIntent().removeExtra("isInAppNotificationShown");
            getIntent().removeExtra("notificationType");
            isInAppNotificationShown = false;
            lastShownNotification = null;
            if (getActionBar() != null) {
                getActionBar().show();
            }
        }
    };

    public void showNoInternetConnectionWindow() {
        // The offline view is attached to the root of the window's decor view, so it covers the
        // tab bar as well as the content.
        ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();
        NoConnectionNewView noConnectionView = new NoConnectionNewView(this);
        noConnectionView.show(parent);
    }

    public boolean isInAppNotificationShown() {
        return isInAppNotificationShown;
    }

    private void trackBoughtPost(ZensanexStreamPost post) {
    }

    /**
     * Read by the socket receiver and restoreHiddenAWN before a notification is shown.
     */
    public boolean isCanShowAWN() {
        return canShowAWN;
    }

    public void setCanShowAWN(boolean canShowAWN) {
        this.canShowAWN = canShowAWN;
    }

    /**
     * Hides the overlay without forgetting it. The shown flag is cleared but lastShownNotification
     * is kept, so restoreHiddenAWN can bring it back. The view is found by its tag, the
     * notification object itself, and is animated out only when found.
     */
    public void tempHideAWN() {
        isInAppNotificationShown = false;
        if (notificationContainer != null && notificationContainer.findViewWithTag(lastShownNotification) != null) {
            InAppNotificationBaseView view = (InAppNotificationBaseView) notificationContainer.findViewWithTag(lastShownNotification);
            view.startHideAnimation();
        }
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    /**
     * Shows the stored notification again only when canShowAWN is true and it has not expired.
     * After the close button lastShownNotification is null, so nothing comes back.
     */
    public void restoreHiddenAWN() {
        if (lastShownNotification != null) {
            long expirationTimeStamp = lastShownNotification.getExpirationTimestamp();
            Date expirationDate = new Date(expirationTimeStamp);
            if (canShowAWN && lastShownNotification != null && (new Date()).before(expirationDate)) {
                showInAppNotification(lastShownNotification);
            }
        }
    }

    @Override
    public void didReceiveNotification(int id, Bundle args) {
        // Only id 14 is handled, by refreshing the notifications badge; other ids reach this
        // observer and are ignored.
        if (id == 14) {
            updateNotificationsCount();
        }
    }
}
