/*
 * Tracks the signed-in user's profile and answers permission questions about hubs from it. Login,
 * Facebook login, logout and profile loads run asynchronously through the thread and API layers.
 * They store the result in the shared mProfile field before forwarding it to the caller's
 * callback. getProfile fills that field lazily from the local database when it is empty, while the
 * permission checks read mProfile directly and answer false when it is unset. Active-hub checks
 * combine these with the hub held by ContentController.
 */
package me.zensanex.core.controller;

import android.graphics.Color;
import android.text.Editable;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Iterator;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.community.ZensanexManagableHub;
import me.zensanex.api.community.ZensanexModeratableHub;
import me.zensanex.api.community.ZensanexSuperfanHub;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.DeviceUnique;
import me.zensanex.core.TimerManager;
import me.zensanex.core.Utils;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.ManagersAccount;
import me.zensanex.core.database.links.UserProfile2ManageableHubLink;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadAuthorization;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ProfileController {

    private static final String TAG = ProfileController.class.getSimpleName();

    /**
     * The holder class is initialised on first access, so the JVM's class-loading rules create the
     * single instance lazily and thread-safely.
     */
    public static ProfileController sharedInstance() {
        return ProfileControllerHolder.controller;
    }

    private static class ProfileControllerHolder {
        private static final ProfileController controller = new ProfileController();
    }

    private ProfileController() {
    }

    /**
     * Credentials are sent with the current hub id and the id from DeviceUnique; the callback may
     * be null.
     */
    public void login(final Editable username, final Editable password, final IThreadCallback callback) {
        ZensanexThreadAuthorization.login(ApplicationLoader.getInstance().getHubId(), username, password, DeviceUnique.getId(ApplicationLoader.getInstance()), new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    mProfile = (ZensanexUserProfile) object;
                    // On success the profile is stored and TimerManager's map is reset before the
                    // caller's callback runs, so the caller already sees the new state.
                    TimerManager.resetMap();
                    if (callback != null) {
                        callback.onFinish(mProfile, ZensanexResponseType.SUCCESS);
                    }
                } else {
                    // Failures pass the raw result object and response type through unchanged,
                    // leaving the stored profile as it was.
                    if (callback != null) {
                        callback.onFinish(object, message);
                    }
                }
            }
        });
    }

    /**
     * Optional Graph fields (gender, email, hometown) are passed as null when absent; an active
     * Facebook session must exist, since its access token is read directly.
     */
    public void loginFacebook(GraphUser user, final IThreadCallback callback) {
        ZensanexThreadAuthorization.loginFacebook(user.getId(), user.getFirstName(), user.getLastName(),
                user.getProperty("gender") != null ? user.getProperty("gender").toString() : null, user.getBirthday(),
                user.getProperty("email") != null ? user.getProperty("email").toString() : null,
                ApplicationLoader.getInstance().getHubId(),
                user.getProperty("hometown") != null ? user.getProperty("hometown") : null,
                DeviceUnique.getId(ApplicationLoader.getInstance()),
                Session.getActiveSession().getAccessToken(),
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object object, ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS) {
                            mProfile = (ZensanexUserProfile) object;
                            mProfile.setFacebook(true);
                            // New accounts are tracked as SignIn and FacebookSign events,
                            // returning ones as a FacebookLogin event.
                            if (mProfile.isNew()) {
                                MixpanelTracker.track(MixPanelAction.SignIn.toString());
                                MixpanelTracker.track(MixPanelAction.FacebookSign.toString());
                            } else {
                                MixpanelTracker.track(MixPanelAction.FacebookLogin.toString());
                            }
                        }
                        // The caller is notified whatever the outcome, with the unmodified object
                        // and response type.
                        if (callback != null) {
                            callback.onFinish(object, message);
                        }
                    }
                });
    }

    public void logOut(final IThreadCallback callback) {
        // Push notifications are disabled before the server call, so they stay off even if logout
        // fails.
        GCMHelper.disablePushNotifications();
        ZensanexThreadManager.logOut(new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType message) {
                // Cached manager accounts and profile-to-manageable-hub links are deleted on every
                // result, success or not.
                DBFetcher.deleteAll(ManagersAccount.class);
                DBFetcher.deleteAll(UserProfile2ManageableHubLink.class);
                if (message == ZensanexResponseType.SUCCESS) {
                    // Socket and Facebook session teardown errors are only printed, so they never
                    // stop mProfile from being cleared or the callback from running.
                    try {
                        ZensanexSocketApi.disconnect();
                        Session session = Session.getActiveSession();
                        if (session != null) {
                            session.closeAndClearTokenInformation();
                            Session.setActiveSession(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProfile = null;
                }
                if (callback != null)
                    callback.onFinish(object, message);
            }
        });

    }

    public void loadUserProfile(final IThreadCallback callback) {
        ZensanexProductionApi.getUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType message) {
                // A null result neither updates the profile nor invokes the callback; a non-null
                // object that is not a profile is still forwarded.
                if (object != null) {
                    if (object instanceof ZensanexUserProfile)
                        mProfile = (ZensanexUserProfile) object;
                    if (callback != null) {
                        callback.onFinish(object, message);
                    }
                }
            }
        });
    }

    /**
     * Takes no callback; on success it stores the profile and, if that profile has push
     * notifications enabled, registers with GCMHelper.
     */
    public void loadUserProfileCached() {
        ZensanexThreadManager.getUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    mProfile = (ZensanexUserProfile) object;
                    if (mProfile.isPushNotificationsEnabled()) {
                        GCMHelper.getInstance().register();
                    }
                }
            }
        });
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return new CloneNotSupportedException(
                ProfileController.class.getSimpleName()
                        + " class doesn't support clone() method.");
    }

    /**
     * Current user's profile, written by the login, logout and load callbacks and read directly by
     * the ownership and hub permission checks.
     */
    private ZensanexUserProfile mProfile;

    /**
     * When no profile is held, loads the stored row whose current column is true and caches it; if
     * that lookup yields null, the next call queries the database again.
     */
    public ZensanexUserProfile getProfile() {
        ZensanexUserProfile profile;
        if (mProfile == null) {
            synchronized (this) {
                profile = DBFetcher.fetchOneSync(ZensanexUserProfile.class, new String[]{"current"},
                        new Object[]{true});
                mProfile = profile;
            }
        } else {
            profile = mProfile;
        }
        return profile;
    }

    /**
     * Null is ignored, so this cannot clear the profile; only a successful logout does that.
     */
    public void setProfile(ZensanexUserProfile profile) {
        if (profile != null) {
            mProfile = profile;
        }
    }

    public boolean isFriend(ZensanexUserProfile profile) {
        return profile != null && profile.getRelationship() == ZensanexUserProfile.FRIEND;
    }

    public boolean isInvited(ZensanexUserProfile profile) {
        return profile != null && profile.getRelationship() == 1;
    }

    public boolean isMineProfile(ZensanexUserProfile profile) {
        return profile != null && isMineProfile(profile.getId());
    }

    /**
     * Compares ids case-insensitively against the held profile, not getProfile, so it answers
     * false before the profile has been loaded.
     */
    public boolean isMineProfile(String id) {
        return id != null && mProfile != null && !Utils.isEmpty(id) && id.equalsIgnoreCase(mProfile.getId());
    }

    /**
     * Public profiles are viewable by any signed-in user, private ones only by their owner;
     * without a held profile nothing is viewable.
     */
    public boolean canViewProfile(ZensanexUserProfile profile) {
        if (profile == null || mProfile == null) {
            return false;
        }
        if (!profile.isPublic()) {
            return isMineProfile(profile);
        }
        return true;
    }

    /**
     * Matches by exact hub id against the subscribed hub list.
     */
    public boolean isSubscribedToHub(ZensanexHub hub) {
        if (mProfile != null && hub != null) {
            for (ZensanexHub fHub : mProfile.getHubList()) {
                if (fHub.getId().equals(hub.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Manageable hubs match by case-insensitive id; every call logs its outcome.
     */
    public boolean canManageHub(String hubId) {
        if (hubId != null && mProfile != null) {
            for (ZensanexManagableHub manageHub : mProfile.getManageHubList()) {
                if (manageHub.id.equalsIgnoreCase(hubId)) {
                    Logger.i(TAG, "CAN MANAGE HUB: " + hubId);
                    return true;
                }
            }
        }
        Logger.e(TAG, "CAN NOT MANAGE HUB: " + hubId);
        return false;
    }

    /**
     * Matches the guid of each hub from getHubsForSendOnApprove case-insensitively.
     */
    public boolean canSendToApprove(String hubId) {
        if (hubId != null && mProfile != null) {
            for (ZensanexSuperfanHub sToA : mProfile.getHubsForSendOnApprove()) {
                if (sToA.guid.equalsIgnoreCase(hubId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires an active hub with an id; with none it returns false instead of checking
     * permissions.
     */
    public boolean canManageActiveHub() {
        return ContentController.sharedInstance() != null
                && ContentController.sharedInstance().getActiveHub() != null
                && ContentController.sharedInstance().getActiveHub().getId() != null
                && canManageHub(ContentController.sharedInstance().getActiveHub().getId());
    }

    public boolean canSendToApproveInActiveHub() {
        return ContentController.sharedInstance() != null
                && ContentController.sharedInstance().getActiveHub() != null
                && ContentController.sharedInstance().getActiveHub().getId() != null
                && canSendToApprove(ContentController.sharedInstance().getActiveHub().getId());
    }

    public boolean canModerateHub(String hubId) {
        if (hubId != null && mProfile != null) {
            for (ZensanexModeratableHub manageHub : mProfile
                    .getModeratableHubList()) {
                if (manageHub.guid.equalsIgnoreCase(hubId)) {
                    Logger.i(TAG, "CAN MODERATE HUB: " + hubId);
                    return true;
                }
            }
        }
        Logger.e(TAG, "CAN NOT MODERATE HUB: " + hubId);
        return false;
    }

    /**
     * Precondition: an active hub must be set, as its id is read directly.
     */
    public boolean canModerateCommunityActiveHub() {
        return canModerateHub(ContentController.sharedInstance().getActiveHub()
                .getId());
    }

    /**
     * Goes through getProfile, so it may load the profile from the database first; returns null
     * when no subscribed hub has the id.
     */
    public ZensanexHub findHubById(String id) {
        for (ZensanexHub hub : getProfile().getHubList()) {
            if (hub.getId().equals(id)) return hub;
        }
        return null;
    }

    /**
     * Compares each parsed hub colour with the given ARGB int, e.g. "#FF0000" parses to
     * 0xFFFF0000; Color.parseColor throws IllegalArgumentException for a colour string it cannot
     * parse.
     */
    public ZensanexHub findHubByColor(int color) {
        for (ZensanexHub hub : getProfile().getHubList()) {
            if (Color.parseColor(hub.getColor()) == color) return hub;
        }
        return null;
    }
}
