package me.zensanex.activity.admin;

import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import me.zensanex.StandIn;
import start.Device;

/** Steps the admin tests share: a new account's first visit to the New Post tab, and camera pictures. */
final class Admin {

    private Admin() {
    }

    /** Signs in (past the first launch's find-friends screen), opens New Post and reads its tutorial. */
    static Device composer(String username) throws IOException {
        Device device = StandIn.signedIn(username, "password1");
        device.tap("New Post");
        while (device.find("okButton") != null) {
            device.tap("okButton");
        }
        return device;
    }

    /** Takes a picture with the camera (the device answers with a file) for the composer. */
    static Device photo(Device device, int width, int height) throws IOException {
        device.tap(device.find("add_more_attachment_button") != null ? "add_more_attachment_button" : "attachButton");
        device.tap("Take Photo");
        File file = File.createTempFile("camera", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return device.answer(file);
    }

    /** Opens an options page from the composer's tab strip: 0 location, 1 pin, 2 audience, 3 push, 4 premium. */
    static void option(Device device, int index) {
        ((ViewGroup) device.find("admin_controls_container")).getChildAt(index).performClick();
        device.settle();
    }

    /** The post stored last on the server. */
    static JSONObject lastPost(Device device) {
        JSONObject last = null;
        for (JSONObject post : device.server.store.posts.values()) {
            last = post;
        }
        return last;
    }

    static String text(Device device, String target) {
        return ((TextView) device.find(target)).getText().toString();
    }
}
