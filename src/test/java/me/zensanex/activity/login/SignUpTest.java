package me.zensanex.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import me.zensanex.StandIn;
import standin.Store;
import start.Device;

/** Sign up with email and a photo through the server's form; then the complete-profile form's "Skip" leads to the first hub choice. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    static Device signUp() throws Exception {
        Device device = StandIn.device().launch(null);
        device.tap("signupEmailButton");
        device.type("Username", "new_fan");
        device.type("Email", "new@mail.example");
        device.type("Password", "secret123");
        device.type("First name", "Nina");
        device.tap("Birthday");
        device.date("1999-05-20");
        // the photo last, from the camera cell of the picker, through the editor
        device.tap("RoundedProgressWebImageView:0").pick("gridView", 0);
        device.answer(new File("src/main/res/drawable-xhdpi/ic_feed_title_challenge.png")).tap("Add");
        return device.tap("Next");
    }

    @Test
    public void theFormCreatesTheAccountAndSkipLeadsToTheHubs() throws Exception {
        Device device = signUp();
        JSONObject account = device.server.store.userByName("new_fan");
        assertEquals("new@mail.example", account.optString("email"));
        assertEquals("secret123", account.optString("password"));
        assertEquals("Nina", account.optString("first_name"));
        assertEquals("1999-05-20", account.optString("birth_date"));
        // the picture (112x32) was uploaded before the account existed, and the account has it
        String url = account.getJSONObject("profile_image").getString("url");
        assertArrayEquals(new int[]{112, 32}, Store.size(device.server.store.file(url.substring(url.lastIndexOf('/') + 1))));
        assertEquals("Complete Your Profile", text(device, "default_title"));

        device.tap("Skip");
        assertNotNull(device.find("Nova Lane"));
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }
}
