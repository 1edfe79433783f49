package me.zensanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.activity.views.tabhost.UglyTabHost;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.Config;
import me.zensanex.core.ApplicationLoader;

/** The manifest's launcher starts with the Application class and opens the sign-in screen, or Home with a stored session (J1). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Intent nextActivity(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertNotNull(next);
        return next;
    }

    @Test
    public void aStoredSessionOpensHomeWithItsTabs() throws Exception {
        new ZensanexHub(new JSONObject("{\"id\":\"hub1\",\"name\":\"Star Hub\",\"main_hub_color\":\"#3366CC\"}")).createOrUpdate();
        ZensanexUserProfile.EProfileParserType.USER_PROFILE.parser(new JSONObject(
                "{\"id\":\"u1\",\"username\":\"fan_one\",\"unread_notifications_count\":3,\"subscribed_hubs\":[{\"id\":\"hub1\"}]}")).setCurrent();
        Config.getInstance().updateHubId("hub1");
        Config.getInstance().updateCookie("sessionid=abc; Path=/; Expires=Wed, 09 Jun 2100 10:18:14 GMT");

        Intent next = nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UglyTabHost tabs = home.findViewById(android.R.id.tabhost);
        assertNotNull(tabs.getTabByTag(HomeActivity.FEED_TAG));
        assertNotNull(tabs.getTabByTag(HomeActivity.NOTIFICATION_TAG));
    }

    @Test
    public void launcherStartsAndOpensSignInWithoutASession() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationLoader);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Intent next = nextActivity(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView terms = login.findViewById(R.id.privacyTextView);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertTrue(terms.getText().toString().contains(login.getString(R.string.welcomeScreenTermsService)));

        // The Terms link opens the bundled Terms.txt.
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        shadowOf(Looper.getMainLooper()).idle();
        TextView agreement = login.findViewById(R.id.settingsTermsView);
        assertTrue(agreement.getText().toString().startsWith("Terms of Service"));
    }
}
