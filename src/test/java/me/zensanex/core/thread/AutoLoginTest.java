package me.zensanex.core.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.database.Config;
import me.zensanex.core.utils.IThreadCallback;

/** Auto-login on start (J1): a stored hub and a session cookie that has not expired; no network call. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private static ZensanexResponseType autoLogin(String cookie) throws InterruptedException {
        Config.getInstance().updateHubId("hub1");
        Config.getInstance().updateCookie(cookie);
        final ZensanexResponseType[] result = {null};
        ZensanexThreadAuthorization.checkForAutoLogin(RuntimeEnvironment.getApplication(), null, new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType type) {
                result[0] = type;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result[0];
    }

    @Test
    public void aLiveCookieSignsInAndAnExpiredOneDoesNot() throws Exception {
        assertEquals(ZensanexResponseType.SUCCESS, autoLogin("sessionid=abc; Path=/; Expires=Wed, 09 Jun 2100 10:18:14 GMT"));
        assertEquals(ZensanexResponseType.FAIL, autoLogin("sessionid=abc; Path=/; Expires=Thu, 01 Jan 2015 00:00:00 GMT"));
    }
}
