package me.zensanex.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.activity.profile.settings.PreferenceManager;
import start.Device;

/** J63: a push while the app is in the background; its tap routes by the extras; the switch drops pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushShowsItsMessageAndItsTapOpensTheProfileUnlessPushesAreOff() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.home();
        device.push(extras("Tom Fields follows you", "u4"));
        assertEquals("notification: Tom Fields follows you", device.events().get(0));
        device.openNotification();
        assertTrue(shows(((FragmentActivity) device.activity()).getSupportFragmentManager(), ProfileFragment.class));

        PreferenceManager.savePreference("notification_enable", false);
        device.home().push(extras("Leo Stone follows you", "u3"));
        assertTrue(device.events().isEmpty());
    }

    private static Bundle extras(String message, String userId) {
        Bundle extras = new Bundle();
        extras.putString("message", message);
        extras.putString("user_id", userId);
        return extras;
    }

    private static boolean shows(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && (type.isInstance(fragment) || shows(fragment.getChildFragmentManager(), type))) {
                return true;
            }
        }
        return false;
    }
}
