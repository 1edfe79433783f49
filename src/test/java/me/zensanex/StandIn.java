package me.zensanex;

import java.io.IOException;

import start.Device;
import standin.StandInServer;

/** Tests' way into the app: one stand-in server for the whole run, seeded anew for each test, and a device on it. */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /** A device on a freshly seeded server; the app is not started yet. */
    public static Device device() throws IOException {
        if (server == null) {
            server = StandInServer.start(StandInServer.defaultData());
        } else {
            server.reset();
        }
        return new Device(server);
    }

    /** Starts the app from its launcher and signs in through the sign-in screen; Home shows after it. */
    public static Device signedIn(String username, String password) throws IOException {
        Device device = firstHome(username, password);
        // the find-friends screen of the first Home, done with at once
        return device.find("nextButton") != null ? device.tap("nextButton") : device;
    }

    /** Signs in as signedIn does; the first Home shows its find-friends screen (J58). */
    public static Device firstHome(String username, String password) throws IOException {
        Device device = device().launch(null);
        device.tap("loginButton");
        device.type("logInUserName", username);
        device.type("logInPassword", password);
        return device.tap("loginButton");
    }

    /** What another account does meanwhile, from its own device: signs in and sends one request (JSON body) to the server. */
    public static org.json.JSONObject as(String username, String method, String path, String body) throws Exception {
        java.net.HttpURLConnection login = send("POST", "front/login", null, "{\"username\":\"" + username + "\",\"password\":\"password1\"}");
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        java.net.HttpURLConnection call = send(method, path, cookie, body);
        java.io.InputStream in = call.getResponseCode() < 300 ? call.getInputStream() : call.getErrorStream();
        return new org.json.JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    private static java.net.HttpURLConnection send(String method, String path, String cookie, String body) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.base() + "/" + path).openConnection();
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
