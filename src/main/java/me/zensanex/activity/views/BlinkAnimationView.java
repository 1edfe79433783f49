/*
 * Draws a circle filled by a narrow horizontal gradient band (transparent, color, transparent) and
 * sweeps that band across the view to make a moving highlight. start sets the animator's range
 * from minus blinkWidth to the measured width, so the band starts fully off the left edge and ends
 * past the right. Each animator update stores the new left edge in x and invalidates, and onDraw
 * rebuilds the shader at that position. setCenterColor, setBlinkWidth and setBlinkDuration tune
 * the band, and stop cancels the sweep.
 */
package me.zensanex.activity.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BlinkAnimationView extends View {
    private Paint paint;
    private Shader gradient;
    /**
     * Color stops for the band: the center color between two fully transparent copies, rewritten
     * in place by setCenterColor.
     */
    private int[] colors = new int[]{Color.argb(0, 255, 255, 255),  Color.WHITE, Color.argb(0, 255, 255, 255)};
    /**
     * Left edge of the band in pixels, written by the animator on every frame.
     */
    private int x;
    private ValueAnimator valueAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            x = (Integer) animation.getAnimatedValue();
            invalidate();
        }
    };
    private int blinkWidth;


    public BlinkAnimationView(Context context) {
        super(context);
        init();
    }

    public BlinkAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlinkAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // onDraw replaces this shader before each draw, so these stops never appear on screen.
        gradient = new LinearGradient(0, 0, 0, 0, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShader(gradient);

        x = 0;
        blinkWidth = 20;

        // The range stays 0 to 0 until start sets real bounds from the measured width.
        valueAnimator = ObjectAnimator.ofInt(0, 0);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(animatorUpdateListener);

        measure(0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int h = getMeasuredHeight(), w = getMeasuredWidth();


        // With CLAMP, pixels left of x or right of x plus blinkWidth take the transparent end
        // stops, so only the band shows. Example: blinkWidth 20 and x 40 paint the band from 40 to
        // 60.
        gradient = new LinearGradient(x, getMeasuredHeight() / 2, x + blinkWidth, getMeasuredHeight() / 2, colors, null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // The circle is centered, with a radius of half the smaller side.
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
    }

    public void start() {
        // A sweep that is already running is not restarted, so repeated calls do nothing until it
        // ends or stop cancels it.
        if (valueAnimator != null && !valueAnimator.isRunning()) {
            // Example: measured width 200 and blinkWidth 20 sweep x from -20 to 200.
            valueAnimator.setIntValues(-blinkWidth, getMeasuredWidth());
            valueAnimator.start();
        }
    }

    public void setCenterColor(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        // The same RGB at alpha 0, so the band fades out in its own hue instead of toward
        // transparent white.
        int transparentColor = Color.argb(0, r, g, b);
        colors[0] = transparentColor;
        colors[1] = color;
        colors[2] = transparentColor;
    }

    public void setBlinkWidth(int width) {
        this.blinkWidth = width;
        // This also moves the band just off the left edge until the next animator update.
        this.x = -blinkWidth;
    }

    public void setBlinkDuration(int duration) {
        valueAnimator.setDuration(duration);
    }

    public void stop() {
        valueAnimator.cancel();
    }
}
