/*
 * Draws page dots along one axis, sized by the page count, radius and stroke width. onMeasure asks
 * for the dots' line length along the chosen orientation plus one dot's diameter across it, both
 * with padding added. onDraw places the first centre after the leading padding, half the stroke
 * and one radius, optionally shifted to centre the line, then steps three radii per dot. Setters
 * that change the size call requestLayout as well as invalidate; setters that change only colour,
 * the current page or centring just redraw.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import me.zensanex.core.ScreenUtils;

/**
 * A row (or column) of dots, one a page: every dot is outlined with the stroke paint and the
 * current page's dot is filled. Its owner tells it the page count and the current page; with a
 * count of 0 it draws nothing.
 */
public class CirclePageIndicator extends View {

    /**
     * Outline paint for every dot; its width also counts in measuring and in the dots' inset from
     * the padding.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint used only for the current page's dot.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int count;
    private int currentPage;
    private float radius;
    private int orientation = LinearLayout.HORIZONTAL;
    private boolean centered = true;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Defaults: a 3 dp radius and a 1 dp light grey outline, with a white fill.
        radius = ScreenUtils.getDP(getContext(), 3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.LTGRAY);
        strokePaint.setStrokeWidth(ScreenUtils.getDP(getContext(), 1));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * The current page is kept while it is still one of the pages, otherwise it moves to the last.
     */
    public void setCount(int count) {
        // A negative count is treated as 0. With 5 pages and a current page of 7, the current page
        // becomes 4; with a count of 0 it becomes 0.
        this.count = Math.max(0, count);
        if (currentPage >= this.count) {
            currentPage = Math.max(0, this.count - 1);
        }
        // The measured length depends on the count, so a new layout is needed, not only a redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Only a redraw: which dot is filled does not change any dot's position or the view's
        // size.
        currentPage = item;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    /**
     * Whether the dots sit in the middle of the view along their line, or start at its padding.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        // Centring only shifts the dots within the size already measured, so no new layout is
        // asked for.
        invalidate();
    }

    /**
     * LinearLayout.HORIZONTAL or LinearLayout.VERTICAL.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Swaps which measured side gets the line length and which gets the dot diameter.
        requestLayout();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    /**
     * Dots are one radius apart: centres lie three radii from each other.
     */
    private float lineLength() {
        // The stroke width is added once, as half of it sticks out at each end. Example: 3 dots,
        // radius 3, stroke 1 gives 18 + 6 + 1 = 25 pixels.
        return count * 2 * radius + (count - 1) * radius + strokePaint.getStrokeWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pages the formula would give a negative length, so 0 is used instead.
        int along = count > 0 ? (int) Math.ceil(lineLength()) : 0;
        int across = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth());
        int wantedWidth;
        int wantedHeight;
        if (orientation == LinearLayout.HORIZONTAL) {
            wantedWidth = getPaddingLeft() + getPaddingRight() + along;
            wantedHeight = getPaddingTop() + getPaddingBottom() + across;
        } else {
            wantedWidth = getPaddingLeft() + getPaddingRight() + across;
            wantedHeight = getPaddingTop() + getPaddingBottom() + along;
        }
        // resolveSize keeps the parent's exact size when it sets one, and caps the wanted size by
        // an at-most limit.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }

        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        int size = horizontal ? getWidth() : getHeight();
        int paddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        int paddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        int crossPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();

        float halfStroke = strokePaint.getStrokeWidth() / 2;
        // Half the stroke is added so the outline of the first dot is not cut off at the padding.
        float start = paddingBefore + halfStroke + radius;
        if (centered) {
            // Example: 100 pixels along, no padding, line length 25: the start moves by 37.5, so
            // the first centre is at 0.5 + 3 + 37.5 = 41.
            start += ((size - paddingBefore - paddingAfter) - lineLength()) / 2;
        }
        // Across the line the dots are not centred; they sit against the leading cross padding.
        float cross = crossPaddingBefore + halfStroke + radius;
        float step = 3 * radius;

        for (int i = 0; i < count; i++) {
            float along = start + i * step;
            float x = horizontal ? along : cross;
            float y = horizontal ? cross : along;
            // The fill is drawn first so the outline, drawn next, stays on top of it.
            if (i == currentPage) {
                canvas.drawCircle(x, y, radius, fillPaint);
            }
            // A stroke width of 0 would still draw a one-pixel hairline, so the outline is skipped
            // then.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }
    }
}
