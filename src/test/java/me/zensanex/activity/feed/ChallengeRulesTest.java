package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.activity.web.WebFragment;
import start.Device;

/** J26: a challenge's rules open in the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeRulesTest {

    @Test
    public void theRulesOpenInTheWebView() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 9);
        device.tap("rules");
        assertEquals(WebFragment.class, FeedTest.top(device).getClass());
        String url = shadowOf(webView(device.activity().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://docs.google.com/gview?embedded=true&url=") && url.endsWith("/files/rules/sing-along.pdf"));
    }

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
