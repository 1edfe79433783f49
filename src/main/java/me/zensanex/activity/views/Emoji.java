package me.zensanex.activity.views;

import me.zensanex.core.ScreenUtils;

/**
 * Emoji helpers for the community editors and lists.
 */
public class Emoji {

    /**
     * Pixels for a size in dp on this screen, rounded up.
     */
    public static int scale(float dp) {
        return (int) Math.ceil(ScreenUtils.getDensity() * dp);
    }

    /**
     * Text ready to show with its emoji. The system font draws emoji itself, so the characters
     * need no replacement and the text comes back as given (null stays null).
     */
    public static CharSequence replaceEmoji(CharSequence text) {
        return text;
    }
}
