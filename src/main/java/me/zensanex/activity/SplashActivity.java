/*
 * Decides the first screen after launch from the auto-login result. onCreate calls
 * checkForAutoLogin with an optional hub_id extra. If the intent carries a data string,
 * redirectToPage parses it into tokens and may confirm an email first; otherwise showPage runs
 * directly. On SUCCESS, showPage loads the profile, fetches the hub and reaches redirectToStream,
 * which sets push notifications, subscribes to a linked hub if needed and opens HomeActivity; any
 * other result opens LoginActivity. The tokens field and email_validation_status are shared state
 * that later steps read to add extras to the next intent.
 */
package me.zensanex.activity;

import android.content.Intent;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.zensanex.R;
import me.zensanex.activity.base.NetworkConnectivityActivity;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.StringUtils;
import me.zensanex.core.TabTimeUtil;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadAuthorization;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/*
    Checks for authorization on server and choose what activity to show first
 */
public class SplashActivity extends NetworkConnectivityActivity
{
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Redirect tokens parsed from the launch data string; they stay null when there is none, so
     * redirectToStream then skips the subscription check and showHomeActivity adds no link extras.
     */
    Map<String, String> tokens;
    /**
     * Starts at EMAIL_VALIDATION_UNDEFINED and is only changed to EMAIL_VALIDATION_SUCCESSFULL
     * after a confirmed email token; any value other than undefined adds isEmailValidated=true to
     * the next screen.
     */
    private int email_validation_status = -1;

    private final int EMAIL_VALIDATION_UNDEFINED = -1;
    private final int EMAIL_VALIDATION_SUCCESSFULL = 1;
    private final int EMAIL_VALIDATION_FAILED = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.e(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        TabTimeUtil.getInstance().setTabName("Startup");
        TabTimeUtil.getInstance().setTimeStart(System.currentTimeMillis());
        Settings.sdkInitialize(this);

        AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        // With no hub_id extra this stays null, and showPage later loads the hub id held by
        // ZensanexProductionApi instead.
        String hubId = null;
        if (getIntent().getExtras() != null)
            hubId = getIntent().getExtras().getString("hub_id", null);

        final String pageHubId = hubId;

        ZensanexThreadAuthorization.checkForAutoLogin(this, hubId, new IThreadCallback()
        {
            @Override
            public void onFinish(Object result, ZensanexResponseType message)
            {
                // A data string takes precedence over the hub_id extra, because the tokens parsed
                // from it then decide which hub id reaches showPage.
                if (getIntent().getDataString() != null)
                    redirectToPage(message, getIntent().getDataString());
                else
                    showPage(pageHubId, message);
            }
        });

    }


    private void redirectToPage(final ZensanexResponseType message, String target)
    {
        // Example: tokens holding hubId=h1 with a SUCCESS login call showPage("h1", ...), while
        // any other login result sends the whole data string to LoginActivity as the target extra.
        tokens = StringUtils.getRedirectTokens(target);

        if (tokens.containsKey("hubId"))
        {
            switch (message)
            {
                case SUCCESS:
                    showPage(tokens.get("hubId"), message);
                    break;
                default:
                    goToLogin(target);
                    break;
            }
        } else if (tokens.containsKey("token"))
        {
            // Both outcomes continue to showPage, reusing the auto-login result; only success marks
            // the email as confirmed.
            ZensanexProductionApi.confirmEmail(tokens.get("token"), new IThreadCallback()
            {
                @Override
                public void onFinish(Object result, ZensanexResponseType emailValidateResponse)
                {
                    if (emailValidateResponse == ZensanexResponseType.SUCCESS)
                    {
                        email_validation_status = EMAIL_VALIDATION_SUCCESSFULL;
                        showPage(null, message);
                    } else
                        showPage(null, message);
                }
            });
        } else
        {
            showPage(null, message);
        }
    }


    /**
     * Passes the unhandled link to LoginActivity in the target extra and finishes the splash
     * screen.
     */
    private void goToLogin(String targetUrl)
    {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.putExtra("target", targetUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Two callbacks go to getProfileToOpenActivity: the first drives navigation (an error dialog,
     * or a hub fetch followed by redirectToStream); the second only stores a successfully loaded
     * profile and posts notification 14 to NotificationCenter.
     */
    private void showPage(final String hubId, final ZensanexResponseType message)
    {
        switch (message)
        {
            case SUCCESS:
                ZensanexThreadAuthorization.getProfileToOpenActivity(new IThreadCallback()
                        {
                            @Override
                            public void onFinish(Object result, ZensanexResponseType message)
                            {
                                if (result instanceof ZensanexErrors){
                                     PopupAlertDialog.PopupAlertDialogListener listener = null;
                                    // Only error id 404 gets a listener, which logs out and opens
                                    // LoginActivity with the logout bundle; other errors show the
                                    // dialog with a null listener.
                                    if (((ZensanexErrors)result).getId() == 404)
                                        listener = new PopupAlertDialog.PopupAlertDialogListener() {
                                            @Override
                                            public void onListen(int action) {
                                                ProfileController.sharedInstance().logOut(null);
                                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                                intent.putExtra("screen_class", LoginActivity.logoutBundle());
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);

                                            }
                                        };

                                    showAlertDialog(((ZensanexErrors) result).getMessage(), listener);
                                }
                                else {
                                    // An explicit hub id from the link or notification wins;
                                    // otherwise the hub id from ZensanexProductionApi is loaded.
                                    String hubIdToLoad = hubId != null ? hubId : ZensanexProductionApi.getHubId();
                                    final Object profile = result;
                                    final ZensanexResponseType profileMessage = message;
                                    // A hub this device has not listed yet is found in the server's list.
                                    ZensanexThreadManager.getZensanexHub(hubIdToLoad, new IThreadCallback() {
                                        @Override
                                        public void onFinish(Object hub, ZensanexResponseType hubMessage) {
                                            // Both calls use the profile response, not the hub
                                            // response: updateHub applies the hub only when the
                                            // profile call succeeded, and redirectToStream shows a
                                            // server-failure dialog otherwise.
                                            updateHub((ZensanexHub) hub, profileMessage);
                                            redirectToStream((ZensanexUserProfile) profile, profileMessage);
                                        }
                                    });
                                }
                            }
                        },
                        new IThreadCallback()
                        {
                            @Override
                            public void onFinish(Object result, ZensanexResponseType message)
                            {
                                if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexUserProfile)
                                {
                                    ProfileController.sharedInstance().setProfile((ZensanexUserProfile) result);
                                    NotificationCenter.defaultCenter.postNotification(14, null);
                                }
                            }
                        }
                );
                break;
            default:
                redirectToSelectHub();
                break;
        }
    }


