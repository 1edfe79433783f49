/*
 * Drives a device opened on fan_anna's feed through an operator disabling her hub. It waits until
 * user u1 is on the server's "all" socket channel, then has the server run disable-hub for hub1.
 * It waits for the notice's OK button and taps it, waits for LoginActivity, and finally checks
 * that the store no longer marks hub1 active.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.activity.login.LoginActivity;
import start.Device;

/** The operator disables the current hub; the app tells the fan and goes back to hub selection. */
@RunWith(RobolectricTestRunner.class)
public class HubDisabledTest {

    @Test
    public void aDisabledHubIsAnnouncedAndLeft() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        // Waiting for u1 on the "all" channel first means the disable event has a subscriber to
        // reach when it is sent.
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.server.sockets.usersOn("all").contains("u1");
            }
        });
        device.server.operate("disable-hub hub1");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.find("hubDisabledOkButton") != null;
            }
        });
        device.tap("hubDisabledOkButton");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.activity() instanceof LoginActivity;
            }
        });
        // optBoolean also gives false for a missing key, so this passes whether the server sets
        // active to false or drops it.
        assertFalse(device.server.store.hub("hub1").optBoolean("active"));
    }
}
