package me.zensanex.activity.feed;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import start.Device;

/** The feed tests' way in: a signed-in fan on Home with the feed loaded, and waiting for work off the main thread. */
final class Feeds {

    private Feeds() {
    }

    /** Settles the device until the condition holds (15 s at most); the app parses replies on worker threads. */
    static Device until(Device device, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 75; i++) {
            device.settle();
            try {
                if (condition.call()) {
                    return device;
                }
            } catch (RuntimeException notYet) {
                // the screen is not there yet
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the screen did not get there:\n" + device.tree());
    }

    /** Signs in (StandIn.signedIn) and waits for Home's feed to show its first page. */
    static Device feed(String username) throws Exception {
        return signIn(StandIn.device(), username);
    }

    /** Signs in on a device whose server is set up, and waits for the feed as feed() does. */
    static Device signIn(final Device device, String username) throws Exception {
        StandIn.signedIn(device, username, "password1");
        return until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.activity() instanceof HomeActivity && list(device).getAdapter().getCount() > 0;
            }
        });
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    static ListView list(Device device) {
        return (ListView) device.find("feedListView");
    }

    /** Scrolls to the end of the feed's first page and waits for the next page to be listed after it. */
    static ListView nextPage(Device device) throws Exception {
        final ListView list = list(device);
        final int shown = list.getAdapter().getCount();
        device.scroll("feedListView", shown - 1);
        until(device, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > shown;
            }
        });
        return list;
    }
}
