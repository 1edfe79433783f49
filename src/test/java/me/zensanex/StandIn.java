package me.zensanex;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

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
     * Starts the app from its launcher and signs in through the sign-in screen; Home shows after it,
     * past the first-run find-friends screen.
     */
    public static Device signedIn(String username, String password) throws IOException {
        Device device = device().launch(null);
        device.tap("loginButton");
        device.type("logInUserName", username);
        device.type("logInPassword", password);
        device.tap("loginButton");
        if (device.find("findFrindsTitle") != null) {
            device.tap("nextButton");
        }
        return device;
    }
}
