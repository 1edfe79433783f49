/*
 * Draws the verified_user drawable centred at its intrinsic size, and sizes the view to exactly
 * that intrinsic size whatever the parent offers. setTintColor applies a color filter to the
 * drawable and forces a redraw. The width and height used for centring are read from the view in
 * onDraw just before drawing.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import me.zensanex.R;
import me.zensanex.core.Colors;

public class StarView extends View {

    private Drawable starDrawable;
    /**
     * Copied from the view in each onDraw so drawDrawable can centre against the current size.
     */
    private int width;
    private int height;

    public StarView(Context context) {
        super(context);
        commonInit(context);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {
        configData();
    }

    private void configData() {
        starDrawable = getResources().getDrawable(R.drawable.verified_user);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = getWidth();
        height = getHeight();

        drawDrawable(canvas, starDrawable);
    }

    // Draws the drawable centered in the view at its intrinsic size.
    private void drawDrawable(Canvas canvas, Drawable drawable) {
        if (drawable != null && canvas != null) {
            final int drawableWidth = drawable.getIntrinsicWidth();
            final int drawableHeight = drawable.getIntrinsicHeight();
            // Integer division rounds odd sizes down. For example, a view of 100x80 with a 48x48
            // drawable gives left 26 and top 16, so the bounds are (26,16,74,64).
            final int left = (width / 2) - (drawableWidth / 2);
            final int top = (height / 2) - (drawableHeight / 2);
            final Rect bounds = new Rect(left, top, drawableWidth + left, drawableHeight + top);

            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super computed, so the measure specs do not change this view's size.
        setMeasuredDimension(starDrawable.getIntrinsicWidth(), starDrawable.getIntrinsicHeight());
    }

    public void setTintColor(int color) {
        starDrawable.setColorFilter(Colors.getColorFilter(color));
        // invalidate is needed because changing the filter does not redraw the view by itself.
        invalidate();
    }

}
