/*
 * Carries the account-level calls: profile lookup and editing, notifications and friend requests,
 * activities, password change, device-token registration, purchases and linked accounts. Most
 * methods wrap the IThreadCallback in a ZensanexResponseHandler and forward to
 * ZensanexProductionApi or ZensanexBackendApi. editProfile works in two steps: it sends the
 * changes to the server, and only on success does updateUserProfile write them into the locally
 * stored profile on a ZensanexThreadPoolExecutor thread. The token, purchase and unlink calls send
 * their requests with handlers that take no action on the result.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.Date;
import java.util.List;

import me.zensanex.api.ZensanexBackendApi;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.Config;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexThreadUserProfile {

    /**
     * Tag for the Logger calls that mark when each request starts and finishes.
     */
    private static String TAG = ZensanexThreadUserProfile.class.getSimpleName();


    static RequestHandle sendQRCode(IThreadCallback threadCallback, String url) {
        Logger.i(TAG,"Server sendQRCode start");
        return ZensanexProductionApi.sendQRCode(new ZensanexResponseHandler(threadCallback), url);
    }


    static RequestHandle getServerUserProfileByUsername(IThreadCallback threadCallback, String userName) {
        Logger.e(TAG,"Server getUserProfile start");
        return ZensanexProductionApi.getUserProfileByUserName(new ZensanexResponseHandler(threadCallback), userName);
    }


    /**
     * Fetches one page of notifications starting at startDate; isNewNotification and hubId are
     * passed unchanged to the API to choose which set is returned.
     */
    public static RequestHandle getServerNotifies(Date startDate, int numOfRecs, boolean isNewNotification, String hubId, IThreadCallback threadCallback) {
        Logger.e(TAG,"Server getNotifies start");
        return ZensanexProductionApi.getNotifies(startDate, numOfRecs, isNewNotification, hubId, new ZensanexResponseHandler(threadCallback));
    }


    public static RequestHandle getServerFriendRequests(Date startDate, int numOfRecs, String hubId, IThreadCallback threadCallback) {
        Logger.i(TAG,"Server getFriendsRequests start");
        return ZensanexProductionApi.getFriendsRequests(startDate, numOfRecs, hubId, new ZensanexResponseHandler(threadCallback));
    }


    /**
     * Sends the listed notification ids together with the isMarking and isOldNotification flags in
     * one request.
     */
    static RequestHandle putServerNotifies(IThreadCallback threadCallback, List<String> notifies, boolean isMarking, boolean isOldNotification) {
        Logger.e(TAG,"Server putNotifies start");
        return ZensanexProductionApi.putNotifies(notifies, isMarking, isOldNotification, new ZensanexResponseHandler(threadCallback));
    }


    /**
     * The two flags are passed straight to the API to choose which notifications are removed; the
     * result reaches threadCallback through the wrapper.
     */
    static RequestHandle deleteAllNotifies(final IThreadCallback threadCallback, final boolean isNewNotification, final boolean deleteAllRead) {

        return ZensanexProductionApi.deleteAllNotifies(isNewNotification, deleteAllRead,new ZensanexResponseHandler(threadCallback));

    }


    public static RequestHandle deleteUnreadNotifies(IThreadCallback threadCallback) {
        return ZensanexProductionApi.deleteUnreadNotifies(new ZensanexResponseHandler(threadCallback));
    }


    private static void createNotifications(final List<ZensanexNotification> list) {
    }

    /**
     * Sends the edit to the server first; the callback only hears about success after the local
     * copy has been updated, so what it receives is the stored profile rather than the raw server
     * reply.
     */
    static void editProfile(IThreadCallback threadCallback,
                            final String userName,
                            final String name,
                            final String lastName,
                            final String gender,
                            final String email,
                            final Date birthday,
                            final String description,
                            final String location,
                            boolean isProfileVisibility,
                            boolean notifications,
                            boolean tutorials,
                            boolean isDeleteImage,
                            boolean isDeleteWallpaper,
                            String tutId
    ) {
        Logger.e(TAG,"Server editProfile start");
        // The argument order differs from this method's own signature, and tutorials is not passed
        // to the server call; it is only written to the local profile once the call succeeds.
        ZensanexProductionApi.editProfile(userName, name, lastName, gender, email, birthday, description, location, isProfileVisibility, isDeleteImage, isDeleteWallpaper, tutId, notifications, new ZensanexResponseHandler(threadCallback) {
            @Override
            public void onSuccess(Object value) {
                Logger.e(TAG,"Server editProfile finish");
                // callback is the field inherited from ZensanexResponseHandler, which holds
                // threadCallback, so the local update reports to the original caller; failure
                // paths keep the parent handler's behaviour.
                updateUserProfile(callback, userName, name, lastName, gender, email, birthday, description, location, isProfileVisibility, notifications, tutorials);
            }
        });
    }

    /**
     * Reads the locally stored profile on a ZensanexThreadPoolExecutor thread, so the caller's
     * thread is not blocked by the database read.
     */
    static void getCurrentUserProfile(IThreadCallback threadCallback) {
        Logger.e(TAG,"getCurrentUserProfile start");
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZensanexUserProfile profile = DBFetcher.fetchOneSync(ZensanexUserProfile.class, new String[]{"current"}, new Object[]{true});
                Logger.e(TAG,"getCurrentUserProfile finish");
                // A missing row still produces a callback, carrying null with FAIL, so callers
                // must check the response type before using the profile.
                ZensanexThreadManager.performCallback(threadCallback, profile, profile != null ? ZensanexResponseType.SUCCESS : ZensanexResponseType.FAIL);
            }
        });
    }

    /**
     * Writes the values just accepted by the server into the local profile marked current=true,
     * runs on a pool thread, and reports SUCCESS with the updated profile.
     */
    private static void updateUserProfile(final IThreadCallback threadCallback,
                                          final String userName,
                                          final String name,
                                          final String lastName,
                                          final String gender,
                                          final String email,
                                          final Date birthday,
                                          final String description,
                                          final String location,
                                          final boolean isProfileVisibility,
                                          boolean notifications,
                                          boolean tutorials) {


        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ZensanexUserProfile profile = DBFetcher.fetchOneSync(ZensanexUserProfile.class, new String[]{"current"}, new Object[]{true});
                // When no profile row is marked current, nothing is written and the callback is
                // never invoked.
                if (profile != null) {
                    profile.setUsername(userName);
                    profile.setFirstName(name);
                    profile.setLastName(lastName);
                    profile.setGender(gender);
                    profile.setEmail(email);
                    profile.setBirthDate(birthday);
                    profile.setBio(description);
                    profile.setLocation(location);
                    profile.setPublic(isProfileVisibility);
                    profile.setSwitchNotification(notifications);
                    profile.setSwitchTutorials(tutorials);
                    // The Facebook flag is not taken from the edit but copied from the stored
                    // Config row, so it keeps whatever that row holds.
                    profile.setFacebook(DBFetcher.fetchOneSync(Config.class).isFacebook());

                    // The update must be saved before the callback, so that anything reading the
                    // database from the callback sees the new values.
                    profile.createOrUpdate();
                    ZensanexThreadManager.performCallback(threadCallback, profile, ZensanexResponseType.SUCCESS);
                }
            }
        });
    }

    public static RequestHandle getServerActivities(IThreadCallback threadCallback, String username, Date startDate, int recNum) {
        Logger.e(TAG,"Server getActivities start");
        return ZensanexProductionApi.getActivities(username, startDate, recNum, new ZensanexResponseHandler(threadCallback));
    }

    public static RequestHandle changePassword(IThreadCallback threadCallback, String oldPassword, String password) {
        Logger.e(TAG,"Server changePassword start");
        return ZensanexProductionApi.changePassword(oldPassword, password, new ZensanexResponseHandler(threadCallback));
    }

    /**
     * Posts the token to registerToken with device_type "android"; putOpt skips a null value, so a
     * null token sends a body without device_token.
     */
    public static RequestHandle registerDevice(String deviceToken) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.putOpt("device_token", deviceToken);
            jsonResponse.putOpt("device_type", "android");
        } catch (JSONException ex) {
        }
        // A plain JsonHttpResponseHandler is used, so nothing reacts to the response; the returned
        // handle is the caller's only link to the request.
        return ZensanexProductionApi.post("registerToken", jsonResponse, new JsonHttpResponseHandler());
    }

    public static RequestHandle unregisterDevice(String deviceToken) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.putOpt("device_token", deviceToken);
            jsonResponse.putOpt("device_type", "android");
        } catch (JSONException ex) {
        }
        // Same body as registerDevice, sent to removeToken instead.
        return ZensanexProductionApi.post("removeToken", jsonResponse, new JsonHttpResponseHandler());
    }

    /**
     * Posts only the post's id to post/purchasePost; the outcome of the request is not reported to
     * the caller.
     */
    public static RequestHandle purchasePost(ZensanexStreamPost post) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.putOpt("post_id", post.getInfo().getId());

        } catch (JSONException ex) {
            //DO NOTHING
        }
        return ZensanexProductionApi.post("post/purchasePost", jsonResponse, new JsonHttpResponseHandler());
    }

    public static RequestHandle getLinkedAccounts(String id, IThreadCallback getLinkedAccountsCallback) {
        return ZensanexBackendApi.getLinkedAccounts(id, new ZensanexResponseHandler(getLinkedAccountsCallback));
    }

    /**
     * Starts the unlink request for the given identifier and returns nothing; the caller gets no
     * result.
     */
    public static void unlinkAccount(String uni) {

        // Every callback is empty, so success, failure and no-connection all end silently.
        ZensanexResponse response = new ZensanexResponse() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFail(ZensanexErrors errors) {

            }

            @Override
            public void onNoConnection() {

            }
        };

        ZensanexBackendApi.unlinkAccount(response, uni);
    }
}
