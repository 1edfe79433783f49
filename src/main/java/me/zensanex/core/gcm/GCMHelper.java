/*
 * Manages Google Cloud Messaging registration, keeping the registration id, the app versionCode it
 * belongs to and an on/off flag in preferences. Building the singleton checks Play Services and
 * calls register if no valid id is stored and notifications are on. register fetches an id on a
 * DispatchQueue pool thread and stores it back on the main thread. A stored id counts only while
 * its saved versionCode matches the installed one; otherwise it is unregistered and cleared. The
 * static enable, disable and unregister helpers change the flag and the stored id and forward ids
 * to ZensanexThreadUserProfile.
 */
package me.zensanex.core.gcm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.api.EServerType;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.dispatch.Dispatch;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.thread.ZensanexThreadUserProfile;
import me.zensanex.core.utils.Logger;

public class GCMHelper
{
    private final static String TAG = GCMHelper.class.getSimpleName();

    /**
     * register picks the production sender when ZensanexProductionApi.CONNECTION equals
     * EServerType.PRODUCTION, and the other sender otherwise.
     */
    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private final static String SENDER_ID_PRODUCTION = "YOUR_GCM_SENDER_ID_PRODUCTION";

    private static GCMHelper INSTANCE = null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging gcm;
    private String regId;

    /**
     * Created on the first call, so the first caller pays for the Play Services check and for
     * starting any registration.
     */
    public static GCMHelper getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new GCMHelper();
        }
        return INSTANCE;
    }

    private GCMHelper()
    {
        onCreate();
    }

    private void onCreate()
    {
        if (checkPlayServices())
        {
            initGCM();
        }
        else
        {
            Logger.e(TAG, "No valid Google Play Services APK found.");
        }
    }

    public void onResume()
    {
        checkPlayServices();
    }

    private void initGCM()
    {
        gcm = GoogleCloudMessaging.getInstance(ApplicationLoader.getInstance());
        regId = getRegistrationId();

        // notification_enable defaults to true when it was never saved, so a fresh install with no
        // stored id registers.
        if (regId.isEmpty() && PreferenceManager.loadBooleanPreference("notification_enable", true))
        {
            Logger.e(TAG, "RegId is EMPTY");
            register();
        }
        else
        {
            Logger.e(TAG, "RegId: " + regId);
        }
    }

    /**
     * Any code other than SUCCESS gives false; the unsupported-device log appears only for errors
     * the user cannot resolve.
     */
    private boolean checkPlayServices()
    {
        boolean result = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ApplicationLoader.getInstance());
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                Logger.i(TAG, "This device is not supported.");
            }
            result = false;
        }
        return result;
    }

    private String getRegistrationId()
    {
        String result = "";
        String registrationId = PreferenceManager.loadStringPreference("registration_id");
        if (registrationId.isEmpty())
        {
            Logger.i(TAG, "Registration not found.");
        }
        else
        {
            // A missing entry reads as Integer.MIN_VALUE and so counts as a change. For example,
            // stored 5 against installed 6 unregisters and clears the id, and the empty result
            // makes initGCM register again.
            int registeredVersion = PreferenceManager.loadIntPreference("app_version", Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion)
            {
                Logger.i(TAG, "App version changed.");
                unregisterDevice();
            }
            else
            {
                result = registrationId;
            }
        }
        return result;
    }

    /**
     * Checks only that some id is stored, not that its version still matches.
     */
    public boolean isRegistered()
    {
        return !PreferenceManager.loadStringPreference("registration_id").isEmpty();
    }

    private static int getAppVersion()
    {
        try
        {
            PackageInfo packageInfo = ApplicationLoader.getInstance().getPackageManager()
                    .getPackageInfo(ApplicationLoader.getInstance().getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void register()
    {
        // With an id stored this does nothing, and notification_enable is not set either.
        if (!isRegistered())
        {
            PreferenceManager.savePreference("notification_enable", true);
            DispatchQueue.execute(new Dispatch()
            {
                @Override
                public void process()
                {
                    try
                    {
                        // gcm is null when the constructor found Play Services unavailable,
                        // because initGCM never ran.
                        if (gcm == null)
                        {
                            gcm = GoogleCloudMessaging.getInstance(ApplicationLoader.getInstance());
                        }
                        if (ZensanexProductionApi.CONNECTION.equals(EServerType.PRODUCTION))
                        {
                            regId = gcm.register(SENDER_ID_PRODUCTION);
                        }
                        else
                        {
                            regId = gcm.register(SENDER_ID);
                        }
                        Logger.e(TAG, "Device registered, registration ID = " + regId);
                        // regId is set on the pool thread; saving and reporting it are posted to
                        // the main thread.
                        DispatchQueue.executeInMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                storeRegistrationId(regId);
                            }
                        });
                    }
                    catch (IOException ex)
                    {
                        // On failure nothing is stored, so isRegistered stays false and a later
                        // register call tries again.
                        Logger.e(TAG, "Error: " + ex.getMessage());
                    }
                }

                @Override
                public void onComplete()
                {
                    // nothing to do
                }
            });
        }
    }

    private void storeRegistrationId(String regId)
    {
        // Saving the current versionCode beside the id lets getRegistrationId drop the id after an
        // app update.
        int appVersion = getAppVersion();
        PreferenceManager.savePreference("registration_id", regId);
        PreferenceManager.savePreference("app_version", appVersion);
        ZensanexThreadUserProfile.registerDevice(regId);
    }

    public static void disablePushNotifications()
    {
        Logger.i(TAG, "disablePush");
        boolean enable = PreferenceManager.loadBooleanPreference("notification_enable", true);
        // Acts only while enabled: the stored id goes to unregisterDevice first, and then the flag
        // turns false.
        if (enable)
        {
            unregisterDevice();
            PreferenceManager.savePreference("notification_enable", false);
        }
    }

    public static void enablePushNotifications()
    {
        Logger.i(TAG, "enablePush");
        // The flag is set before register, which also sets it but only when no id is stored.
        PreferenceManager.savePreference("notification_enable", true);
        GCMHelper.getInstance().register();
    }

    public static void unregisterDevice()
    {
        String id = PreferenceManager.loadStringPreference("registration_id");
        if (!id.isEmpty())
        {
            ZensanexThreadUserProfile.unregisterDevice(id);
            // An empty string here is what isRegistered and getRegistrationId treat as not
            // registered.
            PreferenceManager.savePreference("registration_id", "");
        }
    }

    public static void registerDevice(String deviceToken)
    {
        // Forwards the token without saving it to preferences.
        ZensanexThreadUserProfile.registerDevice(deviceToken);
    }

    public static boolean isPushNotificationsEnabled()
    {
        return PreferenceManager.loadBooleanPreference("notification_enable", true);
    }
}
