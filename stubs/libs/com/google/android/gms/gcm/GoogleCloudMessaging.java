/*
 * Stand-in for Google Play services GoogleCloudMessaging (push). register() answers with a
 * registration id made on the device (random UUID), kept in the app's SharedPreferences so that it
 * stays the same; getMessageType() reads the intent's "message_type" extra, "gcm" when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFERENCES = "gcm_registration";
    private static final String REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String registrationId = preferences.getString(REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = "device-" + UUID.randomUUID();
                preferences.edit().putString(REGISTRATION_ID, registrationId).commit();
            }
            return registrationId;
        }
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
