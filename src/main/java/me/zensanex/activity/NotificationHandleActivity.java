/*
 * Routes a tapped push notification to the right screen, based on the extras in the intent that
 * launched it. onCreate and onNewIntent both pass that intent to handleNotification, together with
 * whether the home screen is current. handleNotification resolves the hub first: if the profile is
 * not yet subscribed, it runs auto-login, subscribes and fetches the hub, and then calls
 * processNotification. processNotification stores launch targets (post, comment, topic, message,
 * in-app notification or user ids) in the shared ContentController. It then starts SplashActivity
 * when home is not current or HomeActivity when it is, and records a push-click event with
 * Mixpanel. A missing extras bundle, a failed step in handleNotification, or a combination
 * processNotification does not match falls back to SplashActivity through startRegularFlow.
 */
package me.zensanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadAuthorization;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/*
 * checks for notifications. if no notifications found starts regular flow from splash screen
 */
public class NotificationHandleActivity extends Activity
{
    private static final String TAG = NotificationHandleActivity.class.getSimpleName();

    /**
     * Keys of the notification extras read in handleNotification; HUB_ID_KEY is also the extra
     * name handed on to SplashActivity, which reads the same "hub_id" key.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String HUB_ID_KEY = "hub_id";
    private static final String POST_ID_KEY = "post_id";
    private static final String COMMENT_ID_KEY = "comment_id";
    private static final String TOPIC_ID_KEY = "topic_id";
    private static final String MESSAGE_ID_KEY = "message_id";
    private static final String IN_APP_NOTIFICATION_KEY = "app_notification_id";
    private static final String USER_ID_KEY = "user_id";

    /**
     * Set to true at the start of every handleNotification call and only read for logging in
     * onResume.
     */
    private boolean mHandledNotification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_handle_layout);

        // Whether the home screen is current is sampled once here, and that flag later decides
        // whether routing goes through SplashActivity or straight to HomeActivity.
        handleNotification(getIntent(), AppUtil.isHomeActivityCurrent());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.e(TAG, "onPause()");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Logger.e(TAG, "onNewIntent");
        // A notification tapped while this activity is still alive arrives here instead of
        // onCreate, so it is routed the same way with a fresh home-screen check.
        handleNotification(intent, AppUtil.isHomeActivityCurrent());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Logger.e(TAG, "mHandleNotiifcation == " + mHandledNotification);
        Logger.e(TAG, "onResume()");
    }


    public void handleNotification(Intent intent, final boolean isActive)
    {
        mHandledNotification = true;
        Logger.e(TAG, "handleNotification: " + intent.toString());
        Logger.e(TAG, "is HOME ACTIVE: " + isActive);

        // Without an extras bundle there is nothing to route, so the else branch runs the normal
        // startup through SplashActivity.
        if (intent.getExtras() != null)
        {
            Bundle extras = intent.getExtras();

            final String message = extras.getString(MESSAGE_KEY, null);
            final String hubId = extras.getString(HUB_ID_KEY, null);
            final String postId = extras.getString(POST_ID_KEY, null);
            final String commentId = extras.getString(COMMENT_ID_KEY, null);
            final String topicId = extras.getString(TOPIC_ID_KEY, null);
            final String messageId = extras.getString(MESSAGE_ID_KEY, null);
            final String inAppNotificationId = extras.getString(IN_APP_NOTIFICATION_KEY, null);
            // Unlike the other reads this one has no explicit default, but Bundle.getString(key)
            // also returns null when the key is absent.
            final String userId = extras.getString(USER_ID_KEY);
            Logger.e(TAG, "extras: " + extras.toString());

            // A message with none of the id extras cannot be routed, so the activity is finished;
            // the code below still runs, but with every id null none of its branches starts
            // anything.
            if (message != null && hubId == null && postId == null && commentId == null
                    && topicId == null && messageId == null && inAppNotificationId == null && userId == null)
                finish(); //Notification with missed info


            // A hub id takes priority over the other ids, and the hub must be active in
            // ContentController before processNotification runs, because its post and topic
            // branches compare against the active hub.
            if (hubId != null)
            {
                final ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
                // A null profile skips both subscription paths and falls through to
                // startRegularFlow; a user not subscribed to this hub goes through auto-login,
                // subscribe and hub fetch in turn.
                if (profile != null && !profile.isSubscribedForHub(hubId))
                {
                    // The three asynchronous calls are nested in callbacks, so each starts only
                    // after the previous one returned SUCCESS; any other response ends in
                    // startRegularFlow.
                    ZensanexThreadAuthorization.checkForAutoLogin(this, hubId, new IThreadCallback()
                    {//user is not subscribed to this hub yet
                        @Override
                        public void onFinish(final Object result, ZensanexResponseType responseMessage)
                        {
                            if (responseMessage == ZensanexResponseType.SUCCESS)
                            {
                                ZensanexThreadHub.subscribeHub(hubId, new IThreadCallback()
                                {
                                    @Override
                                    public void onFinish(Object result, ZensanexResponseType serverMessage)
                                    {
                                        if (serverMessage == ZensanexResponseType.SUCCESS)
                                        {
                                            //fetch the newly subscribed hub
                                            ZensanexThreadManager.getZensanexHub(hubId, new IThreadCallback()
                                            {
                                                @Override
                                                public void onFinish(Object result, ZensanexResponseType serverMessage)
                                                {
                                                    // Only a successful fetch that returns a ZensanexHub
                                                    // leads to routing. Any other result falls back
                                                    // to the splash flow.
                                                    if (serverMessage == ZensanexResponseType.SUCCESS && result instanceof ZensanexHub)
                                                    {
                                                        ContentController.sharedInstance().setActiveHub((ZensanexHub) result);
                                                        // The fetched hub is also appended to the cached
                                                        // profile's hub list, so the local profile now lists
                                                        // the newly subscribed hub.
                                                        ProfileController.sharedInstance().getProfile().getHubList().add((ZensanexHub) result);
                                                        processNotification(hubId, postId, commentId, topicId, messageId, inAppNotificationId, userId, isActive, message);
                                                    } else
                                                    {
                                                        startRegularFlow();
                                                    }
                                                }
                                            });
                                        } else
                                        {
                                            Log.e(TAG, "subscribe to hub failed.");
                                            startRegularFlow();
                                        }
                                    }
                                });
                            } else
                            {
                                Log.e(TAG, "check for auto login failed.");
                                startRegularFlow();
                            }
                        }
                    });
                } else if (profile != null)
                {//user is already subscribed to this hub
                    // For an already-subscribed user the hub comes from the cached profile without
                    // any network call.
                    ContentController.sharedInstance().setActiveHub(ProfileController.sharedInstance().getProfile().getHub(hubId));
                    processNotification(hubId, postId, commentId, topicId, messageId, inAppNotificationId, userId, isActive, message);
                } else
                {
                    startRegularFlow();
                }
            } else if (inAppNotificationId != null || userId != null)
                processNotification(hubId, postId, commentId, topicId, messageId, inAppNotificationId, userId, isActive, message);
        } else
        {
            startRegularFlow();
        }
    }


    /**
     * Hands over to SplashActivity, which performs the usual auto-login and screen choice;
     * CLEAR_TOP removes activities above an existing SplashActivity in the task, and finish keeps
     * this activity off the back stack.
     */
    private void startRegularFlow()
    {
        Intent intent = new Intent(NotificationHandleActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Takes the first matching branch in this order: hub plus post (feed), hub plus topic
     * (community), hub with no message id, any other hub, in-app notification id, user id,
     * otherwise the regular flow. Targets are written to ContentController before any activity
     * starts. Example: hub_id and message_id with no post_id or topic_id fail the first three
     * tests and reach the plain-hub branch, which opens SplashActivity with the hub id.
     */
    private void processNotification(final String hubId, final String postId, final String commentId, final String topicId, final String messageId, final String inAppNotificationId, final String userId, boolean isActive, String message)
    {
        if (hubId != null && postId != null)
        {//open feed, go to correct post
            ContentController contentController = ContentController.sharedInstance();
            contentController.setLaunchPostId(postId);
            // A comment id is only read in this feed branch, and only alongside a post id.
            if (commentId != null)
                contentController.setLaunchCommentId(commentId);
            MixpanelTracker.addProperties("Notification Type", "Feed Notification");

            // When the home screen is not current, SplashActivity runs the full startup and
            // receives the hub id, so it loads that hub; the post id waits in ContentController.
            if (!isActive)
            {
                Logger.e(TAG, "INACTIVE");
                Intent startSplashScreen = new Intent(this, SplashActivity.class);
                startSplashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startSplashScreen.putExtra(HUB_ID_KEY, hubId);
                startActivity(startSplashScreen);
                finish();
            } else
            {
                ZensanexHub hub = ContentController.sharedInstance().getActiveHub();
                if (hub != null)
                {
                    Intent startHomeActivity = new Intent(this, HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task, replacing
                    // whatever the task held; the notif_handle extra marks the launch as coming
                    // from a notification.
                    startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startHomeActivity.putExtra("notif_handle", "notif_handle");
                    // If the notification's hub differs from the active one, the active hub is
                    // switched to the profile's entry for that hub.
                    if (!hub.getId().equals(hubId))
                    {
                        ContentController.sharedInstance().setActiveHub(ProfileController.sharedInstance().getProfile().getHub(hubId));
                        finish();
                    }
                    startActivity(startHomeActivity);
                    finish();
                } else
                    finish();
            }

        } else if (hubId != null && topicId != null)
        {
            Logger.e(TAG, "topicId: " + topicId + ", messageId: " + messageId);
            ContentController contentController = ContentController.sharedInstance();
            // The message id may be null here; this branch only needs the hub and topic ids.
            contentController.setLaunchMessageId(messageId); //message Id
            contentController.setLaunchTopicId(topicId);
            MixpanelTracker.addProperties("Notification Type", "Community Notification");
            if (!isActive)
            {
                Logger.e(TAG, "INACTIVE");
                Intent startSplashScreen = new Intent(this, SplashActivity.class);
                // Unlike the feed branch, this splash launch clears the whole task and also
                // carries the notif_handle extra.
                startSplashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startSplashScreen.putExtra(HUB_ID_KEY, hubId);
                startSplashScreen.putExtra("notif_handle", "notif_handle");
                startActivity(startSplashScreen);
                finish();
                Logger.e(TAG, "START ACTIVITY");
            } else
            {
                ZensanexHub hub = ContentController.sharedInstance().getActiveHub();
                if (hub != null)
                {
                    // The active hub is switched when the notification targets a different one;
                    // CLEAR_TOP then clears any activities above an existing HomeActivity instead
                    // of stacking another on top.
                    if (!hub.getId().equals(hubId))
                    {
                        ContentController.sharedInstance().setActiveHub(ProfileController.sharedInstance().getProfile().getHub(hubId));
                    }
                    Intent startHomeActivity = new Intent(this, HomeActivity.class);
                    startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startHomeActivity.putExtra("notif_handle", "notif_handle");
                    startActivity(startHomeActivity);
                    finish();
                } else
                {
                    // With no active hub there is no home content to return to, so nothing new is
                    // opened.
                    finish();
                }

            }
        } else if (hubId != null && messageId == null)
        {//select hub and turn on app from background
            // Hub-only notification: from the background, SplashActivity loads the hub; in the
            // foreground, the hub is refetched and handed to ApplicationLoader before HomeActivity
            // reopens.
            if (!isActive)
            {
                Intent startSplashScreen = new Intent(this, SplashActivity.class);
                startSplashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startSplashScreen.putExtra(HUB_ID_KEY, hubId);
                startActivity(startSplashScreen);
                finish();
            } else
            {
                ZensanexThreadManager.getZensanexHub(hubId, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        // A failed fetch or a non-hub result only finishes this activity and
                        // leaves the current screen as it was.
                        if (message == ZensanexResponseType.SUCCESS && result != null && result instanceof ZensanexHub) {
                            ApplicationLoader.getInstance().updateHub((ZensanexHub) result);
                            Intent launchNewActivity = new Intent(NotificationHandleActivity.this, HomeActivity.class);
                            launchNewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            startActivity(launchNewActivity);
                        }
                        finish();
                    }
                });
            }
        } else if (hubId != null)
        {
            // Reached by a hub id that comes with a message id but no post or topic id;
            // SplashActivity gets the hub id and runs the normal startup.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(HUB_ID_KEY, hubId);
            startActivity(intent);
            finish();
        } else if (inAppNotificationId != null)
        {
            // The in-app notification id is stored before either route starts, in both the
            // background and the foreground case.
            ContentController.sharedInstance().setInAppNotificationId(inAppNotificationId);
            if (!isActive)
            {
                Logger.e(TAG, "INACTIVE");
                Intent startSplashScreen = new Intent(this, SplashActivity.class);
                startSplashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startSplashScreen.putExtra(HUB_ID_KEY, hubId);
                startActivity(startSplashScreen);
                finish();
            } else
            {
                ZensanexHub hub = ContentController.sharedInstance().getActiveHub();
                if (hub != null)
                {
                    Intent startHomeActivity = new Intent(this, HomeActivity.class);
                    // Only NEW_TASK is set here; CLEAR_TASK is not added as it is in the feed
                    // branch.
                    startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startHomeActivity.putExtra("notif_handle", "notif_handle");
                    startActivity(startHomeActivity);
                    finish();
                } else
                    finish();
            }
        } else if (userId != null)
        {
            // The user id is stored in ContentController like the in-app notification id, and
            // routing follows the same two paths.
            ContentController.sharedInstance().setUserId(userId);
            if (!isActive)
            {
                Logger.e(TAG, "INACTIVE");
                Intent startSplashScreen = new Intent(this, SplashActivity.class);
                startSplashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startSplashScreen.putExtra(HUB_ID_KEY, hubId);
                startActivity(startSplashScreen);
                finish();
            } else
            {
                ZensanexHub hub = ContentController.sharedInstance().getActiveHub();
                if (hub != null)
                {
                    Intent startHomeActivity = new Intent(this, HomeActivity.class);
                    startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startHomeActivity.putExtra("notif_handle", "notif_handle");
                    startActivity(startHomeActivity);
                    finish();
                } else
                    finish();
            }

        } else
        {
            startRegularFlow();
        }

        // The push click is tracked after whichever branch ran, including the fallback to
        // startRegularFlow; the message text passed as a property may be null.
        MixpanelTracker.addProperties("Push Message Text", message);
        MixpanelTracker.setPushSession(true);
        MixpanelTracker.track(MixPanelAction.ClickPushMessage.toString());
    }
}
