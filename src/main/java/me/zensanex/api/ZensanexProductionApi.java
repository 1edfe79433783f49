/*
 * Client for one backend. Each public method builds query parameters or a JSON body and sends it
 * through one shared OfflineHttpClient to BASE_URL plus an endpoint path, then turns the JSON
 * reply into model objects delivered through a ZensanexResponse callback. Reply handling is done
 * by ZensanexJsonHttpResponseHandler subclasses that receive the static error listener. Most list
 * and profile parsing, and every database write, is moved onto ZensanexThreadPoolExecutor, while
 * short success checks run in the HTTP callback itself. All methods share static state: the
 * client, the Android context, the current hub id, the session cookie and a saved copy of that
 * cookie. Login and sign-up first call clearClient, which saves the cookie into tempCookie and
 * replaces the client; they then either take a session from the Set-Cookie header or bring back
 * the saved one with revertCookie, so setContext has to run before any of them.
 */
package me.zensanex.api;

import android.content.Context;
import android.text.Editable;
import android.util.DisplayMetrics;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.api.challenge.ZensanexChallengeUsers;
import me.zensanex.api.challenge.ZensanexChallenges;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatHistoryMessage;
import me.zensanex.api.forms.AddressForm;
import me.zensanex.api.forms.BillingAddressForm;
import me.zensanex.api.forms.Form;
import me.zensanex.api.forms.ShippingAddressForm;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.hub.ZensanexHubCelebrity;
import me.zensanex.api.notifications.ZensanexInAppNotification;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.post.ZensanexPostFilters;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.response.ZensanexUploadedVideo;
import me.zensanex.api.settings.ZensanexQRResponse;
import me.zensanex.api.shop.Category;
import me.zensanex.api.shop.CheckoutConfiguration;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.OrderInfo;
import me.zensanex.api.shop.OrderStatusMessage;
import me.zensanex.api.shop.PaymentMethod;
import me.zensanex.api.shop.ShippingMethodRate;
import me.zensanex.api.shop.ShippingMethods;
import me.zensanex.api.social.ZensanexSocialInviteType;
import me.zensanex.api.social.ZensanexSocialType;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.api.stream.ZensanexSuggestedUsers;
import me.zensanex.api.userProfile.FacebookLoginResponse;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.ZensanexUserProfileActivity;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.OfflineHttpClient;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.links.UserProfile2Hub2BadgeLink;
import me.zensanex.core.listener.ZensanexErrorListener;
import me.zensanex.core.thread.ZensanexResponseHandler;
import me.zensanex.core.thread.ZensanexThreadPoolExecutor;
import me.zensanex.core.utils.ZensanexCookie;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static me.zensanex.api.userProfile.ZensanexUserProfile.EProfileParserType.FRIEND_PROFILE;
import static me.zensanex.api.userProfile.ZensanexUserProfile.EProfileParserType.HUB_FRIENDS;
import static me.zensanex.api.userProfile.ZensanexUserProfile.EProfileParserType.MY_FRIENDS;
import static me.zensanex.api.userProfile.ZensanexUserProfile.EProfileParserType.USER_PROFILE;

/**
 * The instance has no fields of its own. Every request method and every piece of state is static,
 * so getInstance and Builder.build return an object that carries nothing of its own.
 */
public class ZensanexProductionApi {

    /**
     * Holds one optional setting, the error listener, and copies it into the shared static field
     * when build runs.
     */
    public static class Builder {
        private ZensanexErrorListener listener;

        /**
         * Set custom error handler, for example for toast messages .
         *
         * @param listener - error listener
         */
        public Builder setErrorListener(ZensanexErrorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Writes the listener into the shared static field, so the last build call decides the
         * listener for every handler created afterwards, including handlers created by code that
         * never used this builder. Handlers created earlier keep the listener value they were
         * given. A builder on which setErrorListener was never called sets the shared listener to
         * null.
         */
        public ZensanexProductionApi build() {
            ZensanexProductionApi api = ZensanexProductionApi.getInstance();
            ZensanexProductionApi.listener = listener;
            return api;
        }
    }

    private static final String TAG = ZensanexProductionApi.class.getSimpleName();

    /**
     * Fixed to PRODUCTION. BASE_URL and the backend URL used by getFiltersForCreatePost and
     * getTargetedUserForFilter are both taken from this value.
     */
    public static final EServerType CONNECTION = EServerType.PRODUCTION;
    /**
     * Read once, when the class is initialised. Every endpoint is this prefix joined with a
     * relative path, for example BASE_URL + "getHubs" or BASE_URL + "store/catalog".
     */
    private static final String BASE_URL = CONNECTION.getUrl();

    /**
     * One client shared by every request in the class. clearClient swaps in a new instance, so a
     * reference obtained earlier from getClient keeps pointing at the old client and its cookie
     * store.
     */
    private static OfflineHttpClient client = new OfflineHttpClient();

    /**
     * Set only by setContext. It is read by setCookie, revertCookie, clearClient and the calls
     * that pass a context to the client, and stays null until setContext runs.
     */
    private static Context context;

    /**
     * The current hub. It is written by loginWithFacebook, getStream and setHubId, and read by
     * getFriendsForHub and getTargetedUserForFilter, which take no hub argument of their own.
     */
    private static String hubId;
    /**
     * The session cookie. Every login and sign-up reply handler sets it to null first, so after
     * such a reply it holds either the cookie from that reply's Set-Cookie header or the one
     * restored by revertCookie.
     */
    private static ZensanexCookie cookie;

    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * The cookie string saved by clearClient before a login or sign-up drops the session;
     * revertCookie reads it back. The empty start value keeps revertCookie from doing anything
     * until clearClient has seen a cookie.
     */
    private static String tempCookie = "";

    /**
     * In milliseconds, so 70000 is 70 seconds. It is applied to the first client in the static
     * block and restored by uploadMedia when an upload ends. It is public and not final, so other
     * code can change it.
     */
    public static int DEFAULT_TIMEOUT = 70000;
    /**
     * 360000 milliseconds is six minutes. uploadMedia sets it on the shared client just before
     * posting the file.
     */
    public static int UPLOAD_TIMEOUT = 360000;

    /**
     * Passed into each ZensanexJsonHttpResponseHandler when that handler is created.
     * getChallengeUsers uses the one-argument constructor and does not pass it, and confirmEmail
     * uses a plain AsyncHttpResponseHandler instead.
     */
    private static ZensanexErrorListener listener;

