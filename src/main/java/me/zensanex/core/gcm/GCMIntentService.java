/*
 * Handles incoming GCM intents on an IntentService worker thread, and each intent's type and
 * extras are logged. While GCMHelper says push is enabled, a data message becomes a system
 * notification when ApplicationLoader reports no running activity, and goes to
 * sendNotificationToApplication otherwise. Every non-null intent ends with
 * GCMBroadcastReceiver.completeWakefulIntent, whichever branch ran. The last-notification-id
 * helpers keep an int in a private preferences file named notification.
 */
package me.zensanex.core.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import me.zensanex.R;
import me.zensanex.activity.NotificationHandleActivity;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.utils.Logger;

public class GCMIntentService extends IntentService
{
    private final static String TAG = GCMIntentService.class.getSimpleName();

    private NotificationManager notificationManager;

    public GCMIntentService()
    {
        // The string names the IntentService worker thread.
        super("ZensanexGCMService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            Bundle extras = intent.getExtras();

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            String messageType = gcm.getMessageType(intent);
            if (messageType != null)
            {
                Logger.e(TAG, "messageType: " + messageType);
            }

            // Missing extras and disabled push both lead to the PUSH DISABLED log and no
            // notification.
            if (extras != null && GCMHelper.isPushNotificationsEnabled())
            {
                if (!extras.isEmpty())
                {
                    // Send errors are only logged, and types other than send error and message are
                    // not displayed, but their keys are still logged below.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                    {
                        Logger.e(TAG, "Send error: " + extras.toString());
                    }
                    else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
                    {
                        if (ApplicationLoader.isActivityRun())
                        {
                            sendNotificationToApplication(extras);
                        }
                        else
                        {
                            sendNotificationToNotificationCenter(extras);
                        }
                    }

                    for (String key : extras.keySet())
                    {
                        Logger.e(TAG, "key: " + key + ", value: " + extras.get(key));
                    }
                }
            }
            else
            {
                Logger.e(TAG, "PUSH DISABLED");
            }

            // Placed after all branches, so the wakeful hand-off started for this intent is ended
            // on every path that returns normally.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotificationToNotificationCenter(Bundle extras)
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationHandleActivity = new Intent(this, NotificationHandleActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing NotificationHandleActivity instance and
        // clears any activities above it, instead of stacking a new one.
        notificationHandleActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationHandleActivity.putExtras(extras);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationHandleActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("message")))
                .setContentText(extras.getString("message"))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000})
                ;
        builder.setContentIntent(contentIntent);

        Notification notif = builder.build();
        // Assigning rather than OR-ing leaves AUTO_CANCEL as the only flag, so tapping the
        // notification dismisses it.
        notif.flags = Notification.FLAG_AUTO_CANCEL;

        // Every message uses notification id 0, so each new one replaces the previous one in the
        // shade.
        notificationManager.notify(0, notif);
    }

    private void sendNotificationToApplication(Bundle extras)
    {
        Intent homeActivity = new Intent(this, HomeActivity.class);
        homeActivity.putExtras(extras);
    }

    private int getLastNotificationID(Context context)
    {
        SharedPreferences preferences = getNotifSharedPreferences(context);
        // Returns 1 when no id has been saved yet.
        return preferences.getInt("last_id", 1);
    }

    private void saveLastNotificationID(Context context, int id)
    {
        SharedPreferences preferences = getNotifSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_id", id);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    private SharedPreferences getNotifSharedPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        return preferences;
    }
}
