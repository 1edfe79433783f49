package me.zensanex.activity.feed.view.style;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in the given typeface and colour. The family name is kept for the span's own
 * bookkeeping; the typeface object is what is drawn.
 */
public class TypeFaceSpan extends TypefaceSpan {

    private final Typeface typeface;
    private final int color;

    public TypeFaceSpan(String family, Typeface typeface, int color) {
        super(family);
        this.typeface = typeface;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setColor(color);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
