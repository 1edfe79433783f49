/*
 * Handles sign-in, sign-up, logout, password reset, auto-login and profile loading against
 * ZensanexProductionApi, reporting outcomes to an IThreadCallback through
 * ZensanexThreadManager.performCallback. Every login and sign-up success funnels into
 * performLogin, which stores the session and then fetches the user profile, so on success callers
 * receive a profile rather than the raw cookie. The static isNew flag is written by a Facebook
 * login and read later by getProfileToOpenActivity, so that pairing depends on call order.
 */
package me.zensanex.core.thread;

import android.content.Context;
import android.text.Editable;

import java.util.Date;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.FacebookLoginResponse;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.Config;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.service.ConfigService;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

public class ZensanexThreadAuthorization {
    public static final String isNewTag = "isNewTag";
    /**
     * Set only by a successful Facebook login and read by getProfileToOpenActivity when no current
     * profile is stored; it is false until then and keeps its last value across calls.
     */
    private static boolean isNew;
    private static String TAG = ZensanexThreadAuthorization.class.getSimpleName();

    public static void loginFacebook(final String userId, final String firstName, final String lastName, final String gender, final String birthday, final String email, final String hubId, final Object hometown, final String deviceId, final String facebookAccessToken, final IThreadCallback callback) {
        Logger.e(TAG, "Server loginFacebook start");
        // Only onSuccess is overridden. Failure and no-connection reach the callback unchanged
        // through ZensanexResponseHandler.
        ZensanexProductionApi.loginWithFacebook(userId, firstName, lastName, gender, birthday, email, hubId, hometown, deviceId, facebookAccessToken, new ZensanexResponseHandler(callback) {
            @Override
            public void onSuccess(Object loginResponce) {
                Logger.e(TAG, "Server loginFacebook finish " + loginResponce);
                // The success value is cast without a check, so this path expects a
                // FacebookLoginResponse; the cookie object is turned into its string form for
                // ConfigService.
                FacebookLoginResponse fbResponce = ((FacebookLoginResponse) loginResponce);
                String cookie = fbResponce.getCookie().toString();
                isNew = fbResponce.isNew();
                // isFacebook is true here, and the server's isNew flag becomes isNewUser as well
                // as being kept in the static field.
                performLogin(callback, hubId, cookie, true, isNew);
            }
        });
    }

    public static void login(final String hubId, final Editable email, final Editable password, String deviceToken, final IThreadCallback callback) {
        Logger.e(TAG, "Server login start");

        ZensanexProductionApi.login(email, password, deviceToken, new ZensanexResponseHandler(callback) {
            @Override
            public void onSuccess(Object cookie) {
                Logger.e(TAG, "Server login finish");
                // Plain login passes false for both flags, so the profile is never marked new on
                // this path.
                performLogin(callback, hubId, (String) cookie, false, false);
            }
        });
    }

    public static void signUp(final IThreadCallback callback, Editable email, Editable firstName, Editable password, final String hubId, String deviceToken) {
        ZensanexProductionApi.signUp(email, firstName, password, hubId, deviceToken, new ZensanexResponseHandler(callback) {
            @Override
            public void onSuccess(Object cookie) {
                performLogin(callback, hubId, (String) cookie, false, true);
            }
        });
    }

    public static void signUp(final JSONObject queryParams, String deviceToken, final IThreadCallback callback) {
        ZensanexProductionApi.signUp(queryParams, deviceToken, new ZensanexResponseHandler(callback) {
            @Override
            public void onSuccess(Object cookie) {
                // No hub id is supplied on this path, so ConfigService.login receives null for it,
                // while sign-up still marks the profile new.
                performLogin(callback, null, (String) cookie, false, true);
            }
        });
    }

    public static void logOut(final IThreadCallback callback) {
        Logger.e(TAG, "Server logOut start");
        ZensanexProductionApi.logOut(new ZensanexResponseHandler(callback) {
            @Override
            public void onSuccess(Object isSuccess) {
                Logger.e(TAG, "Server logOut finish " + isSuccess);
                // Local data is flushed before super.onSuccess, so by the time the callback sees
                // SUCCESS the database and config table are already cleared; on failure or no
                // connection nothing is flushed.
                ConfigService.flushDatabase();
                ConfigService.flushConfigTable();
                super.onSuccess(isSuccess);
            }
        });
    }