    static {
        // Applies only to the client created when the class loads. clearClient sets the timeout on
        // each replacement client itself.
        client.setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Lazy singleton. The JVM initialises ZensanexProductionApiHolder once, on the first call
     * here, and that initialisation creates the one instance.
     */
    public static ZensanexProductionApi getInstance() {
        return ZensanexProductionApiHolder.api;
    }

    /**
     * The null context matches the one most calls here give the client. getUserProfile, rate,
     * increaseViewCount, getLoginForms and confirmEmail pass the stored context instead. Only the
     * client current at this moment is asked to cancel.
     */
    public static void cancel() {
        client.cancelRequests(null, true);
    }

    /**
     * Has to run before setCookie, revertCookie or clearClient, because each of them builds a
     * PersistentCookieStore from this context.
     */
    public static void setContext(Context context) {
        ZensanexProductionApi.context = context;
    }

    /**
     * Acts on the client current at the time of the call. A later clearClient creates a new client
     * that this call never touched.
     */
    public static void setDefaultCookie(Context context) {
        client.setDefaultCookie(context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Fetches all hubs for the current screen size, stores each one with createOrUpdate and
     * returns the list. With clearDb set, every stored ZensanexHub is deleted first, so hubs missing
     * from the response disappear locally.
     */
    public static RequestHandle getHubs(final ZensanexResponse response, Context context, final boolean clearDb) {
        RequestHandle request;
        // Declared as JsonHttpResponseHandler but built as ZensanexJsonHttpResponseHandler with
        // the response and the listener. Only onSuccess is overridden, so failures take the base
        // handler's path.
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                // Parsing and database writes run on ZensanexThreadPoolExecutor, so the response
                // callbacks arrive on a worker thread, not on the HTTP callback thread.
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG + " getHubs", response.toString());
                        // Unlike getCelebrities, the null check happens inside the worker, so even
                        // onNoConnection is called on a worker thread.
                        if (jsonObject != null) {
                            try {
                                Logger.e(TAG, "Server Hub start JSON parse");
                                JSONArray hubs = jsonObject.optJSONArray("result");
                                // The delete runs before the loop, and only when "result" is
                                // present. If it is missing, hubs.length() throws
                                // NullPointerException, and the caller receives onFail.
                                if (clearDb && hubs != null) {
                                    DBFetcher.deleteAll(ZensanexHub.class);
                                }
                                List<ZensanexHub> hubsList = new ArrayList<>();
                                // Example: a result array with three hubs gives three
                                // createOrUpdate calls in array order and a three-element list. A
                                // null element is handed to the ZensanexHub constructor as null.
                                for (int i = 0, count = hubs.length(); i < count; i++) {
                                    ZensanexHub zensanexHub = new ZensanexHub(hubs.optJSONObject(i));
                                    zensanexHub.createOrUpdate();
                                    hubsList.add(zensanexHub);
                                }
                                response.onSuccess(hubsList);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                // The whole reply body is given to parseError, because this
                                // failure comes from parsing rather than from an error field.
                                response.onFail(ZensanexErrors.parseError(jsonObject));
                            }
                        } else {
                            response.onNoConnection();
                        }
                    }
                });
            }
        };

        // Width and height in pixels of the given context's display. For example, 1080 by 1920 is
        // sent as screen_width=1080&screen_height=1920.
        DisplayMetrics metrics = Utils.getDisplayMetrics(context);

        RequestParams jsonObject = new RequestParams();
        jsonObject.put("screen_width", metrics.widthPixels);
        jsonObject.put("screen_height", metrics.heightPixels);
        // The request is a GET with a null context. It adds no ZensanexGigyaManager actions,
        // because there is no JSON body.
        request = client.get(null, BASE_URL + "getHubs", jsonObject, handler);
        return request;
    }

    /**
     * Loads the celebrity list from accounts/celebrities with no parameters. The objects are
     * parsed on a worker thread and given to the caller.
     */
    public static RequestHandle getCelebrities(final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                // A null body skips the worker and reports no connection straight from the HTTP
                // callback.
                if (jsonObject != null) {
                    ZensanexThreadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray celebrities = jsonObject.optJSONArray("celebrities");
                                // Clears the stored celebrities when "celebrities" is present. The
                                // parsed list is returned to the caller; this method does not store it.
                                if (celebrities != null) {
                                    DBFetcher.deleteAll(ZensanexHubCelebrity.class);
                                }
                                List<ZensanexHubCelebrity> celebritiesList = new ArrayList<>();
                                // If "celebrities" is absent, nothing was deleted, and
                                // celebrities.length() throws NullPointerException, which the
                                // catch turns into onFail with the whole body.
                                for (int i = 0, count = celebrities.length(); i < count; i++) {
                                    celebritiesList.add(new ZensanexHubCelebrity(celebrities.optJSONObject(i)));
                                }
                                response.onSuccess(celebritiesList);
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                response.onFail(ZensanexErrors.parseError(jsonObject));
                            }
                        }
                    });
                } else {
                    response.onNoConnection();
                }
            }
        };

        return client.get(null, BASE_URL + "accounts/celebrities", null, handler);
    }

    /**
     * Signs in with Facebook profile data. The selected hub is stored globally before anything is
     * sent, and clearClient drops the current session before the body is built.
     */
    public static RequestHandle loginWithFacebook(String id,
                                                  String firstName,
                                                  String lastName,
                                                  String gender,
                                                  String birthDate,
                                                  String email,
                                                  String selectedHub,
                                                  Object hometown,
                                                  String didStr, String fbToken, final ZensanexResponse response) {
        // Written before the request, so getHubId returns the selected hub even when the login
        // then fails.
        ZensanexProductionApi.hubId = selectedHub;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                // Cleared first so the check below sees only a cookie taken from this reply.
                cookie = null;
                // A body with an "error" key counts as a failure even with an HTTP success code,
                // and the session saved by clearClient is restored.
                if (!jsonObject.has("error")) {
                    // Only the first Set-Cookie header is used. setCookie stores it in the field
                    // and, if it is not yet expired, gives the client a cookie store holding it.
                    for (int j = 0; j < headers.length; j++) {
                        if (headers[j].getName().equals("Set-Cookie")) {
                            setCookie(headers[j].getValue(), context);
                            break;
                        }
                    }
                    // cookie is still null when no Set-Cookie header came back. That case is
                    // treated as a failure, and the earlier session is restored.
                    if (cookie != null) {
                        // is_new_user is read with optBoolean, so a reply without that key reports
                        // false.
                        response.onSuccess(new FacebookLoginResponse(cookie, jsonObject.optBoolean("is_new_user")));
                    } else {
                        revertCookie();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    revertCookie();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }

            // Both failure overloads run the base handler first, then restore the session saved by
            // clearClient.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                revertCookie();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                revertCookie();
            }
        };

        // Runs before the body is built. It moves the current cookie into tempCookie, clears the
        // persistent store and replaces client, so the post at the end goes through the new
        // client.
        clearClient();

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "fb_id", id);
        Utils.putToJSONObject(params, "first_name", firstName);
        Utils.putToJSONObject(params, "last_name", lastName);
        Utils.putToJSONObject(params, "gender", gender);
        Utils.putToJSONObject(params, "email", email);
        Utils.putToJSONObject(params, "selected_hub", selectedHub);
        Utils.putToJSONObject(params, "did", didStr);
        Utils.putToJSONObject(params, "fb_token", fbToken);

        ZensanexGigyaManager.putActionsToJSON(params);

        // The Facebook date string is parsed with FACEBOOK_DATE_FORMAT and rewritten with
        // BIRTH_DATE_FORMAT. If it does not parse, the stack trace is printed and the body is sent
        // without a birthday.
        if (birthDate != null) {
            try {
                Utils.putToJSONObject(params, "birthday", Utils.BIRTH_DATE_FORMAT.format(Utils.FACEBOOK_DATE_FORMAT.parse(birthDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // hometown must be a JSONObject at runtime, or the cast throws ClassCastException. Only
        // its "name" field is sent, under the key location.
        if (hometown != null) {
            Utils.putToJSONObject(params, "location", ((JSONObject) hometown).optString("name"));
        }

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        // A null entity returns null and sends nothing. clearClient has already run by then and
        // revertCookie is not called on this path, so cookie stays null.
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "loginWithFacebook", entity, CONTENT_TYPE_JSON, handler);

    }

    /**
     * Signs in with email and password. It follows the same cookie steps as loginWithFacebook, but
     * on success the caller gets the cookie's string form instead of a FacebookLoginResponse.
     */
    public static RequestHandle login(Editable email, Editable password, String didStr, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                cookie = null;
                if (!jsonObject.has("error")) {
                    for (int j = 0; j < headers.length; j++) {
                        if (headers[j].getName().equals("Set-Cookie")) {
                            setCookie(headers[j].getValue(), context);
                            break;
                        }
                    }
                    if (cookie != null) {
                        response.onSuccess(cookie.toString());
                    } else {
                        revertCookie();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    revertCookie();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                revertCookie();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                revertCookie();
            }
        };

        clearClient();

        JSONObject parameter = new JSONObject();
        // The email goes under the key "username". The Editable values are passed on as they are,
        // and rememberMe is always false.
        Utils.putToJSONObject(parameter, "username", email);
        Utils.putToJSONObject(parameter, "password", password);
        Utils.putToJSONObject(parameter, "did", didStr);
        Utils.putToJSONObject(parameter, "rememberMe", false);

        ZensanexGigyaManager.putActionsToJSON(parameter);

        StringEntity entity = Utils.createStringEntity(parameter, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "login", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Registers an account. A Set-Cookie value is wrapped in a ZensanexCookie and kept in the
     * field, but setCookie is not called, so this handler gives the client no cookie store. login
     * and loginWithFacebook do give it one.
     */
    public static RequestHandle signUp(Editable email, Editable username, Editable password, String hubId, String didStr, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                cookie = null;
                if (!jsonObject.has("error")) {
                    for (int j = 0; j < headers.length; j++) {
                        if (headers[j].getName().equals("Set-Cookie")) {
                            cookie = new ZensanexCookie(headers[j].getValue());
                            break;
                        }
                    }
                    if (cookie != null) {
                        response.onSuccess(cookie.toString());
                    } else {
                        revertCookie();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    revertCookie();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                revertCookie();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                revertCookie();
            }
        };

        // Saves and clears the current session first, as login does, so every failure path below
        // can restore it with revertCookie.
        clearClient();
        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "username", username);
        Utils.putToJSONObject(params, "email", email);
        Utils.putToJSONObject(params, "password", password);
        // This hubId parameter hides the static field. It is only sent as selected_hub, and the
        // stored hub id is left unchanged.
        Utils.putToJSONObject(params, "selected_hub", hubId);
        Utils.putToJSONObject(params, "did", didStr);

        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "signUp", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Adds "did" and the ZensanexGigyaManager actions directly into the caller's params object, so
     * the JSONObject passed in is modified.
     */
    public static RequestHandle signUp(JSONObject params, String didStr, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                cookie = null;
                if (!jsonObject.has("error")) {
                    for (int j = 0; j < headers.length; j++) {
                        if (headers[j].getName().equals("Set-Cookie")) {
                            cookie = new ZensanexCookie(headers[j].getValue());
                            break;
                        }
                    }
                    if (cookie != null) {
                        response.onSuccess(cookie.toString());
                    } else {
                        revertCookie();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    revertCookie();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                revertCookie();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                revertCookie();
            }
        };

        // clearClient runs before the caller's params are changed. If no entity can be built, null
        // is returned while cookie stays cleared.
        clearClient();
        Utils.putToJSONObject(params, "did", didStr);
        ZensanexGigyaManager.putActionsToJSON(params);

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "signUp", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Asks for a password reset for the given email. It does not call clearClient, yet any reply
     * that reaches onSuccess still clears the cached cookie field.
     */
    public static RequestHandle forgotPassword(String email, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                // Set to null on every reply that reaches onSuccess, whether or not it holds an
                // error. The client's cookie store is not touched.
                cookie = null;
                if (!jsonObject.has("error")) {
                    // The caller receives the boolean from isParsedSuccess as the success value,
                    // not the reply itself.
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "email", email);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "forgotPassword", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Posts a body that holds only the ZensanexGigyaManager actions to logout.
     */
    public static RequestHandle logOut(final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                // Only the cached field is cleared. A later login then finds no cookie in
                // clearClient, which empties tempCookie, so that login's failure restores nothing.
                cookie = null;
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject params = new JSONObject();
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "logout", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Wraps the callback in a ZensanexResponseHandler. Unlike most calls here, it passes the stored
     * context and two extra flags to OfflineHttpClient.
     */
    public static RequestHandle getUserProfile(IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The USER_PROFILE parser type turns the whole body into a
                            // ZensanexUserProfile. A NullPointerException while parsing becomes
                            // onFail with the whole body.
                            ZensanexUserProfile userProfile = USER_PROFILE.parser(jsonObject);
                            //save current user for async databases work
                            userProfile.setCurrent();
                            response.onSuccess(userProfile);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        return client.get(context, BASE_URL + "getUserProfile", new RequestParams(), handler, true, true);
    }

    /**
     * Fetches another account through the same getUserProfile endpoint, chosen by the username
     * query parameter. Unlike getUserProfile, the result is not marked as current.
     */
    public static RequestHandle getUserProfileByUserName(final ZensanexResponse response, String userName) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ZensanexUserProfile userProfile = USER_PROFILE.parser(jsonObject);
                            if (!userProfile.getHubList().isEmpty() && hubId == null) {
                            }
                            response.onSuccess(userProfile);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams p = new RequestParams();
        p.put("username", userName);
        return client.get(null, BASE_URL + "getUserProfile", p, handler);
    }

    /**
     * Sends a URL as form parameters to qr/code. On success the caller gets a ZensanexQRResponse
     * built from the reply's "success" object.
     */
    public static RequestHandle sendQRCode(ZensanexResponse response, String url) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Two checks must both pass: the status is 200 or 201, and isParsedSuccess accepts
                // the body. Otherwise only the "error" sub-object, not the whole body, goes to
                // parseError.
                if ((statusCode == 200) || (statusCode == 201)) {

                    if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                        JSONObject successObject = jsonObject.optJSONObject("success");

                        ZensanexQRResponse qrResponse = new ZensanexQRResponse(successObject.optString("status"),
                                successObject.optString("url"), successObject.optString("message"));
                        response.onSuccess(qrResponse);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject.optJSONObject("error")));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject.optJSONObject("error")));
                }
            }
        };

        RequestParams qrParams = new RequestParams();
        qrParams.put("url", url);

        return client.post(null, BASE_URL + "qr/code", qrParams, handler);
    }

    /**
     * Replaces one user's stored badges for one hub with the server's list. That list is put on
     * the hub object, which is what the caller receives.
     */
    public static RequestHandle getBadgesByHubId(final ZensanexHub hub, final ZensanexUserProfile userProfile, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs before the reply is read, so the old badges for this user and
                            // hub are removed even when the reply holds none. A null userProfile
                            // throws here and ends in onFail.
                            DBFetcher.deleteAllSync(ZensanexUserProfileBadge.class, new String[]{"userProfile_id", "hub_id"}, new Object[]{userProfile.getId(), hub.getId()});

                            JSONArray badges = jsonObject.optJSONArray("badges");
                            List<ZensanexUserProfileBadge> hubBadges = new ArrayList<>();

                            if (badges != null) {
                                for (int i = 0; i < badges.length(); i++) {
                                    // This local shadows the reply named jsonObject. The catch
                                    // below is outside the loop, so it still refers to the whole
                                    // reply.
                                    JSONObject jsonObject = badges.optJSONObject(i);
                                    ZensanexUserProfileBadge badge = new ZensanexUserProfileBadge(jsonObject);
                                    hubBadges.add(badge);
                                    //create connection with user profile
                                    new UserProfile2Hub2BadgeLink(userProfile, hub, badge);
                                }
                            }

                            // The ZensanexHub passed in is changed in place and then returned
                            // through onSuccess.
                            hub.setBadges(hubBadges);

                            response.onSuccess(hub);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams p = new RequestParams();
        p.put("hub_id", hub.getId());
        // user_id is sent only when a profile is given. hub_id is always sent.
        if (userProfile != null) {
            p.put("user_id", userProfile.getId());
        }
        return client.get(null, BASE_URL + "game_user_badges", p, handler);
    }

    /**
     * Loads one page of a hub's stream, count posts long. A non-null lastDate is sent as "before"
     * in DATE_FORMAT. With null the parameter is left out.
     */
    public static RequestHandle getStream(final String hubId, Date lastDate, final int count, final ZensanexResponse response) {
        // The hub id is stored globally first. The query below reads it back from the field, which
        // now holds the same value as the argument.
        ZensanexProductionApi.hubId = hubId;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The hub id is passed into ZensanexStream together with the reply.
                            ZensanexStream stream = new ZensanexStream(jsonObject, hubId);
                            response.onSuccess(stream);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };


        RequestParams p = new RequestParams();
        p.put("hub_id", ZensanexProductionApi.hubId);

        // count is sent as text, for example "20".
        p.put("count", String.valueOf(count));
        if (lastDate != null) {
            p.put("before", Utils.DATE_FORMAT.format(lastDate));
        }
        return client.get(null, BASE_URL + "getStream", p, handler);
    }

    /**
     * Loads one post by id within a hub. The post is read from the reply's "post" object, and a
     * missing object surfaces as onFail.
     */
    public static RequestHandle getPost(String hubId, String postId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ZensanexStreamPost post = new ZensanexStreamPost(jsonObject.optJSONObject("post"));
                            response.onSuccess(post);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams p = new RequestParams();
        p.put("post_id", postId);
        p.put("hub_id", hubId);
        return client.get(null, BASE_URL + "getPost", p, handler);
    }

    /**
     * Loads a friend list 20 entries at a time with a JSON POST. For example, offset 40 with the
     * fixed limit 20 asks for entries 40 to 59. The request is sent even without an entity check.
     */
    public static RequestHandle getMyFriends(String userId, int offset, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexUserProfile> profiles = new ArrayList<>();
                            JSONArray result = jsonObject.optJSONArray("result");
                            if (result != null) {
                                for (int i = 0, count = result.length(); i < count; i++) {
                                    JSONObject object = result.optJSONObject(i);
                                    // Each entry is parsed with the MY_FRIENDS parser type. A
                                    // reply without "result" gives an empty list rather than a
                                    // failure.
                                    profiles.add(MY_FRIENDS.parser(object));
                                }
                            }
                            response.onSuccess(profiles);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        JSONObject params = new JSONObject();
        // user_id is left out when userId is null. offset and the limit are always sent.
        if (userId != null) {
            Utils.putToJSONObject(params, "user_id", userId);
        }
        Utils.putToJSONObject(params, "offset", offset);
        Utils.putToJSONObject(params, "limit", 20);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        return client.post(null, BASE_URL + "getMyFriends", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Covers both directions. A type equal to ZensanexUserProfile.FOLLOWER reads
     * accounts/followers, and any other value reads accounts/followed. The list is read from
     * "results", plural, unlike the "result" key used elsewhere.
     */
    public static RequestHandle getFollowers(String userId, final int offset, int type, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The status check runs on the worker. For any status other than 200 or
                        // 201, the body's "error" object is given to parseError.
                        if ((statusCode == 200) || (statusCode == 201)) {
                            List<ZensanexUserProfile> profiles = new ArrayList<>();
                            JSONArray result = jsonObject.optJSONArray("results");
                            if (result != null) {
                                for (int i = 0, count = result.length(); i < count; i++) {
                                    JSONObject object = result.optJSONObject(i);
                                    // Null entries are skipped, so the list can be shorter than
                                    // the array.
                                    if (object != null) {
                                        profiles.add(USER_PROFILE.parser(result.optJSONObject(i)));
                                    }
                                }
                            }
                            response.onSuccess(profiles);
                        } else {
                            response.onFail(ZensanexErrors.parseError(jsonObject.optJSONObject("error")));
                        }
                    }
                });
            }
        };
        RequestParams p = new RequestParams();
        JSONObject params = new JSONObject();
        if (userId != null) {
            p.put("user_id", userId);
        }
        p.put("offset", offset);
        p.put("limit", 20);
        // Offset and the fixed limit of 20 go as query parameters for both endpoints.
        if (type == ZensanexUserProfile.FOLLOWER) {
            return client.get(null, BASE_URL + "accounts/followers", p, handler);
        } else {
            return client.get(null, BASE_URL + "accounts/followed", p, handler);
        }
    }

    /**
     * PUT to accounts/follow/ plus the user id; for example, id 42 gives accounts/follow/42. The
     * JSON body carries hub_id only when one is given, plus the ZensanexGigyaManager actions.
     */
    public static RequestHandle followUser(String hubId, String userId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, JSONObject jsonObject) {
                // On status 200 or 201 the caller receives the raw reply object.
                if ((statusCode == 200) || (statusCode == 201)) {
                    response.onSuccess(jsonObject);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject.optJSONObject("error")));
                }
            }
        };
        JSONObject params = new JSONObject();
        if (hubId != null) {
            Utils.putToJSONObject(params, "hub_id", hubId);
        }

        ZensanexGigyaManager.putActionsToJSON(params);

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        return client.put(null, BASE_URL + "accounts/follow/" + userId, entity, "application/json", handler);

    }

    /**
     * DELETE on the same accounts/follow path that followUser uses with PUT. It sends no body and
     * no hub id.
     */
    public static RequestHandle unFollowUser(String userId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, JSONObject jsonObject) {
                if ((statusCode == 200) || (statusCode == 201)) {
                    response.onSuccess(jsonObject);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject.optJSONObject("error")));
                }
            }
        };
        return client.delete(null, BASE_URL + "accounts/follow/" + userId, handler);
    }

    /**
     * Saves profile fields through editProfile. username and birthday are left out when null,
     * while the other strings are passed to putToJSONObject even when null. The booleans are
     * always sent.
     */
    public static RequestHandle editProfile(String userName,
                                            String firstName,
                                            String lastName,
                                            String gender,
                                            String email,
                                            Date birthDate,
                                            String biography,
                                            String location,
                                            boolean isPublic,
                                            boolean needDeleteAvatar,
                                            boolean needDeleteWall,
                                            String selectedHubId,
                                            boolean isNotificationEnable,
                                            final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optJSONObject("success") != null) {
                        // The caller receives the integer "code" from the "success" object. A body
                        // without that object fails, and a null body reports no connection.
                        response.onSuccess(jsonObject.optJSONObject("success").optInt("code"));
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onNoConnection();
                }
            }
        };

        JSONObject params = new JSONObject();
        if (userName != null) {
            Utils.putToJSONObject(params, "username", userName);
        }
        Utils.putToJSONObject(params, "first_name", firstName);
        Utils.putToJSONObject(params, "last_name", lastName);
        Utils.putToJSONObject(params, "gender", gender);
        Utils.putToJSONObject(params, "email", email);
        // The Date is written with BIRTH_DATE_FORMAT, the same format loginWithFacebook converts
        // Facebook birthdays to.
        if (birthDate != null) {
            Utils.putToJSONObject(params, "birthday", Utils.BIRTH_DATE_FORMAT.format(birthDate));
        }

        Utils.putToJSONObject(params, "bio", biography);
        Utils.putToJSONObject(params, "location", location);
        Utils.putToJSONObject(params, "is_public", isPublic);
        Utils.putToJSONObject(params, "remove_avatar", needDeleteAvatar);
        Utils.putToJSONObject(params, "remove_background", needDeleteWall);
        Utils.putToJSONObject(params, "hub_id", selectedHubId);
        Utils.putToJSONObject(params, "push_notifications_enabled", isNotificationEnable);
        ZensanexGigyaManager.putActionsToJSON(params);

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "editProfile", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Replaces the current profile. The returned "profile" is parsed and marked current. Both
     * "profile" and "success" must be present, otherwise onFail is called. The ZensanexGigyaManager
     * actions are added into the caller's params.
     */
    public static RequestHandle editProfile(JSONObject params, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Unlike getUserProfile, parsing here runs directly in the HTTP callback, not on
                // ZensanexThreadPoolExecutor.
                if (jsonObject != null) {
                    if (jsonObject.has("profile") && jsonObject.has("success")) {
                        ZensanexUserProfile userProfile = USER_PROFILE.parser(jsonObject.optJSONObject("profile"));
                        //save current user for async databases work
                        userProfile.setCurrent();
                        response.onSuccess(userProfile);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onNoConnection();
                }
            }
        };

        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "editProfile", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Sends a vote on a post. The parsed result is given to the caller with the chosen answer
     * index stored on it.
     */
    public static RequestHandle onPostVote(String hubId, String postId, final int index, Date manageData, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ZensanexStreamPostBites bitesResponse = new ZensanexStreamPostBites(jsonObject);
                            // The cast keeps only the low eight bits. For example, index 2 stays
                            // 2, while 200 would become -56.
                            bitesResponse.setAnswerIndex((byte) index);
                            response.onSuccess(bitesResponse);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "post_id", postId);
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);
        Utils.putToJSONObject(jsonObject, "answer_index", index);
        // manageData is formatted with DATE_FORMAT and sent as received_timestamp. A null date
        // throws here, before any request is made.
        Utils.putToJSONObject(jsonObject, "received_timestamp", Utils.DATE_FORMAT.format(manageData));

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "bitesVote", entity, "application/json", handler);
    }

    /**
     * Posts the post id to bitesActivityTimedOut. The reply is parsed the same way as a vote
     * result, with answer index -1 instead of a chosen index.
     */
    public static RequestHandle onPostTriviaTimeSpent(String postId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ZensanexStreamPostBites bitesResponse = new ZensanexStreamPostBites(jsonObject);
                            bitesResponse.setAnswerIndex((byte) -1);
                            response.onSuccess(bitesResponse);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "post_id", postId);

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "bitesActivityTimedOut", entity, "application/json", handler);
    }

    /**
     * Posts the post id to bitesActivityViewed. The reply is checked in the HTTP callback, not on
     * a worker thread.
     */
    public static RequestHandle onPostOpen(String postId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "post_id", postId);

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "bitesActivityViewed", entity, "application/json", handler);
    }

    /**
     * Posts the post id to getVoteStat. The caller receives only the isParsedSuccess boolean, not
     * the contents of the reply.
     */
    public static RequestHandle onPostVoteStat(String postId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "post_id", postId);

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "getVoteStat", entity, "application/json", handler);
    }

    /**
     * Uploads a local file as multipart form data. The type number decides the upload_type field
     * and whether the reply is read as a video or an image.
     */
    public static RequestHandle uploadMedia(final int type, String path, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                // Sets the shared client back to DEFAULT_TIMEOUT as soon as the upload answers,
                // before parsing starts.
                client.setTimeout(DEFAULT_TIMEOUT);
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // type 3 is a video upload, everything else is an image
                            if (type == 3) {
                                ZensanexUploadedVideo uploadedVideo = new ZensanexUploadedVideo(jsonObject);
                                response.onSuccess(uploadedVideo);
                            } else {
                                ZensanexUploadedImage uploadedImage = new ZensanexUploadedImage(jsonObject);
                                response.onSuccess(uploadedImage);
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }

            // Both failure overloads also restore DEFAULT_TIMEOUT, so the raised upload timeout
            // ends however the upload finishes.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                client.setTimeout(DEFAULT_TIMEOUT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                client.setTimeout(DEFAULT_TIMEOUT);
            }
        };
        RequestParams params = new RequestParams();
        // type 1 sends upload_type "avatar" and type 2 sends "wallpaper". Type 3 and every other
        // value send no upload_type. Only type 3 is parsed as ZensanexUploadedVideo; everything else
        // becomes ZensanexUploadedImage.
        switch (type) {
            case 1:
                params.put("upload_type", "avatar");
                break;
            case 2:
                params.put("upload_type", "wallpaper");
                break;
            default:
                break;
        }

        File f = null;
        // If path does not name an existing file, the exception is logged, onFail is called and
        // no request is posted.
        try {
            f = new File(path);
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist. That is the only exception caught here.
            params.put("file", f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The exception message goes through parseErrorString. The timeout has not been raised
            // on this path, so nothing needs to be reset.
            response.onFail(ZensanexErrors.parseErrorString(e.getMessage()));
            return null;
        }
        // Raised on the shared client just before the post, and lowered again in onSuccess and in
        // both onFailure overloads.
        client.setTimeout(UPLOAD_TIMEOUT);
        return client.post(null, BASE_URL + "upload", params, handler);
    }

    /**
     * Sends a rating for a post, to community/reaction for community posts and to post/rate
     * otherwise. The callback is wrapped in a ZensanexResponseHandler, and the caller receives the
     * isParsedSuccess boolean.
     */
    public static RequestHandle rate(String hubId, String postId, int rate, boolean isCommunityPost, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        final ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "post_id", postId);
        Utils.putToJSONObject(jsonObject, "rate", rate);
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        // Passes the stored context and the flags true and false, where getUserProfile passes true
        // and true.
        return client.post(context, BASE_URL + (isCommunityPost ? "community/reaction" : "post/rate"), entity,
                CONTENT_TYPE_JSON, handler, true, false);
    }

    /**
     * Takes no hub argument and uses the static hubId, so a hub should first be set by getStream,
     * loginWithFacebook or setHubId.
     */
    public static RequestHandle getFriendsForHub(final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.e(TAG, "Server getFriendsForHub finish " + jsonObject.length());
                            List<ZensanexUserProfile> friends = new ArrayList<>();
                            JSONArray result = jsonObject.optJSONArray("friends");
                            if (result != null) {
                                for (int i = 0, count = result.length(); i < count; i++) {
                                    // Entries are parsed with HUB_FRIENDS. Null elements are not
                                    // skipped and reach the parser as null.
                                    friends.add(HUB_FRIENDS.parser(result.optJSONObject(i)));
                                }
                            }
                            response.onSuccess(friends);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);

        return client.get(null, BASE_URL + "getFriendsForHub", params, handler);
    }

    /**
     * Posts friend_id and parses the reply with FRIEND_PROFILE on a worker thread. Unlike
     * getUserProfile, the profile is not marked as current.
     */
    public static RequestHandle getFriendProfile(String friendId, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ZensanexUserProfile userProfile = FRIEND_PROFILE.parser(jsonObject);
                            response.onSuccess(userProfile);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "friend_id", friendId);
        ZensanexGigyaManager.putActionsToJSON(jsonObject);
        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.post(null, BASE_URL + "getFriendProfile", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Loads notifications in pages of count, reading backwards from before when it is given. Each
     * item in "result" becomes a ZensanexNotification tagged with hubId.
     */
    public static RequestHandle getNotifies(Date before, int count, boolean forMe, final String hubId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexNotification> notifications = new ArrayList<>();
                            JSONArray result = jsonObject.optJSONArray("result");
                            if (result != null) {
                                Logger.e(TAG, "Server getNotifies finish " + result.length());
                                for (int i = 0, count = result.length(); i < count; i++) {
                                    notifications.add(new ZensanexNotification(result.optJSONObject(i), hubId));
                                }
                            }
                            response.onSuccess(notifications);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams params = new RequestParams();
        if (before != null) {
            // before is written with DATE_FORMAT and left out when null, so the first page is
            // requested without it.
            params.put("before", Utils.DATE_FORMAT.format(before));
        }
        params.put("count", String.valueOf(count));
        // for_me goes as the text "true" or "false". hubId is not sent; it is only attached to
        // each parsed ZensanexNotification.
        params.put("for_me", String.valueOf(forMe));

        return client.get(null, BASE_URL + "notifications", params, handler);
    }

    /**
     * Uses the same paging and parsing as getNotifies, against friendshipRequests and without the
     * for_me flag.
     */
    public static RequestHandle getFriendsRequests(Date before, int count, final String hubId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexNotification> notifications = new ArrayList<ZensanexNotification>();
                            JSONArray result = jsonObject.optJSONArray("result");
                            if (result != null) {
                                // The log text names getNotifies here as well.
                                Logger.e(TAG, "Server getNotifies finish " + result.length());
                                for (int i = 0, count = result.length(); i < count; i++) {
                                    notifications.add(new ZensanexNotification(result.optJSONObject(i), hubId));
                                }
                            }
                            response.onSuccess(notifications);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams params = new RequestParams();
        if (before != null) {
            params.put("before", Utils.DATE_FORMAT.format(before));
        }
        params.put("count", String.valueOf(count));

        return client.get(null, BASE_URL + "friendshipRequests", params, handler);
    }

    /**
     * Marks notifications as read, or moves them to trash, with one PUT to notifications.
     */
    public static RequestHandle putNotifies(List<String> ids, boolean toTrash, boolean toDelete, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // The caller always receives true on success. The reply is only checked with
                // isParsedSuccess.
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    response.onSuccess(true);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject params = new JSONObject();
        JSONArray arguments = new JSONArray();
        if (toTrash) {
            for (String notifyId : ids) {
                arguments.put(notifyId);
            }
        } else {
            for (String notifyId : ids) {
                arguments.put(notifyId);
            }
        }
        // toTrash picks the key. For example, ids a and b with toTrash true give
        // {"deleted":["a","b"]}, and with toTrash false give {"read":["a","b"]}. The
        // ZensanexGigyaManager actions are added in both cases.
        Utils.putToJSONObject(params, toTrash ? "deleted" : "read", arguments);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }

        return client.put(null, BASE_URL + "notifications", entity, CONTENT_TYPE_JSON, handler);
    }

    public static RequestHandle deleteAllNotifies(boolean isMy, boolean isFriends, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    response.onSuccess(true);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject params = new JSONObject();
        // The body has the shape {"clean":{"for_me":isMy},"is_friend_requests":isFriends} plus the
        // ZensanexGigyaManager actions. The endpoint is "notifies", not "notifications".
        JSONObject cleanParams = new JSONObject();
        Utils.putToJSONObject(cleanParams, "for_me", isMy);
        Utils.putToJSONObject(params, "clean", cleanParams);
        Utils.putToJSONObject(params, "is_friend_requests", isFriends);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }
        return client.put(null, BASE_URL + "notifies", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * DELETE on notifications/unread with no headers and no body. On status 200 or 201 the caller
     * receives the raw reply.
     */
    public static RequestHandle deleteUnreadNotifies(final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if ((statusCode == 200) || (statusCode == 201)) {
                    response.onSuccess(jsonObject);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject.optJSONObject("error")));
                }
            }
        };

        return client.delete(null, BASE_URL + "notifications/unread", null, null, handler);
    }

    public static RequestHandle importFbAvatar(final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ZensanexUploadedImage uploadedImage = new ZensanexUploadedImage(jsonObject);
                            response.onSuccess(uploadedImage);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };

        // POST with no parameters. The server response is parsed as a ZensanexUploadedImage on a
        // worker thread.
        return client.post(null, BASE_URL + "importFbAvatar", null, handler);
    }

    /**
     * Lists challenges from post/challenges. The hub and is_my filters are sent only as a pair, so
     * if either hubId or isMy is null, neither is sent.
     */
    public static RequestHandle getChallenges(final ZensanexResponse response, String hubId, Boolean isMy) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            response.onSuccess(new ZensanexChallenges(jsonObject));
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams p = new RequestParams();
        // Boolean.toString gives the text "true" or "false" for is_my.
        if (hubId != null && isMy != null) {
            p.add("hub_id", hubId);
            p.add("is_my", isMy.toString());
        }
        return client.get(null, BASE_URL + "post/challenges", p, handler);
    }

    /**
     * Loads the users of a challenge post with limit and offset paging. isWinners must not be
     * null, because toString is called on it. This is the only handler here built without the
     * error listener.
     */
    public static RequestHandle getChallengeUsers(final ZensanexResponse response, String postId, Boolean isWinners, int limit, int offset) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            response.onSuccess(new ZensanexChallengeUsers(jsonObject));
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams p = new RequestParams();
        p.add("post_id", postId);
        p.add("is_winners", isWinners.toString());
        p.add("limit", String.valueOf(limit));
        p.add("offset", String.valueOf(offset));
        return client.get(null, BASE_URL + "post/users", p, handler);
    }

    /**
     * POST to post/challenges. getChallenges reads the same path with GET, and readChallenge
     * writes it with PUT.
     */
    public static RequestHandle joinChallenge(String hubId, String postId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "post_id", postId);
        Utils.putToJSONObject(params, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "post/challenges", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Posts the post id to post/checkIn. The caller receives the isParsedSuccess boolean.
     */
    public static RequestHandle checkInChallenge(String postId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "post_id", postId);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "post/checkIn", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Marks challenge posts as read. For example, ids p1 and p2 in hub h give
     * {"read":["p1","p2"],"hub_id":"h"} plus the ZensanexGigyaManager actions, sent with PUT.
     */
    public static RequestHandle readChallenge(String hubId, List<String> postIds, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONArray array = new JSONArray();
        for (String postId : postIds) {
            array.put(postId);
        }

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "read", array);
        Utils.putToJSONObject(params, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }
        return client.put(null, BASE_URL + "post/challenges", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Posts the old and new password to changePassword. The caller receives the isParsedSuccess
     * boolean, and the cookie state is not touched.
     */
    public static RequestHandle changePassword(String oldPassword, String password, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "old_password", oldPassword);
        Utils.putToJSONObject(params, "new_password", password);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "changePassword", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Adapts an IThreadCallback to the ZensanexResponse overload.
     */
    public static RequestHandle subscribeHub(String hubId, IThreadCallback threadCallback) {
        return subscribeHub(hubId, new ZensanexResponseHandler(threadCallback));
    }

    /**
     * Posts hub_id to subscribeHub. The static hubId is not changed by subscribing.
     */
    public static RequestHandle subscribeHub(String hubId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "hub_id", hubId);

        ZensanexGigyaManager.putActionsToJSON(params);

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "subscribeHub", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * The counterpart of subscribeHub, posted to unsubscribeHub with the same body shape.
     */
    public static RequestHandle unsubscribeHub(String hubId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(params);

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + "unsubscribeHub", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Lists chats and parses them in the HTTP callback. The hub filter is written straight into
     * the URL, so no RequestParams are passed; a null hubId requests plain "chats".
     */
    public static RequestHandle getChatList(String hubId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    List<ZensanexChat> chats = new ArrayList<>();
                    JSONArray array = jsonObject.optJSONArray("result");
                    if (array != null) {
                        for (int k = 0; k < array.length(); k++) {
                            chats.add(new ZensanexChat(array.optJSONObject(k)));
                        }
                    }
                    response.onSuccess(chats);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        String url = "";
        if (hubId != null) {
            url = "?hub_id=" + hubId;
        }
        return client.get(null, BASE_URL + "chats" + url, null, handler);
    }

    /**
     * Loads chat messages around a message id, in either direction. The whole query is built into
     * the URL string rather than passed as RequestParams.
     */
    public static RequestHandle getChatHistory(String url, String msgId, int limit, boolean isForvard, String userId, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    List<ZensanexChatHistoryMessage> messages = new ArrayList<>();
                    JSONArray array = jsonObject.optJSONArray("messages");
                    if (array != null) {
                        for (int i1 = 0, size = array.length(); i1 < size; i1++) {
                            ZensanexChatHistoryMessage message = new ZensanexChatHistoryMessage(array.optJSONObject(i1));
                            messages.add(message);
                        }
                    }
                    response.onSuccess(messages);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        // The url parameter is reused: it starts as the chat part of the path and is rebuilt into
        // the full relative query. For example, url c1, msgId m9, limit 30, isForvard true and
        // userId u2 give chat_history/c1?msg_id=m9&limit=30&direction=after&user=u2.
        url = "chat_history/" + url + "?";
        if (msgId != null) {
            url += "msg_id=" + msgId + "&";
        }
        url += "limit=" + limit + "&";
        // isForvard selects direction=after, otherwise direction=before. With msgId null, the
        // query starts directly with limit.
        if (isForvard) {
            url += "direction=after";
        } else {
            url += "direction=before";
        }
        if (userId != null) {
            url += "&user=" + userId;
        }
        return client.get(null, BASE_URL + url, null, handler);
    }

    /**
     * Loads a user's activities. Each one is built with the ZensanexUserProfile stored for userId,
     * which is read from the database on the worker thread.
     */
    public static RequestHandle getActivities(final String userId, Date before, int count, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexUserProfileActivity> activities = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("activities");
                            if (array != null) {
                                // Looked up once per reply, and only when the "activities" array
                                // exists. The same object is shared by every activity built from
                                // this reply.
                                ZensanexUserProfile user = DBFetcher.fetchOneSync(ZensanexUserProfile.class, userId);
                                for (int k = 0; k < array.length(); k++) {
                                    ZensanexUserProfileActivity activity = new ZensanexUserProfileActivity(user, array.optJSONObject(k));
                                    activities.add(activity);
                                }
                            }
                            response.onSuccess(activities);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };

        RequestParams jsonObject = new RequestParams();
        jsonObject.put("user_id", userId);
        if (before != null) {
            // before uses FULL_DATE_FORMAT here, while getStream and getNotifies use DATE_FORMAT.
            jsonObject.put("before", Utils.FULL_DATE_FORMAT.format(before));
        }
        jsonObject.put("count", count);

        return client.get(null, BASE_URL + "activities", jsonObject, handler);
    }

    /**
     * Creates a chat with the given participants, sent as a plain id array under "participant".
     * Success needs a "chat" object in the reply, which becomes a ZensanexChat.
     */
    public static RequestHandle createChat(List<String> participantIds, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (jsonObject.has("chat")) {
                    ZensanexChat chat = new ZensanexChat(jsonObject.optJSONObject("chat"));
                    response.onSuccess(chat);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONArray arguments = new JSONArray();
        for (String userId : participantIds) {
            arguments.put(userId);
        }
        Utils.putToJSONObject(params, "participant", arguments);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }

        return client.post(null, BASE_URL + "chats", entity, CONTENT_TYPE_JSON, handler);
    }

    public static RequestHandle deleteChat(List<String> chatIds, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    // onSuccess receives the raw "chat_id" value, which opt returns as null when
                    // the key is absent. This body carries no ZensanexGigyaManager actions.
                    response.onSuccess(jsonObject.opt("chat_id"));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONArray arguments = new JSONArray();
        for (String chatId : chatIds) {
            arguments.put(chatId);
        }
        Utils.putToJSONObject(params, "delete", arguments);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }
        return client.put(null, BASE_URL + "chats", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Each id is wrapped as an object: ids 7 and 9 give "users":[{"id":"7"},{"id":"9"}]. Any
     * non-null reply counts as success and is passed on unchanged.
     */
    public static RequestHandle acceptFriend(String hubId, List<String> userIds, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (jsonObject != null) {
                    response.onSuccess(jsonObject);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONArray arguments = new JSONArray();
        for (String userId : userIds) {
            JSONObject user = new JSONObject();
            try {
                // JSONObject.put with a String value throws JSONException only for a null key, and
                // the key here is the literal "id".
                user.put("id", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arguments.put(user);
        }
        Utils.putToJSONObject(params, "users", arguments);
        Utils.putToJSONObject(params, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }
        return client.post(null, BASE_URL + "addFriend", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Uses the same users shape as acceptFriend, sent with PUT to deleteFriend. Success is decided
     * by isParsedSuccess, and the caller then receives true.
     */
    public static RequestHandle deleteFriend(String hubId, List<String> userIds, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    response.onSuccess(true);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONArray arguments = new JSONArray();
        for (String userId : userIds) {
            JSONObject user = new JSONObject();
            try {
                user.put("id", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arguments.put(user);
        }
        Utils.putToJSONObject(params, "users", arguments);
        ZensanexGigyaManager.putActionsToJSON(params);
        Utils.putToJSONObject(params, "hub_id", hubId);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }
        return client.put(null, BASE_URL + "deleteFriend", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Loads suggested users in pages of limit from offset. A reply without "result" throws at
     * a.length() and becomes onFail.
     */
    public static RequestHandle suggestedFriends(int limit, int offset, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray a = jsonObject.optJSONArray("result");
                            List<ZensanexPostSuggestedUser> users = new ArrayList<>();
                            for (int i = 0; i < a.length(); i++) {
                                // The second constructor argument is null for every user built
                                // here.
                                users.add(new ZensanexPostSuggestedUser(a.optJSONObject(i), null));
                            }
                            response.onSuccess(users);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams jsonObject = new RequestParams();
        jsonObject.put("offset", offset);
        jsonObject.put("limit", limit);
        return client.get(null, BASE_URL + "suggestedUsers", jsonObject, handler);
    }

    /**
     * Searches users by name, 20 at a time. lastKey is the "last" value of the previous page; the
     * new "last" is returned inside ZensanexSuggestedUsers for the next call, and a null lastKey
     * starts from the beginning.
     */
    public static RequestHandle searchUsers(String name, String lastKey, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexPostSuggestedUser> users = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("users");
                            if (array != null) {
                                for (int k = 0, count = array.length(); k < count; k++) {
                                    ZensanexPostSuggestedUser user = new ZensanexPostSuggestedUser(array.optJSONObject(k), null);
                                    users.add(user);
                                }
                            }
                            Logger.i(TAG, "Last: " + jsonObject.optString("last"));
                            response.onSuccess(new ZensanexSuggestedUsers(users, jsonObject.optString("last")));
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams params = new RequestParams();
        params.put("q", name);
        if (lastKey != null) {
            params.put("last", lastKey);
        }
        params.put("limit", "20");
        return client.get(null, BASE_URL + "accounts/users", params, handler);
    }

    /**
     * Parses users the same way as searchUsers, against accounts/username, with a caller-chosen
     * limit and no paging key. The caller receives the plain list.
     */
    public static RequestHandle searchSuggestedUsers(String name, int limit, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexPostSuggestedUser> users = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("users");
                            if (array != null) {
                                for (int k = 0, count = array.length(); k < count; k++) {
                                    ZensanexPostSuggestedUser user = new ZensanexPostSuggestedUser(array.optJSONObject(k), null);
                                    users.add(user);
                                }
                            }
                            response.onSuccess(users);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams jsonObject = new RequestParams();
        jsonObject.put("q", name);
        jsonObject.put("limit", limit);
        return client.get(null, BASE_URL + "accounts/username", jsonObject, handler);
    }

    /**
     * Sends the same {"id": ...} array as acceptFriend, with hub_id, posted to inviteFriend. The
     * caller receives true when isParsedSuccess accepts the reply.
     */
    public static RequestHandle inviteFriend(List<String> userIds, String hubId, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    response.onSuccess(true);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONArray arguments = new JSONArray();
        for (String userId : userIds) {
            JSONObject user = new JSONObject();
            try {
                user.put("id", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arguments.put(user);
        }
        Utils.putToJSONObject(params, "users", arguments);
        Utils.putToJSONObject(params, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(params);

        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }
        return client.post(null, BASE_URL + "inviteFriend", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Sends the ids as plain strings under "users", not wrapped in objects as acceptFriend and
     * inviteFriend do.
     */
    public static RequestHandle congratulateUser(List<String> userIds, final ZensanexResponse response) {
        RequestHandle reguest = null;
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (jsonObject != null) {
                    // Success depends only on whether the "success" key is present. No
                    // ZensanexGigyaManager actions are added to the body.
                    if (jsonObject.has("success")) {
                        response.onSuccess(jsonObject);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onNoConnection();
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONArray arVal = new JSONArray();
        for (String userId : userIds) {
            arVal.put(userId);
        }
        Utils.putToJSONObject(params, "users", arVal);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        if (entity == null) {
            return reguest;
        }
        return client.post(null, BASE_URL + "congratulate", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Puts the query into the URL. For example, challengeID c5 and level 2 give
     * badgeInfo?challengeID=c5&level=2. The reply's "text" string is the result.
     */
    public static RequestHandle getBadgeInfo(String challengeID, int level, final ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.has("text")) {
                        response.onSuccess(jsonObject.optString("text"));
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onNoConnection();
                }
            }
        };

        return client.get(BASE_URL + "badgeInfo?challengeID=" + challengeID + "&level=" + level, handler);
    }

    public static ZensanexCookie getCookie() {
        return cookie;
    }

    /**
     * Uses the stored context, so setContext must already have run.
     */
    public static void setCookie(String cookie) {
        setCookie(cookie, context);
    }

    /**
     * Always replaces the cached cookie, even with an expired one. Only a cookie that has not
     * expired at the current time is put into a store and set on the client.
     */
    public static void setCookie(String cookie, Context context) {
        ZensanexProductionApi.cookie = new ZensanexCookie(cookie);

        if (!ZensanexProductionApi.cookie.isExpired(new Date())) {
            // A new store is cleared and then given only this cookie, so the client's store ends
            // up holding this one cookie.
            PersistentCookieStore cookieStore = new PersistentCookieStore(context);
            cookieStore.clear();
            cookieStore.addCookie(ZensanexProductionApi.cookie);
            client.setCookieStore(cookieStore);
        }
    }

    /**
     * Drops the current session before a login or sign-up. The order matters: the cookie is copied
     * into tempCookie before the field is cleared, so revertCookie can still bring it back.
     */
    public static void clearClient() {
        if (cookie != null) {
            // A later successful login does not reset tempCookie. When there is no session,
            // tempCookie is emptied, so a later failure does not restore an older one.
            tempCookie = cookie.toString();
        } else {
            tempCookie = "";
        }
        cookie = null;
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        cookieStore.clear();
        // A new client replaces the shared one. Requests already running keep the old instance
        // they were started on.
        client = new OfflineHttpClient();
        // Uses the literal 70000, the value DEFAULT_TIMEOUT starts with. A changed DEFAULT_TIMEOUT
        // does not reach clients created here.
        client.setTimeout(70000);
    }

    /**
     * Restores the cookie saved by the last clearClient through setCookie. With tempCookie empty
     * it does nothing.
     */
    public static void revertCookie() {
        if (tempCookie != null && tempCookie.length() > 0) {
            setCookie(tempCookie);
        }
    }

    /**
     * Generic JSON POST: methodName is appended to BASE_URL, and the given handler receives the
     * raw reply. No ZensanexGigyaManager actions are added, and null is returned when no entity
     * can be built.
     */
    public static RequestHandle post(String methodName, JSONObject object, ResponseHandlerInterface response) {
        StringEntity entity = Utils.createStringEntity(object, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(null, BASE_URL + methodName, entity, CONTENT_TYPE_JSON, response);
    }

    /**
     * Returns whatever loginWithFacebook, getStream or setHubId stored last, or null if none of
     * them has run.
     */
    public static String getHubId() {
        return hubId;
    }

    public static void setHubId(String hubId) {
        ZensanexProductionApi.hubId = hubId;
    }

    public static OfflineHttpClient getClient() {
        return client;
    }

    /**
     * The same prefix as the BASE_URL field, exposed as a method.
     */
    public static String BASE_URL() {
        return BASE_URL;
    }

    private static class ZensanexProductionApiHolder {
        private static final ZensanexProductionApi api = new ZensanexProductionApi();
    }

    /**
     * The listener last written by Builder.build, or null.
     */
    public static ZensanexErrorListener getErrorListener() {
        return listener;
    }

    //Store----------PRODUCTION
    public static RequestHandle getCatalog(String hubId, final ZensanexResponse response) {
        // Loads the store categories for a hub. A reply without "categories" fails, and one whose
        // value there is not an array gives an empty list.
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the worker thread, so onFail for a missing key is
                        // also called from there.
                        if (jsonObject.has("categories")) {
                            try {
                                List<Category> categories = new ArrayList<>();
                                JSONArray categoriesJSON = jsonObject.optJSONArray("categories");
                                if (categoriesJSON != null) {
                                    for (int i = 0; i < categoriesJSON.length(); i++) {
                                        Category category = new Category(categoriesJSON.optJSONObject(i));
                                        categories.add(category);
                                    }
                                }
                                response.onSuccess(categories);
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                response.onFail(ZensanexErrors.parseError(jsonObject));
                            }
                        } else {
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        // Uses the get overload without a context. Parsing runs on ZensanexThreadPoolExecutor.
        return client.get(BASE_URL + "store/catalog", params, handler);
    }

    /**
     * Adds one product to the cart. The product's JSON is wrapped in a one-element "products"
     * array. If toJSONObject returns null or no entity can be built, nothing is sent and null is
     * returned.
     */
    public static RequestHandle addProductToCart(String hubId, ZensanexProduct product, final ZensanexResponse response) {
        RequestHandle requestHandle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    // Needs both no "error" key and "success" set to true. On success the caller
                    // receives null.
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        response.onSuccess(null);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);

        JSONArray ar = new JSONArray();
        JSONObject object = product.toJSONObject();
        if (object != null) {
            ar.put(object);
            Utils.putToJSONObject(jsonObject, "products", ar);
            StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
            if (entity != null) {
                requestHandle = client.post(null, BASE_URL + "store/cart", entity, CONTENT_TYPE_JSON, handler);
            }
        }
        return requestHandle;
    }

    /**
     * Reads the "configuration" object into a CheckoutConfiguration. A missing key and an "error"
     * key both lead to onFail.
     */
    @Deprecated
    public static RequestHandle getCheckoutConfiguration(String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("configuration")) {
                    try {
                        JSONObject json = jsonObject.optJSONObject("configuration");
                        CheckoutConfiguration checkoutConfiguration = new CheckoutConfiguration(json);
                        response.onSuccess(checkoutConfiguration);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        return client.get(BASE_URL + "store/configuration", params, handler);
    }

    /**
     * Loads the address form for a hub. Both form objects are built in the HTTP callback.
     */
    public static RequestHandle getAddressForm(String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("form")) {
                    try {
                        JSONObject json = jsonObject.optJSONObject("form");
                        AddressForm billingAddressForm = new BillingAddressForm(json);
                        AddressForm shippingAddressForm = new ShippingAddressForm(json);
                        // The same "form" object is used for both forms. In the array, index 0 is
                        // billing and index 1 is shipping.
                        response.onSuccess(new AddressForm[]{billingAddressForm, shippingAddressForm});
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        return client.get(BASE_URL + "store/address_form", params, handler);
    }

    /**
     * Loads one product by id within a hub. The reply's "product" object becomes a
     * ZensanexProduct.
     */
    public static RequestHandle getProduct(String hubId, String productId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("product")) {
                    try {
                        JSONObject json = jsonObject.optJSONObject("product");
                        ZensanexProduct product = new ZensanexProduct(json);
                        response.onSuccess(product);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("product_id", productId);
        return client.get(BASE_URL + "store/product", params, handler);
    }

    /**
     * Saves the billing form. hub_id is added to the form's own JSON, which is then posted to
     * store/billing_address.
     */
    public static RequestHandle saveBillingAddress(String hubId, Form billingAddressForm, final ZensanexResponse response) {
        RequestHandle requestHandle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("message")) {
                    boolean isSuccess = jsonObject.optJSONObject("message").optString("status").equals("success");
                    // has_shipping_rates is compared as text, ignoring case: "1" gives true, and
                    // any other value gives false. That boolean is what the caller receives on
                    // success.
                    boolean hasShippingRates = jsonObject.optJSONObject("message").optString("has_shipping_rates").equalsIgnoreCase("1");
                    if (isSuccess) {
                        Logger.d(TAG, "Success in: " + jsonObject.toString());
                        response.onSuccess(hasShippingRates);
                    } else {
                        Logger.d(TAG, "Fail in: " + jsonObject.toString());
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    Logger.d(TAG, "Error in: " + jsonObject.toString());
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject jsonObject = billingAddressForm.toJSONObject();
        Logger.d(TAG, jsonObject.toString());
        if (jsonObject != null) {
            Utils.putToJSONObject(jsonObject, "hub_id", hubId);
            StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
            if (entity != null) {
                requestHandle = client.post(null, BASE_URL + "store/billing_address", entity, CONTENT_TYPE_JSON, handler);
            }
        }
        return requestHandle;
    }

    /**
     * Takes the same steps as saveBillingAddress, for store/shipping_address, without the debug
     * logs in the handler.
     */
    public static RequestHandle saveShippingAddress(String hubId, Form shippingAddressForm, final ZensanexResponse response) {
        RequestHandle requestHandle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("message")) {
                    boolean isSuccess = jsonObject.optJSONObject("message").optString("status").equals("success");
                    boolean hasShippingRates = jsonObject.optJSONObject("message").optString("has_shipping_rates").equalsIgnoreCase("1");
                    if (isSuccess) {
                        response.onSuccess(hasShippingRates);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject jsonObject = shippingAddressForm.toJSONObject();
        Logger.d(TAG, jsonObject.toString());
        if (jsonObject != null) {
            Utils.putToJSONObject(jsonObject, "hub_id", hubId);
            StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
            if (entity != null) {
                requestHandle = client.post(null, BASE_URL + "store/shipping_address", entity, CONTENT_TYPE_JSON, handler);
            }
        }
        return requestHandle;
    }

    /**
     * Loads the available payment methods for a hub. Each item of "payment_methods" becomes a
     * PaymentMethod.
     */
    public static RequestHandle getPaymentMethods(String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("payment_methods")) {
                    try {
                        List<PaymentMethod> paymentMethods = new ArrayList<>();
                        JSONArray array = jsonObject.optJSONArray("payment_methods");
                        if (array != null) {
                            for (int i = 0, count = array.length(); i < count; i++) {
                                PaymentMethod method = new PaymentMethod(array.optJSONObject(i));
                                paymentMethods.add(method);
                            }
                        }
                        response.onSuccess(paymentMethods);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        return client.get(BASE_URL + "store/payment_method", params, handler);
    }

    /**
     * Saves the chosen payment method. With no method, the body starts as an empty object; hub_id,
     * buy_for_coins and the token key are then added.
     */
    public static RequestHandle savePaymentMethod(String hubId, boolean buyForCoins, PaymentMethod paymentMethod, final ZensanexResponse response, String stripeToken) {
        RequestHandle requestHandle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("message")) {
                    boolean isSuccess = jsonObject.optJSONObject("message").optString("status").equals("success");
                    if (isSuccess) {
                        response.onSuccess(null);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject jsonObject;
        if (paymentMethod != null) {
            jsonObject = paymentMethod.toJSONObject();
        } else {
            jsonObject = new JSONObject();
        }
        if (jsonObject != null) {
            Utils.putToJSONObject(jsonObject, "hub_id", hubId);
            // The flag is sent as a number: true gives 1, false gives 0.
            Utils.putToJSONObject(jsonObject, "buy_for_coins", buyForCoins?1:0);
            // The key is the literal text "payment[token]" inside the JSON. The token is replaced
            // by null when Utils.isEmpty reports it empty.
            Utils.putToJSONObject(jsonObject, "payment[token]", Utils.isEmpty(stripeToken)?null:stripeToken);
            StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
            if (entity != null) {
                requestHandle = client.post(null, BASE_URL + "store/payment_method", entity, CONTENT_TYPE_JSON, handler);
            }
        }
        return requestHandle;
    }

    /**
     * Needs "shipping_methods" in the reply, but the whole reply is passed to ShippingMethods.
     */
    public static RequestHandle getShippingMethods(String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("shipping_methods")) {
                    try {
                        ShippingMethods shippingMethods = new ShippingMethods(jsonObject);
                        response.onSuccess(shippingMethods);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        return client.get(BASE_URL + "store/shipping_method", params, handler);
    }

    /**
     * Posts the chosen rate's JSON with hub_id added. On success the caller receives null.
     */
    public static RequestHandle saveShippingMethod(String hubId, ShippingMethodRate methodRate, final ZensanexResponse response) {
        RequestHandle requestHandle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("message")) {
                    boolean isSuccess = jsonObject.optJSONObject("message").optString("status").equals("success");
                    if (isSuccess) {
                        response.onSuccess(null);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject jsonObject = methodRate.toJSONObject();
        Logger.d("Zensanex", jsonObject.toString());
        if (jsonObject != null) {
            Utils.putToJSONObject(jsonObject, "hub_id", hubId);
            StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
            if (entity != null) {
                requestHandle = client.post(null, BASE_URL + "store/shipping_method", entity, CONTENT_TYPE_JSON, handler);
            }
        }
        return requestHandle;
    }

    /**
     * Loads the current order for a hub from store/order. The reply's "order" object becomes an
     * OrderInfo.
     */
    public static RequestHandle getOrderInfo(String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("order")) {
                    try {
                        JSONObject object = jsonObject.optJSONObject("order");
                        OrderInfo orderInfo = new OrderInfo(object);
                        response.onSuccess(orderInfo);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        return client.get(BASE_URL + "store/order", params, handler);
    }

    /**
     * Posts the payment method's JSON, or an empty object, with hub_id to store/order. The reply's
     * "message" object becomes an OrderStatusMessage.
     */
    public static RequestHandle placeOrder(String hubId, PaymentMethod paymentMethod, final ZensanexResponse response) {
        RequestHandle requestHandle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("message")) {
                    try {
                        JSONObject object = jsonObject.optJSONObject("message");
                        OrderStatusMessage orderStatusMessage = new OrderStatusMessage(object);
                        response.onSuccess(orderStatusMessage);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject jsonObject;
        if (paymentMethod != null) {
            jsonObject = paymentMethod.toJSONObject();
        } else {
            jsonObject = new JSONObject();
        }
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);
        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity != null) {
            requestHandle = client.post(null, BASE_URL + "store/order", entity, CONTENT_TYPE_JSON, handler);
        }
        return requestHandle;
    }

    /**
     * Activates a purchased booster. appleId is sent as product_id. The result is read from
     * "messages", plural, where placeOrder reads "message".
     */
    public static RequestHandle activateBooster(String hubId, String purchaseId, String appleId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("messages")) {
                    try {
                        JSONObject object = jsonObject.optJSONObject("messages");
                        OrderStatusMessage orderStatusMessage = new OrderStatusMessage(object);
                        response.onSuccess(orderStatusMessage);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "hub_id", hubId);
        Utils.putToJSONObject(params, "purchase_id", purchaseId);
        Utils.putToJSONObject(params, "product_id", appleId);
        StringEntity entity = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        return client.post(null, BASE_URL + "store/booster", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * GET on the same store/booster path that activateBooster posts to. The is_active flag is the
     * result.
     */
    public static RequestHandle isAcceleratorActive(String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("is_active")) {
                    try {
                        Boolean active = jsonObject.optBoolean("is_active");
                        response.onSuccess(active);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        return client.get(null, BASE_URL + "store/booster", params, handler);
    }

    /**
     * Records a share and returns nothing. Its ZensanexResponse has empty methods, so the caller
     * hears nothing about the outcome. share_cnt carries the count given.
     */
    public static void socialShare(String hubId, String postId, ZensanexSocialType socialType, int count, boolean isCommunityPost) {
        JSONObject params = new JSONObject();
        Utils.putToJSONObject(params, "hub_id", hubId);
        Utils.putToJSONObject(params, "social_id", socialType.getType());
        Utils.putToJSONObject(params, "post_id", postId);
        Utils.putToJSONObject(params, "share_cnt", count);

        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(new ZensanexResponse() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFail(ZensanexErrors errors) {

            }

            @Override
            public void onNoConnection() {

            }
        }, listener) {
            // Only passes the reply on to the base onSuccess.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }
        };

        ZensanexGigyaManager.putActionsToJSON(params);
        StringEntity se = Utils.createStringEntity(params, CONTENT_TYPE_JSON);
        String endpoint;
        // Community posts go to community/share, and all others to sharePost.
        if (isCommunityPost) {
            endpoint = "community/share";
        } else {
            endpoint = "sharePost";
        }
        client.post(null, BASE_URL + endpoint, se, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Invites contacts from a social network. social_id is taken from socialNetwork.getType().
     */
    public static RequestHandle externalInvite(List<String> friendsToInvite, String hubId, ZensanexSocialInviteType socialNetwork, ZensanexResponse response) {
        ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    try {
                        response.onSuccess(jsonObject);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        JSONObject jsonBody = new JSONObject();
        Utils.putToJSONObject(jsonBody, "hub_id", hubId);
        Utils.putToJSONObject(jsonBody, "social_id", socialNetwork.getType());
        // ids is sent only when the list is non-null. An empty list still sends an empty array.
        if (friendsToInvite != null) {
            JSONArray ids = new JSONArray();
            for (String sid : friendsToInvite) {
                ids.put(sid);
            }
            Utils.putToJSONObject(jsonBody, "ids", ids);
        }
        // Calls the private post overload, which takes the JSON first and the method name second.
        return post(jsonBody, "external_invite", handler);
    }

    /**
     * Counterpart of the public post, with its arguments in the other order.
     */
    private static RequestHandle post(JSONObject jsonObject, String methodName, JsonHttpResponseHandler handler) {
        StringEntity stringEntity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        RequestHandle requestHandle = client.post(null, BASE_URL + methodName, stringEntity, CONTENT_TYPE_JSON, handler);
        return requestHandle;
    }

    /**
     * Loads the filter options used when creating a post. The whole reply becomes
     * ZensanexPostFilters unless it has an "error" key.
     */
    public static RequestHandle getFiltersForCreatePost(final ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!jsonObject.has("error")) {
                            ZensanexPostFilters message = new ZensanexPostFilters(jsonObject);
                            response.onSuccess(message);
                        } else {
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        // Uses the backend URL from CONNECTION, not BASE_URL. Parsing runs on
        // ZensanexThreadPoolExecutor.
        return client.get(null, CONNECTION.getBackendUrl() + "post_filters", null, handler);
    }

    /**
     * Asks the backend how many users the given publish options reach. The count comes from
     * "total", and the hub comes from the static hubId.
     */
    public static RequestHandle getTargetedUserForFilter(ZensanexPostFilters publishOptions, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                if (!jsonObject.has("error") && jsonObject.has("total")) {
                    response.onSuccess(jsonObject.optInt("total"));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject myParams = new JSONObject();
        Utils.putToJSONObject(myParams, "hub_id", hubId);
        // getJSONToRequest(true) supplies the nested publish_options value.
        Utils.putToJSONObject(myParams, "publish_options", publishOptions.getJSONToRequest(true));
        StringEntity entity = Utils.createStringEntity(myParams, CONTENT_TYPE_JSON);
        return client.post(null, CONNECTION.getBackendUrl() + "targeted_users", entity, CONTENT_TYPE_JSON, handler);
    }

    /**
     * Loads one in-app notification by id, sent as notification_id. The request uses the get
     * overload without a context.
     */
    public static RequestHandle getInAppNotificationInfo(String appNotificationId, ZensanexResponse response) {
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // No error check: every body, including an error body, is parsed as
                // ZensanexInAppNotification.
                ZensanexInAppNotification zensanexInAppNotification = new ZensanexInAppNotification(jsonObject);
                response.onSuccess(zensanexInAppNotification);
            }
        };

        RequestParams params = new RequestParams();
        params.put("notification_id", appNotificationId);
        return client.get(BASE_URL + "notifications/app_notification", params, handler);
    }

    /**
     * Posts the payment method's JSON to that method's own action URL, outside BASE_URL. It adds
     * an Authorization header "Bearer " plus the method's auth token and gives the raw reply to
     * the caller.
     */
    public static RequestHandle requestStripeToken(PaymentMethod paymentMethod, ZensanexResponse response) {
        RequestHandle handle = null;
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                // Runs the base handling first, then also passes the body to the caller.
                super.onSuccess(statusCode, headers, responseBody);
                response.onSuccess(responseBody);
            }
        };
        JSONObject json;
        if (paymentMethod != null) {
            json = paymentMethod.toJSONObject();
        } else {
            json = new JSONObject();
        }
        if (json != null) {
            StringEntity entity = Utils.createStringEntity(json, CONTENT_TYPE_JSON);
            // paymentMethod must not be null here, because getAuthToken and getActionUrl are
            // called on it.
            Header authHeader = new BasicHeader("Authorization", "Bearer " + paymentMethod.getAuthToken());
            Header[] headers = new Header[]{authHeader};

            handle = client.post(null, paymentMethod.getActionUrl(), headers, entity, CONTENT_TYPE_JSON, handler);
        }
        return handle;
    }

    /**
     * Records a view, on community/content_view for community posts or feed/content_view
     * otherwise. It uses the stored context and the flags true and false, as rate does.
     */
    public static RequestHandle increaseViewCount(String postId, boolean isCommunityPost, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        final ZensanexJsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "post_id", postId);

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        if (entity == null) {
            return null;
        }

        return client.post(context, BASE_URL + (isCommunityPost ? "community/" : "feed/") + "content_view", entity,
                CONTENT_TYPE_JSON, handler, true, false);
    }

    /**
     * Loads the landing information shown before login. The raw JSON is the result unless it has
     * an "error" key.
     */
    public static RequestHandle getLoginForms(IThreadCallback callback) {
        // The names are swapped in this method. handler is the ZensanexResponse that wraps the
        // callback, and response is the HTTP handler.
        final ZensanexResponse handler = new ZensanexResponseHandler(callback);
        final ZensanexJsonHttpResponseHandler response = new ZensanexJsonHttpResponseHandler(handler, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    handler.onSuccess(jsonObject);
                } else {
                    handler.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        // GET on landingInfo with the stored context and no parameters.
        return client.get(context, BASE_URL + "landingInfo", response);
    }

    /**
     * Confirms an email address with its token. It uses a plain AsyncHttpResponseHandler, so the
     * reply body is ignored, the error listener is not involved and no handle is returned.
     */
    public static void confirmEmail(String token, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any success status counts. The caller receives null.
                response.onSuccess(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, HTTP or otherwise, is reduced to the Throwable's message.
                response.onFail(ZensanexErrors.parseErrorString(error.getMessage()));
            }
        };
        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "token", token);
        StringEntity entity = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        client.post(context, BASE_URL + "emailConfirm", entity, CONTENT_TYPE_JSON, handler);
    }
}
