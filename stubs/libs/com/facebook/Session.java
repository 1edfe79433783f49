/*
 * Stand-in for the Facebook Android SDK 3.x Session. Sign-in is not rebuilt: opening a session
 * reads the Facebook user described by the JSON file that the system property facebook.stub.user
 * names, and reports OPENED to the status callbacks. With the property unset the login ends as
 * CLOSED_LOGIN_FAILED with a FacebookOperationCanceledException, as when a person declines; an
 * unreadable file ends it with a FacebookException.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session implements Serializable {

    /** System property naming the JSON file of the Facebook user a login answers with. */
    private static final String USER_PROPERTY = "facebook.stub.user";

    private static Session activeSession;

    private transient List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    /** The signed-in user's JSON, read when the session opens; Request answers from it. */
    transient JSONObject user;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Makes a new active session and opens it; the result reaches the callback. */
    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
                                            StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    public void openForPublish(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    /** No login activity is started, so no result belongs to the session. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        user = null;
        if (!state.isClosed()) {
            changeState(SessionState.CLOSED, null);
        }
    }

    /** The login answers later on the main thread, as the real dialog's result would. */
    private void open(StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishOpening();
            }
        });
    }

    private void finishOpening() {
        if (state != SessionState.OPENING) {
            return;
        }
        String path = System.getProperty(USER_PROPERTY);
        if (path == null) {
            changeState(SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookOperationCanceledException("Facebook login cancelled"));
            return;
        }
        try {
            user = new JSONObject(readFile(path));
            accessToken = UUID.randomUUID().toString();
            changeState(SessionState.OPENED, null);
        } catch (IOException e) {
            failOpening(path, e);
        } catch (JSONException e) {
            failOpening(path, e);
        }
    }

    private void failOpening(String path, Exception cause) {
        Log.e("Session", "Cannot read the Facebook user file " + path, cause);
        changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Cannot read " + path + ": " + cause));
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    private static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
