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
