/*
 * Gets the signed-in account's friend request accepted, taps the resulting notification and checks
 * both effects: the server's copy is marked read, and a ProfileFragment sits somewhere in the
 * shown fragment tree.
 */
package me.zensanex.activity.notifications;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.profile.ProfileFragment;
import start.Device;

/** Tapping a notification marks it read on the server and opens its profile. */
@RunWith(RobolectricTestRunner.class)
public class OpenNotificationTest {

    @Test
    public void aConfirmedRequestOpensTheFriendsProfile() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        // Inviting u4 first makes u4's addFriend produce the accepted-request notification that is
        // tapped next.
        StandIn.as("fan_anna", "POST", "front/inviteFriend", "{\"users\":[{\"id\":\"u4\"}],\"hub_id\":\"hub1\"}");
        StandIn.as("tom_fields", "POST", "front/addFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        device.tap("Notifications");
        device.tap("Tom Fields accepted your friend request.");
        assertTrue(device.server.store.notifications.get("u1").get(0).getBoolean("is_read"));
        assertTrue(shows(((FragmentActivity) device.activity()).getSupportFragmentManager()));
    }

    private static boolean shows(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Searches depth first through each child fragment manager, since the profile may sit
            // inside a nested fragment; null entries in the list are skipped.
            if (fragment != null && (fragment instanceof ProfileFragment || shows(fragment.getChildFragmentManager()))) {
                return true;
            }
        }
        return false;
    }
}
