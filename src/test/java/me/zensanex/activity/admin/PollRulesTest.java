/*
 * Walks the answers screen through its checks. Save is disabled once the only answer is cleared
 * and enabled again when it is retyped, and saving adds a poll answers container. A timer with no
 * correct answer is refused with a dialog; once a checkbox is ticked, the title reads Trivia Post.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Rule: the poll and trivia checks of the answers screen. */
@RunWith(RobolectricTestRunner.class)
public class PollRulesTest {

    /** A poll needs two answers; a trivia needs both a countdown and a correct answer. */
    @Test
    public void pollAndTriviaNeedTheirParts() throws Exception {
        Device device = Admin.composer("star_mia");
        device.tap("add_answer_button");
        device.type("Answer 1", "Red");
        // Once typed, the field is addressed by its content Red instead of the Answer 1 label it
        // showed while empty.
        device.type("Red", "");
        assertFalse(device.find("saveButton").isEnabled());
        device.type("Answer 1", "Red");
        assertTrue(device.find("saveButton").isEnabled());
        device.tap("saveButton");
        assertNotNull(device.find("poll_answers_container"));

        device.type("Answer 2", "Blue");
        device.tap("add_timer_button");
        // Closing the timer dialog with OK sets a countdown while no correct answer is marked yet,
        // which is the state the next save refuses.
        device.tap("OK");
        device.tap("saveButton");
        assertEquals("You must add a timer and select the correct answer.", Admin.text(device, "description"));
        // The refusal dialog must be dismissed before the set-answer button can be tapped.
        device.tap("OK");

        device.tap("set_answer_button");
        device.tap("CheckBox:1");
        device.tap("saveButton");
        assertEquals("Trivia Post", Admin.text(device, "titleView"));
    }
}