    private void redirectToStream(final ZensanexUserProfile zensanexUserProfile, final ZensanexResponseType message)
    {

        switch (message)
        {
            case SUCCESS:
                ProfileController.sharedInstance().setProfile(zensanexUserProfile);
                if (zensanexUserProfile.isPushNotificationsEnabled())
                {
                    GCMHelper.enablePushNotifications();
                } else
                    GCMHelper.disablePushNotifications();

                // Tokens are non-null only for launches with a data string, so only those check
                // whether the linked hub needs subscribing.
                if (tokens != null)
                {
                    checkSubscription(zensanexUserProfile);

                } else
                    showHomeActivity();

                break;
            default:
                showAlertDialog(getString(R.string.serverlFailed));
                break;
        }
    }


    /**
     * Collects the profile's hub ids and subscribes only when the link's hubId is present,
     * non-empty and not in that list. Example: with hubs [a, b], hubId c subscribes and then opens
     * home, while hubId a opens home directly. HomeActivity opens after the subscribe call
     * returns, whatever its result.
     */
    private void checkSubscription(ZensanexUserProfile zensanexUserProfile)
    {
        List<String> hubsIds = new ArrayList<String>();
        for (ZensanexHub hub : zensanexUserProfile.getHubList())
        {
            hubsIds.add(hub.getId());
        }

        if (tokens.containsKey("hubId") && !Utils.isEmpty(tokens.get("hubId")) && !hubsIds.contains(tokens.get("hubId")))
        {
            ZensanexThreadHub.subscribeHub(tokens.get("hubId"), new IThreadCallback()
            {
                @Override
                public void onFinish(Object result, ZensanexResponseType message)
                {
                    showHomeActivity();
                }
            });

        } else
            showHomeActivity();
    }


    private void updateHub(ZensanexHub activeHub, ZensanexResponseType message)
    {
        if (message == ZensanexResponseType.SUCCESS)
            ApplicationLoader.getInstance().updateHub(activeHub);
    }


    private void redirectToSelectHub()
    {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // isEmailValidated is added whenever the status has left undefined, which only a
        // successful confirmation does.
        if (email_validation_status != EMAIL_VALIDATION_UNDEFINED)
            intent.putExtra("isEmailValidated", true);

        startActivity(intent);
        finish();
    }


    private void showHomeActivity()
    {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A linked post is passed as targetPost and opens HomeActivity in a fresh task; setFlags
        // replaces the CLEAR_TOP flag set above.
        if (tokens != null && tokens.containsKey("postId"))
        {
            intent.putExtra("targetPost", tokens.get("postId"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // A target token only adds the isCommunityTarget flag; its value is not passed on.
        if (tokens != null && tokens.containsKey("target"))
            intent.putExtra("isCommunityTarget", true);

        if (email_validation_status != EMAIL_VALIDATION_UNDEFINED)
            intent.putExtra("isEmailValidated", true);

        // The celebrities list is requested without a callback just before leaving the splash
        // screen.
        ZensanexThreadManager.getServerCelebritiesList(null);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The app is marked active while this screen is resumed, and onPause marks it inactive
        // again.
        AppUtil.setApplicationActive(this);
        MixpanelTracker.track(MixPanelAction.ApplicationStarted.toString());
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        AppUtil.setApplicationInactive(this);
    }


    /**
     * The dialog is shown only while the activity is not finishing, and an empty message is
     * replaced with the unknown-error string.
     */
    protected void showAlertDialog(final String message)
    {

        if (!isFinishing())
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.error_title),
                    Utils.isEmpty(message) ? getString(R.string.unknown_error) : message, this);

    }

    /**
     * Same behaviour as the one-argument overload, but it forwards a listener, which may be null.
     */
    protected void showAlertDialog(final String message, final PopupAlertDialog.PopupAlertDialogListener listener)
    {

        if (!isFinishing())
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.error_title),
                    !Utils.isEmpty(message) ? message : getString(R.string.unknown_error), this, listener);

    }
}
