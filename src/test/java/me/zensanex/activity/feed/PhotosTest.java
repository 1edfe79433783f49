/*
 * Exercises photo taps in fan_anna's feed. One test scrolls to a gallery post at position 7 and
 * clicks its second photo. It checks that GalleryFragment opens on a three-page pager at page 1
 * and that the pager moves to page 2. The other loads the next page and clicks the first photo of
 * the post at position 18. It checks that the feed stays on top and that p15 is neither bought nor
 * paid for. photo finds a photo by searching the view tree depth first.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.activity.gallery.GalleryFragment;
import start.Device;

/** A gallery post's photos open full screen and swipe, once it is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Test
    public void aTapOnAGalleryPhotoOpensTheSwipeableGallery() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 7);
        // Position 1 is the second photo, so the gallery must open at page 1 and not page 0.
        photo(device.find("mosaicView"), 1).performClick();
        device.settle();
        assertEquals(GalleryFragment.class, FeedTest.top(device).getClass());
        ViewPager pager = (ViewPager) device.find("viewPager");
        // The pager holds all three of the post's photos.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        device.settle();
        assertEquals(2, pager.getCurrentItem());
    }

    /** A locked premium post's photos do not open before it is paid for. */
    @Test
    public void aLockedPostsPhotoDoesNotOpen() throws Exception {
        Device device = Feeds.feed("fan_anna");
        // nextPage loads the feed's second page so that position 18 exists in the list.
        Feeds.nextPage(device);
        device.scroll("feedListView", 18);
        photo(device.find("mosaicView"), 0).performClick();
        device.settle();
        assertEquals(FeedFragment.class, FeedTest.top(device).getClass());
        // No buyers and the balance still at 120 show that the click did not buy the post in
        // passing.
        assertFalse(device.server.store.posts.get("p15").has("buyers"));
        assertEquals(120, device.server.store.userByName("fan_anna").optInt("coins"));
    }

    /** The gallery's photo at a position (each carries its position as its tag). */
    private static View photo(View view, int position) {
        // Boxing the position lets equals compare it with an Integer tag; a null tag or a tag of
        // another type never matches, and the view must also be clickable.
        if (view.isClickable() && Integer.valueOf(position).equals(view.getTag())) {
            return view;
        }
        // The ViewGroup test is part of the loop condition, so a leaf view skips the loop and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = photo(((ViewGroup) view).getChildAt(i), position);
            if (found != null) {
                return found;
            }
        }
        // null means no clickable view in this subtree carries the position; the caller's
        // performClick would then throw.
        return null;
    }
}
