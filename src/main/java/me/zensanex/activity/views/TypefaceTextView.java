package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import me.zensanex.core.Fonts;

/**
 * A TextView in the app's font: Helvetica Neue, or its bold cut when the text style asks for
 * bold. Callers may still set another of the Fonts faces afterwards.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
        applyFont();
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface current = getTypeface();
        Typeface font = current != null && current.isBold() ? Fonts.helveticaNeueBold : Fonts.helveticaNeue;
        // A font that could not be loaded leaves the system face in place.
        if (font != null) {
            setTypeface(font);
        }
    }
}
