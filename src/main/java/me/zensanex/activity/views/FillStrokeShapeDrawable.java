package me.zensanex.activity.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A ShapeDrawable that draws its shape twice: filled with getPaint(), then outlined with
 * getStrokePaint(). The outline is drawn only while its stroke width is above zero.
 */
public class FillStrokeShapeDrawable extends ShapeDrawable {

    private final Paint strokePaint;

    public FillStrokeShapeDrawable(Shape shape) {
        super(shape);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0f);
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        if (strokePaint.getStrokeWidth() > 0f) {
            shape.draw(canvas, strokePaint);
        }
    }
}
