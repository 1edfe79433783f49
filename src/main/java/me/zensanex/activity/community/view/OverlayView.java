package me.zensanex.activity.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import me.zensanex.R;

/**
 * Dimming layer behind a tutorial dialog. With a cut-through bitmap it paints the overlay colour
 * itself and leaves see-through holes where the bitmap is opaque; the bitmap is stretched to the
 * view's size. Setting a background drops the cut-through, so a plain colour background dims the
 * whole view again.
 */
public class OverlayView extends View {

    private Bitmap cutThrough;
    private Paint cutPaint;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setCutThroughRectangle(Bitmap bitmap) {
        cutThrough = bitmap;
        invalidate();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        cutThrough = null;
        super.setBackgroundDrawable(background);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cutThrough != null) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(getResources().getColor(R.color.community_overlay_backgr));
            canvas.drawBitmap(cutThrough, null, new Rect(0, 0, getWidth(), getHeight()), cutPaint);
            canvas.restoreToCount(layer);
        }
    }
}
