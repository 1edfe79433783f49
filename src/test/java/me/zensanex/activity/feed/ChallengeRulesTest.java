/*
 * Checks two routes into WebFragment on the feed tab: the rules of a challenge post and a link
 * inside a post's text. After each tap the test asserts the top fragment, finds the WebView by
 * walking the window's views and reads the last URL it loaded from its Robolectric shadow.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.zensanex.activity.web.WebFragment;
import start.Device;

/** A challenge's rules and a web link in a post open in the in-app web view (a finger on the link: native graphics lay the text out as the start does). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeRulesTest {

    @Test
    public void theRulesOpenInTheWebView() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 3);
        device.tap("rules");
        assertEquals(WebFragment.class, FeedTest.top(device).getClass());
        String url = shadowOf(webView(device.activity().getWindow().getDecorView())).getLastLoadedUrl();
        // Only the document-viewer prefix and the PDF's path are fixed; the host between them is
        // not checked.
        assertTrue(url, url.startsWith("http://docs.google.com/gview?embedded=true&url=") && url.endsWith("/files/rules/sing-along.pdf"));
    }

    @Test
    public void aWebLinkInAPostOpensInTheWebView() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        // Confirms p16 sits at position 19 once the next page is listed, before its link is
        // tapped.
        assertEquals("p16", FeedTest.post(Feeds.nextPage(device), 19));
        device.scroll("feedListView", 19);
        device.tap("https://www.example.org/tour");
        assertEquals(WebFragment.class, FeedTest.top(device).getClass());
        assertEquals("https://www.example.org/tour", shadowOf(webView(device.activity().getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView webView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
