/*
 * Scrolls fan_anna's feed to the music post at position 10 and waits until Robolectric's WebView
 * shadow records a loaded URL. It then checks that the URL names soundcloud and the blue-hour
 * track.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import start.Device;

/** A music post plays its track in the embedded player. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void aMusicPostLoadsItsTrackInThePlayer() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 10);
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                // shadowOf exposes Robolectric's record of the WebView; a null last URL means
                // nothing has been loaded yet.
                return shadowOf((WebView) device.find("feedPostWebView")).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf((WebView) device.find("feedPostWebView")).getLastLoadedUrl();
        // The URL doubles as the failure message, so a failing run prints what was actually
        // loaded.
        assertTrue(url, url.contains("soundcloud") && url.contains("blue-hour"));
    }
}
