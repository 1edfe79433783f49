package me.zensanex.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a paragraph by a margin, leaving room for a picture beside them;
 * later lines use the full width.
 */
public class LeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
    private final int lines;
    private final int margin;

    /**
     * @param lines  how many lines at the start are indented
     * @param margin the indent in pixels
     */
    public LeadingMarginSpan2(int lines, int margin) {
        this.lines = lines;
        this.margin = margin;
    }

    /**
     * Layout asks with first == true for the lines counted by getLeadingMarginLineCount.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lines;
    }
}
