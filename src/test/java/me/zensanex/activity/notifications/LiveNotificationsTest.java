package me.zensanex.activity.notifications;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.StandIn;
import me.zensanex.api.notifications.ZensanexNotification;
import start.Device;

/**
 * Live notifications with the notifications open: two close live frames, a friend request and a comment, give one item each on its
 * page. (A class of its own: an earlier test's Home in the same JVM would still receive the frames.)
 */
@RunWith(RobolectricTestRunner.class)
public class LiveNotificationsTest {

    @Test
    public void twoCloseFramesGiveOneItemEachOnItsPage() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1").tap("Notifications");
        StandIn.as("super_sam", "POST", "front/inviteFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        StandIn.as("tom_fields", "POST", "front/community/comment",
                "{\"post_id\":\"c101\",\"hub_id\":\"hub1\",\"comment\":\"See you there\",\"is_verified\":true}");
        device.settle();
        assertEquals("[community_post_reply]", types(device, NotificationsFragment.NOTIFICATIONS));
        device.tap("Friends");
        assertEquals("[friendship_request]", types(device, NotificationsFragment.FRIENDS_REQUESTS));
    }

    private static String types(Device device, int page) {
        ViewPager pager = (ViewPager) device.find("viewPager");
        ListView list = ((NotificationsAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.notificationsListView);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((ZensanexNotification) list.getAdapter().getItem(i)).getType());
        }
        return types.toString();
    }
}
