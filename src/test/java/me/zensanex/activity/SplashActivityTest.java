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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zensanex.R;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.core.ApplicationLoader;

/** The manifest's launcher starts with the Application class and, with no stored session, opens the sign-in screen (J1). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherStartsAndOpensSignInWithoutASession() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationLoader);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertNotNull(next);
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
