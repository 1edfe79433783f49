/*
 * Drives the settings, password and QR screens of a signed-in account and checks each outcome in
 * two places: the dialog text shown under the id description, and the account as held in the
 * server's store. settings opens the settings screen from a fresh profile tab, so each test starts
 * from the stored account, and StandIn.close runs after every test. The form-check tests walk the
 * checks one at a time, fixing each field before the next save.
 */
package me.zensanex.activity.profile;

import static me.zensanex.activity.profile.ProfileTest.profileTab;
import static me.zensanex.activity.profile.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import eu.livotov.zxscan.ScannerView;
import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import start.Device;
import standin.Store;

/** Settings, avatar and wallpaper, password, QR codes; the settings and password checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void close() {
        StandIn.close();
    }

    /**
     * Builds on ProfileTest.profileTab, so it signs in the fixed account and returns the device on
     * the settings screen.
     */
    static Device settings() throws Exception {
        return profileTab(StandIn.device(), "fan_anna").tap("profile_settings_button");
    }

    /** A taken username is refused by the server; a free one, the bio and the push switch are saved. */
    @Test
    public void settingsAreSavedOnceTheUsernameIsFree() throws Exception {
        Device device = settings();
        JSONObject anna = device.server.store.userByName("fan_anna");
        // The account starts with one device token; turning push off must remove it on save.
        assertEquals(1, anna.optJSONArray("device_tokens").length());
        device.type("settingsMyInfoUserName", "tom_fields").type("settingsShortBioEdit", "Hi @quiet_kim");
        // The first save pairs a taken username with the other changes; only the username is
        // checked to stay unchanged after the refusal.
        device.tap("settingsNotificationsSwitch").tap("settingsActionBarSave");
        assertEquals("The username tom_fields is already taken.", text(device, "description"));
        assertEquals("fan_anna", anna.optString("username"));
        // OK closes the error dialog; the other edits are still in the form, so the second save
        // carries them together with the free username.
        device.tap("OK").type("settingsMyInfoUserName", "anna_rivers").tap("settingsActionBarSave");
        assertEquals("@anna_rivers", text(device, "username"));
        assertEquals("Hi @quiet_kim", anna.optString("bio"));
        assertEquals("anna_rivers", anna.optString("username"));
        assertFalse(anna.optBoolean("push_notifications_enabled"));
        assertEquals(0, anna.optJSONArray("device_tokens").length());
    }

    /** Leaving with changes asks whether to save them. */
    @Test
    public void leavingWithChangesOffersToSave() throws Exception {
        Device device = settings();
        // backButton with an unsaved location change brings up the save question instead of
        // leaving.
        device.type("settingsMyInfoLocationEdit", "Bergen").tap("backButton");
        device.tap("Save");
        assertEquals("Bergen", device.server.store.userByName("fan_anna").optString("location"));
    }

    /** A photo taken with the camera goes through the editor to the avatar; the wallpaper is deleted on save. */
    @Test
    public void avatarFromTheCameraAndTheWallpaperDeleted() throws Exception {
        Device device = settings();
        JSONObject anna = device.server.store.userByName("fan_anna");
        String before = anna.getJSONObject("profile_image").getString("url");
        device.tap("settingsProfilePhotoBut").tap("Take Photo");
        File picture = File.createTempFile("photo", ".png");
        // The camera's answer is a temp file filled with an image from the store, which
        // device.answer hands to the app.
        java.nio.file.Files.write(picture.toPath(), device.server.store.file("color/C85028.png"));
        device.answer(picture);
        String after = anna.getJSONObject("profile_image").getString("url");
        assertNotEquals(before, after);
        // The new URL's last path segment names the stored file, whose first dimension must be
        // 160.
        assertEquals(160, Store.size(device.server.store.file(after.substring(after.lastIndexOf('/') + 1)))[0]);

        device.tap("settingsWallpaperBut").tap("Delete").tap("settingsActionBarSave");
        assertFalse(anna.has("background_image"));
        // The avatar must survive the wallpaper deletion, which is why profile_image is checked
        // too.
        assertTrue(anna.has("profile_image"));
    }

    /** The server checks the current password; the new one then logs in. */
    @Test
    public void passwordChangedThenItLogsIn() throws Exception {
        Device device = settings().tap("settingsAccountChangePasswordLayout");
        device.type("currentPassword", "wrongpass1").type("newPassword", "newpass123").type("confirmPassword", "newpass123");
        device.tap("saveButton");
        assertEquals("The current password is not correct.", text(device, "description"));
        // The form keeps the new and confirmation fields after the error, so only the current
        // password is retyped.
        device.tap("OK").type("currentPassword", "password1").tap("saveButton");
        assertEquals("Your password has been changed.", text(device, "description"));
        assertEquals("newpass123", device.server.store.userByName("fan_anna").optString("password"));
        // After logging out, loginButton opens the login form, where the new password must reach
        // HomeActivity.
        device.tap("OK").tap("settingsLogOutButton").tap("loginButton");
        device.type("logInUserName", "fan_anna").type("logInPassword", "newpass123").tap("loginButton");
        assertEquals(HomeActivity.class, device.activity().getClass());
    }

    /** An unknown code gets the QR error and scanning goes on; a known one succeeds. */
    @Test
    public void qrCodesUnknownThenKnown() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna").tap("profile_qr_button");
        device.scan("NOT-A-CODE");
        assertEquals("This QR code could not be read. Please try again.", text(device, "description"));
        // The error dialog appears on the open scanner, so after OK a second code is scanned on
        // the same screen.
        device.tap("OK").scan("ZX-EARS-2026");
        assertEquals("The QR code was scanned successfully.", text(device, "description"));
    }

    /** A scan's reply that comes after the scanner was closed is dropped. */
    @Test
    public void qrReplyAfterTheScannerClosed() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna").tap("profile_qr_button");
        ((ScannerView) device.find("scannerView")).deliverScan("ZX-EARS-2026");
        device.find("cancelTextView").performClick();
        // After settle the profile's QR button is shown again, so the late reply opened nothing
        // over it.
        assertNotNull(device.settle().find("profile_qr_button"));
    }

    /** A failed scan's reply that comes while the app is in the background leaves the camera off. */
    @Test
    public void qrFailureInTheBackgroundLeavesTheCameraOff() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna").tap("profile_qr_button");
        ScannerView scanner = (ScannerView) device.find("scannerView");
        scanner.deliverScan("NOT-A-CODE");
        // device.home puts the app in the background while the failed reply is still pending.
        device.home();
        // isStreaming false means the failure did not turn the camera back on.
        assertFalse(scanner.getCamera().isStreaming());
    }

    /** The settings form's checks, in their order; nothing is sent while one fails. */
    @Test
    public void settingsFormChecks() throws Exception {
        Device device = settings();
        // Each save fails on the first check in order; that field is then fixed and the next one
        // broken before saving again.
        device.type("settingsMyInfoNameEdit", "").tap("settingsActionBarSave");
        assertEquals("Please fill in the field: First Name", text(device, "description"));
        device.tap("OK").type("settingsMyInfoNameEdit", "Anna Berg").type("settingsMyInfoEmailEdit", "").tap("settingsActionBarSave");
        assertEquals("Please fill in the field: Email", text(device, "description"));
        device.tap("OK").type("settingsMyInfoEmailEdit", "anna@").tap("settingsActionBarSave");
        assertEquals("Please enter a valid email address.", text(device, "description"));
        device.tap("OK").type("settingsMyInfoEmailEdit", "anna@mail.example").type("settingsMyInfoUserName", " anna ").tap("settingsActionBarSave");
        // The padded username is refused as too short; the message is matched by its start only.
        assertTrue(text(device, "description").startsWith("The username is too short"));
        // A space inside the username fails the allowed-characters check.
        device.tap("OK").type("settingsMyInfoUserName", "anna rivers").tap("settingsActionBarSave");
        assertEquals("The username may contain only letters, numbers and _ . ' -", text(device, "description"));
        // After five refusals the stored username is unchanged, so no save reached the server.
        assertEquals("fan_anna", device.server.store.userByName("fan_anna").optString("username"));
    }

    /** The change-password checks, in their order: current, new, confirmation, length, match. */
    @Test
    public void changePasswordChecks() throws Exception {
        Device device = settings().tap("settingsAccountChangePasswordLayout");
        // An empty form stops at the current password first.
        device.tap("saveButton");
        assertEquals("Please fill in the field: Current Password", text(device, "description"));
        device.tap("OK").type("currentPassword", "password1").tap("saveButton");
        assertEquals("Please fill in the field: New Password", text(device, "description"));
        device.tap("OK").type("newPassword", "short").tap("saveButton");
        assertEquals("Please fill in the field: Confirm Password", text(device, "description"));
        // short is 5 characters, under the minimum of 8 named in the message, and both fields
        // match, so only the length check fails.
        device.tap("OK").type("confirmPassword", "short").tap("saveButton");
        assertEquals("The new password must be at least 8 characters long.", text(device, "description"));
        // Both values are 11 characters but differ in the last one, so only the match check fails.
        device.tap("OK").type("newPassword", "longenough1").type("confirmPassword", "longenough2").tap("saveButton");
        assertEquals("The new password and its confirmation do not match.", text(device, "description"));
        assertEquals("password1", device.server.store.userByName("fan_anna").optString("password"));
        // currentPassword still being found shows the screen stays open after the refusals.
        assertNotNull(device.find("currentPassword"));
    }
}
