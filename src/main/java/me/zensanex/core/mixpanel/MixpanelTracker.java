/*
 * Sends analytics events to Mixpanel. Callers first fill one static JSONObject through the add*
 * methods, then call track, which hands that object to a single worker thread and clears the
 * static field so the next event starts empty. On the worker, hub and user-profile properties are
 * merged in and the event is passed to mixpanelAPI.track. create must run before track,
 * initUserProfile or destroy, because each of them reads mixpanelAPI. Session and
 * community-preview timers are kept on the singleton instance.
 */
package me.zensanex.core.mixpanel;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.zensanex.R;
import me.zensanex.api.EServerType;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.UserInterface;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.forms.AddressForm;
import me.zensanex.api.forms.BillingAddressForm;
import me.zensanex.api.forms.ShippingAddressForm;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.OrderInfo;
import me.zensanex.api.shop.PaymentMethod;
import me.zensanex.api.shop.ShippingMethods;
import me.zensanex.api.stream.ZensanexPostBadge;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelTracker {

    /**
     * Assigned only in create, so it stays null until create has run.
     */
    private static MixpanelAPI mixpanelAPI;

    private final static String TAG = MixpanelTracker.class.getSimpleName();

    /**
     * Created eagerly. The null check in getInstance is a fallback that rebuilds the instance and
     * reports the case to Crashlytics.
     */
    private static MixpanelTracker instance = new MixpanelTracker();

    public static MixpanelTracker getInstance() {

        if(instance ==  null) {
            instance = new MixpanelTracker();
            Crashlytics.logException(new NullPointerException("instance is null"));
        }

        return instance;
    }

    /**
     * Set by initTime and read by getSessionLength.
     */
    private Date startDate;
    /**
     * Non-null only while a community preview is open. trackCommunity sets it on entry and clears
     * it after sending the event.
     */
    private Date communityPreviewStartDate;

    private MixpanelTracker() {
    }

    /**
     * The shared accumulator that every add* method writes to. It is created lazily, passed to
     * sendObject by track, and then set back to null.
     */
    private static JSONObject properties;
    /**
     * With one thread, events reach mixpanelAPI.track in the order they were submitted.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * A true call starts timing only if no preview is open, so repeated true calls keep the first
     * start time. A false call with an open preview sends CommunityTime with a whole-second
     * "Length": start 10000 ms and end 73500 ms give 63500/1000 = 63. A false call with no open
     * preview does nothing.
     */
    public void trackCommunity(boolean inCommunity) {
        if (inCommunity && communityPreviewStartDate == null) {
            communityPreviewStartDate = new Date();
        } else if (!inCommunity && communityPreviewStartDate != null) {
            Date endDate = new Date();

            addProperties("Length", (endDate.getTime() - communityPreviewStartDate.getTime()) / 1000);
            track(MixPanelAction.CommunityTime.toString());
            communityPreviewStartDate = null;
        }
    }

    /**
     * Uses the production token only when ZensanexProductionApi.CONNECTION equals PRODUCTION, and
     * the dev token otherwise.
     */
    public static void create(Context context) {
        mixpanelAPI = MixpanelAPI.getInstance(
                context,
                ZensanexProductionApi.CONNECTION.equals(EServerType.PRODUCTION) ?
                        context.getString(R.string.mixpanel_token_prodaction) :
                        context.getString(R.string.mixpanel_token_dev));
    }

    public static void initTime() {
        getInstance().startDate = new Date();
    }

    /**
     * Sets Mixpanel people properties from the current profile. Nothing happens when no profile is
     * loaded.
     */
    public static void initUserProfile(ZensanexPostBadge zensanexPostBadge) {

        ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();

        if (profile != null) {
            mixpanelAPI.getPeople().set(profile.convertToMixpanelProperties(null));
        }
    }

    /**
     * Returns whole seconds since initTime, truncated by integer division. If initTime never ran,
     * it returns 0 and logs the case.
     */
    public static long getSessionLength() {
        Date endDate = new Date();
        long length = 0;

        if (getInstance().startDate != null) {
            length = (endDate.getTime() - getInstance().startDate.getTime()) / 1000;
        } else {
            Crashlytics.logException(new NullPointerException("start date is null"));
        }

        return length;
    }

    /**
     * Adds post properties only when the post and its info are both non-null.
     */
    public static void addPostDetails(ZensanexStreamPost streamPost) {
        if (properties == null) {
            properties = new JSONObject();
        }

        if (streamPost != null && streamPost.getInfo() != null) {
            streamPost.convertToMixpanelProperties(properties);
        }
    }

    public static void addTopicDetails(ZensanexCommunityTopic zensanexCommunityTopic) {
        if (properties == null) {
            properties = new JSONObject();
        }

        if (zensanexCommunityTopic != null) {
            zensanexCommunityTopic.convertToMixpanelProperties(properties);
        }
    }

    public static void addCommunityMessageDetails(ZensanexCommunityPostReplies zensanexCommunityPostReplies) {
        if (properties == null) {
            properties = new JSONObject();
        }

        if (zensanexCommunityPostReplies != null) {
            zensanexCommunityPostReplies.convertToMixpanelProperties(properties);
        }
    }

    public static void addCommunityPostDetails(ZensanexStreamPost streamPost) {
        if (properties == null) {
            properties = new JSONObject();
        }

        if (streamPost != null) {
            streamPost.convertToMixpanelCommunityProperties(properties);
        }
    }

    public static void addHubObject() {
        if (properties == null) {
            properties = new JSONObject();
        }

        ZensanexHub zensanexHub = ApplicationLoader.getInstance().getHub();
        if (zensanexHub != null) {
            zensanexHub.convertToMixpanelProperties(properties);
        }
    }

    /**
     * Calls the product directly with no null check, so a null argument throws. The add methods
     * for forms, methods and totals below behave the same way.
     */
    public static void addProductDetails(ZensanexProduct zensanexProduct) {
        if (properties == null) {
            properties = new JSONObject();
        }

        zensanexProduct.convertToMixpanelProperties(properties);
    }

    public static void addBillingAddressDetails(BillingAddressForm billingAddressForm) {
        if (properties == null) {
            properties = new JSONObject();
        }

        billingAddressForm.convertToMixpanelProperties(properties);
    }

    public static void addShippingAddressDetails(ShippingAddressForm shippingAddressForm) {
        if (properties == null) {
            properties = new JSONObject();
        }

        shippingAddressForm.convertToMixpanelProperties(properties);
    }

    public static void addShippingMethodDetails(ShippingMethods shippingMethods) {
        if (properties == null) {
            properties = new JSONObject();
        }

        shippingMethods.convertToMixpanelProperties(properties);
    }

    public static void addPeymentMethodDetails(PaymentMethod paymentMethod) {
        if (properties == null) {
            properties = new JSONObject();
        }

        paymentMethod.convertToMixpanelProperties(properties);
    }

    public static void addOrderTotal(OrderInfo orderInfo) {
        if (properties == null) {
            properties = new JSONObject();
        }

        orderInfo.convertToMixpanelProperties(properties);
    }

    /**
     * With isFollowing false the keys are "Unfollowed Username", "Unfollowed UserId" and
     * "Unfollowed Fullname". A JSONException is swallowed, so any puts after the one that failed
     * are skipped.
     */
    public static void addFollowingUser(UserInterface user, boolean isFollowing) {
        String prefix = "Followed";

        if (!isFollowing) {
            prefix = "Unfollowed";
        }

        if (properties == null) {
            properties = new JSONObject();
        }

        try {
            properties.put(prefix + " Username", user.getUsername());
            properties.put(prefix + " UserId", user.getId());
            properties.put(prefix + " Fullname", user.getFullName());
        } catch (JSONException e) {

        }
    }

    public static void addAdressDetails(AddressForm addressForm) {
        if (properties == null) {
            properties = new JSONObject();
        }

        addressForm.convertToMixpanelProperties(properties);
    }

    /**
     * Sets "reason" to the title, and sets "coins change" to "forward" when isFlow is true or
     * "reward" when it is false.
     */
    public static void addCoinsProperties(String actionTitle, boolean isFlow) {
        addProperties("reason", actionTitle);

        if (isFlow) {
            addProperties("coins change", "forward");
        } else {
            addProperties("coins change", "reward");
        }
    }

    /**
     * If put throws, the exception is printed and that key is not added.
     */
    public static void addProperties(String key, Object value) {
        if (properties == null) {
            properties = new JSONObject();
        }

        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A static "Y"/"N" flag that keeps its value across events until setPushSession changes it.
     */
    private static String PUSH_MESSAGE_SESSION = "N";

    public static void addSessionProperties() {
        addProperties("Push message session", PUSH_MESSAGE_SESSION);
    }

    public static void setPushSession(boolean isPush) {
        PUSH_MESSAGE_SESSION = isPush ? "Y" : "N";

    }

    /**
     * Sends an empty object if nothing was added. Clearing properties afterwards keeps the next
     * event from picking up this event's keys or changing the object the worker is still using.
     */
    public static void track(String eventName) {
        JSONObject obj = properties == null ? new JSONObject() : properties;
        sendObject(eventName, obj);

        properties = null;
    }


    /**
     * Updates people properties on the calling thread before it queues the event.
     */
    public static void track(String eventName, ZensanexPostBadge postBadges) {
        initUserProfile(postBadges);

        JSONObject object = properties == null ? new JSONObject() : properties;
        sendObject(eventName, object);

        properties = null;
    }

    /**
     * Hub and profile are read when the worker runs, not when track was called. Their properties
     * are merged into the same object that holds the caller's keys.
     */
    private static void sendObject(final String eventName, final JSONObject properties) {
        getInstance().executorService.execute(new Runnable() {
            @Override
            public void run() {

                ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
                ZensanexHub zensanexHub = ApplicationLoader.getInstance().getHub();

                if (zensanexHub != null) {
                    zensanexHub.convertToMixpanelProperties(properties);
                }

                if (profile != null) {
                    profile.convertToMixpanelProperties(properties);
                }

                Logger.d(TAG, eventName + " properties " + properties.toString());

                mixpanelAPI.track(eventName, properties);
            }
        });
    }

    /**
     * Flushes the events Mixpanel has queued. It needs create to have run first.
     */
    public static void destroy() {
        mixpanelAPI.flush();
    }
}
