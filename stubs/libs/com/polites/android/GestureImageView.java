// Stand-in for GestureImageView's com.polites.android.GestureImageView: an ImageView that fits its
// picture inside the view (the starting scale), zooms by pinch or double tap (up to 4x the
// starting scale, never below it), lets a zoomed picture be dragged within its edges, and reports
// touches, scale and position to its GestureImageViewListener.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix matrix = new Matrix();
    private GestureImageViewListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private float startingScale = 1f;
    private float scale = 1f;
    /** Position of the picture's centre in view coordinates. */
    private float x;
    private float y;
    private float lastX;
    private float lastY;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The view's own scale attributes in attrs are not read here; the library takes its start,
     * minimum and maximum scale from them.
     */
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > startingScale) {
                    zoomTo(startingScale, e.getX(), e.getY());
                } else {
                    zoomTo(startingScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        this.listener = listener;
    }

    /** The scale at which the whole picture fits inside the view. */
    public float getStartingScale() {
        return startingScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        startingScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        scale = startingScale;
        x = getWidth() / 2f;
        y = getHeight() / 2f;
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onTouch(lastX, lastY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    moveTo(x + event.getX() - lastX, y + event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Drag on from the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            default:
                break;
        }
        return true;
    }

    /** Scales about the focus point, keeping the point under it in place. */
    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(startingScale, Math.min(newScale, startingScale * MAX_ZOOM));
        float ratio = newScale / scale;
        scale = newScale;
        moveTo(focusX + (x - focusX) * ratio, focusY + (y - focusY) * ratio);
        if (listener != null) {
            listener.onScale(scale);
        }
    }

    /** Moves the picture's centre, keeping a picture larger than the view over the whole view. */
    private void moveTo(float newX, float newY) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        x = clamp(newX, d.getIntrinsicWidth() * scale, getWidth());
        y = clamp(newY, d.getIntrinsicHeight() * scale, getHeight());
        apply();
        if (listener != null) {
            listener.onPosition(x, y);
        }
    }

    private static float clamp(float centre, float size, float viewSize) {
        if (size <= viewSize) {
            return viewSize / 2f;
        }
        return Math.max(viewSize - size / 2f, Math.min(centre, size / 2f));
    }

    private void apply() {
        Drawable d = getDrawable();
        matrix.reset();
        matrix.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        setImageMatrix(matrix);
    }
}
