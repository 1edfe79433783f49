/*
 * Holds four shared typefaces, each loaded once by Utils.getTypeface from its fonts path when this
 * class is first initialized.
 */
package me.zensanex.core;

import android.graphics.Typeface;

public class Fonts {
    public static Typeface helveticaNeueLight = Utils.getTypeface("fonts/helveticaneuelight.otf");
    public static Typeface helveticaNeueBold = Utils.getTypeface("fonts/helveticaneuebold.otf");
    public static Typeface helveticaNeueMedium = Utils.getTypeface("fonts/helveticaneuemedium.otf");
    public static Typeface helveticaNeue = Utils.getTypeface("fonts/helveticaneue.otf");
}
