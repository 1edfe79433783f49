package me.zensanex;

import android.os.Bundle;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.core.DatabaseHelper;
import start.Device;
import standin.StandInServer;

/** Tests' way into the app: one stand-in server for the whole run, seeded anew for each test, and a device on it. */
public final class StandIn {

    private static StandInServer server;
    private static Device current;

    private StandIn() {
    }

    /** A device on a freshly seeded server; the app is not started yet. */
    public static Device device() throws IOException {
        forget();
        if (server == null) {
            server = StandInServer.start(StandInServer.defaultData());
        } else {
            server.reset();
        }
        current = new Device(server);
        return current;
    }

    /**
     * A fresh install: the database helper is kept in a static field across tests, so its tables are
     * emptied, the settings table too; a test that signed in calls this when it ends too.
     */
    public static void forget() {
        if (current != null) {
            // the last test's app finishes what it was doing before its data goes
            current.settle();
            ZensanexSocketApi.closeChat();
            ZensanexSocketApi.disconnect();
            current = null;
        }
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).flush();
        DatabaseHelper.getInstance().flushConfig();
    }

    /**
     * Closes the test's app, every screen, as the end of its process would (a detail screen stops listening to its
     * post), then forgets; for tests that leave screens open, run after each test.
     */
    public static void close() {
        while (current != null && current.activity() != null) {
            current.activity().finish();
            current.settle();
        }
        forget();
    }

    /**
     * Starts the app from its launcher and signs in through the sign-in screen; Home shows after it,
     * past the first-run find-friends screen.
     */
    public static Device signedIn(String username, String password) throws IOException {
        return signedIn(device(), username, password);
    }

    /** Signs in as above on a device whose server the test has set up first. */
    public static Device signedIn(Device device, String username, String password) {
        firstHome(device, username, password);
        // the find-friends screen of the first Home, done with at once
        return device.find("findFrindsTitle") != null ? device.tap("nextButton") : device;
    }

    /** Signs in as signedIn does; the first Home shows its find-friends screen. */
    public static Device firstHome(String username, String password) throws IOException {
        return firstHome(device(), username, password);
    }

    private static Device firstHome(Device device, String username, String password) {
        device.launch(null);
        device.tap("loginButton");
        device.type("logInUserName", username);
        device.type("logInPassword", password);
        return device.tap("loginButton");
    }

    /** GCM extras from key, value pairs, for Device.push. */
    public static Bundle extras(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    /** What another account does meanwhile, from its own device: signs in and sends one request (JSON body) to the server. */
    public static JSONObject as(String username, String method, String path, String body) throws Exception {
        HttpURLConnection login = send("POST", "front/login", null, "{\"username\":\"" + username + "\",\"password\":\"password1\"}");
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection call = send(method, path, cookie, body);
        InputStream in = call.getResponseCode() < 300 ? call.getInputStream() : call.getErrorStream();
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    private static HttpURLConnection send(String method, String path, String cookie, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        connection.getResponseCode();
        return connection;
    }
}