    public static void forgotPassword(final IThreadCallback callback, String email) {
        Logger.e(TAG, "Server forgotPassword start");
        // All three outcomes go straight to the callback and no local state changes.
        ZensanexProductionApi.forgotPassword(email, new ZensanexResponseHandler(callback));
    }

    public static void checkForAutoLogin(final Context context, final String newHubId, final IThreadCallback callback) {
        // The checks run on a pool thread; the callback receives null as its result, and only the
        // response type carries the outcome.
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // FAIL is the default and stays so when no hub id is known, no cookie is stored,
                // the API holds no cookie after setCookie, or the cookie has expired.
                ZensanexResponseType result = ZensanexResponseType.FAIL;
                boolean serverUrlTheSame = false;
                Config conf = Config.getInstance();
                if (conf.getHubId() != null || !Utils.isEmpty(newHubId)) {
                    // A non-empty newHubId wins over the stored one; for example, stored hub "a"
                    // with an empty newHubId keeps "a".
                    ZensanexProductionApi.setHubId(!Utils.isEmpty(newHubId) ? newHubId : conf.getHubId());
                    // This comparison runs after setHubId, so it uses whatever BASE_URL() returns
                    // once the hub is set. If no hub is known at all, serverUrlTheSame stays false
                    // and the URL is rewritten below.
                    serverUrlTheSame = conf.getServerUrl().equals(ZensanexProductionApi.BASE_URL());
                    if (!Utils.isEmpty(conf.getCookie())) {
                        ZensanexProductionApi.setCookie(conf.getCookie(), context);
                        if (ZensanexProductionApi.getCookie() != null) {
                            if (!ZensanexProductionApi.getCookie().isExpired(new Date())) {
                                // Check if cookie exists and active
                                result = ZensanexResponseType.SUCCESS;
                            } else {
                                result = ZensanexResponseType.FAIL;
                            }
                        }
                    }
                }
                // Any result other than SUCCESS clears the local database before the callback
                // runs.
                if (result != ZensanexResponseType.SUCCESS) {
                    ConfigService.flushDatabase();
                }
                if (!serverUrlTheSame) {
                    // Stores the current base URL whenever it differs from the configured one,
                    // whether or not the session was valid.
                    ConfigService.updateServerUrl(ZensanexProductionApi.BASE_URL());
                }
                ZensanexThreadManager.performCallback(callback, null, result);
            }
        });
    }

    public static void getProfileToOpenActivity(final IThreadCallback callback, IThreadCallback callbackForObservers) {
        // Runs synchronously on the calling thread, looking up the stored profile whose current
        // column is true.
        ZensanexUserProfile current = DBFetcher.fetchOneSync(ZensanexUserProfile.class, new String[]{"current"}, new Object[]{true});
        IThreadCallback profileCallback;
        if (current != null) {
            // A stored profile is delivered at once; the server profile fetched below then goes to
            // callbackForObservers instead of callback.
            ZensanexThreadManager.performCallback(callback, current, ZensanexResponseType.SUCCESS);
            profileCallback = callbackForObservers;
        } else
            profileCallback = new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS) {
                        ZensanexUserProfile profile = (ZensanexUserProfile) result;
                        profile.setNew(isNew);
                        ZensanexThreadManager.performCallback(callback, result, message);
                    } else
                        ZensanexThreadManager.performCallback(callback, result, message);
                }
            };
        ZensanexProductionApi.getUserProfile(profileCallback);
    }

    /**
     * ConfigService.login runs before the profile request is made. Every result of the profile
     * fetch is forwarded to callback; a SUCCESS profile is first marked with isNewUser.
     */
    private static void performLogin(final IThreadCallback callback, final String hubId, final String cookie, final boolean isFacebook, final boolean isNewUser) {
        ConfigService.login(hubId, cookie, isFacebook);
        ZensanexProductionApi.getUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    ZensanexUserProfile profile = (ZensanexUserProfile) result;
                    // A sign-up passes true, a plain login false, and a Facebook login the
                    // server's isNew value.
                    profile.setNew(isNewUser);
                }
                ZensanexThreadManager.performCallback(callback, result, message);
            }
        });
    }
}
