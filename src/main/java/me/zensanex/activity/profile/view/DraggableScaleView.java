/*
 * Lets the user pan and pinch-zoom a photo behind a fixed crop window, then cuts out the square
 * under that window. The window is a circle or square centred on the display and sized from screen
 * width in init. The photo sits at photoPosition in unscaled coordinates and is drawn through a
 * canvas scaled by scaleFactor, so its screen position is photoPosition times scaleFactor. Touches
 * go first to the ScaleGestureDetector and reach dragListener only when no pinch is running.
 * checkDragLimits measures gaps between photo and window edges, and checkImageBounds snaps those
 * edges back. setBackgroundImage must run before a pinch or getCroppedBitmap, since both read
 * photo.
 */
package me.zensanex.activity.profile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import me.zensanex.R;

public class DraggableScaleView extends View {
    private Bitmap photo;
    private Bitmap foregroundImage;
    ScaleGestureDetector scaleDetector;
    /**
     * Zoom applied to the whole photo layer. A pinch keeps it between the listener's minCoef and
     * 5, and resizeImage resets it to 1.
     */
    float scaleFactor = 1.f;
    /**
     * Each is 1 while the matching photo edge covers the window, otherwise 1 divided by the gap in
     * photo pixels. A 4-pixel gap gives 0.25, so drags that widen it move at a quarter of the
     * speed.
     */
    private float dragSpeedCoefficientXLeft = 1, dragSpeedCoefficientXRight = 1, dragSpeedCoefficientYDown = 1, dragSpeedCoefficientYUp = 1;
    /**
     * Crop window edges in screen pixels; dividing by scaleFactor puts them in photo coordinates.
     */
    private int topLimit;
    private int downLimit;
    private int leftLimit;
    private int rightLimit;
    Point center = new Point();
    /**
     * Top-left of the photo in the pre-scale space of onDraw; it is negative when the photo
     * extends past the window's left or top.
     */
    Point photoPosition = new Point(0,0);
    private int radius;
    private float startX= 0;
    private float startY= 0;
    /**
     * Set when a pinch begins and cleared on ACTION_UP, so moves are ignored from the start of a
     * pinch until the finger lifts.
     */
    private boolean dragStarted;


    public DraggableScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DraggableScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggableScaleView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // The radius is three eighths of the screen width. On a 1080-pixel-wide display that gives
        // radius 405, centre x 540, leftLimit 135 and rightLimit 945.
        radius = (int) ((0.75 * getScreenSize().x) / 2);
        center.x = getScreenSize().x / 2;
        center.y = getScreenSize().y / 2;
        topLimit = center.y - radius;
        downLimit = center.y + radius;
        leftLimit = center.x - radius;
        rightLimit = center.x + radius;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    /**
     * resizeImage resets scaleFactor to 1, and centerImage then uses the resized dimensions, which
     * puts the photo centre on the window centre.
     */
    public void setBackgroundImage(Bitmap background) {
        photo = background;
        resizeImage();
        centerImage();
        invalidate();
    }

    public void setForegroundImageByType(ForegroundType type) {
        if (type == ForegroundType.CIRCLE) {
            foregroundImage = getCircleForegroundImage();
        } else if (type == ForegroundType.RECTANGLE) {
            foregroundImage = getRectangleForegroundImage();
        }
        invalidate();
    }

    /**
     * Works in photo pixels: the window side shrinks by scaleFactor and its corner is offset by
     * photoPosition. With radius 405, centre x 540, scaleFactor 1.5 and photoPosition.x -100,
     * imageWH is 540 and startX is 90 + 100 = 190. The starts are then clamped so the square stays
     * inside the photo.
     */
    public Bitmap getCroppedBitmap() {
        final int imageWH = (int) (2 * radius / scaleFactor);
        int startX = (int) ((center.x - radius) / scaleFactor - photoPosition.x);
        int startY = (int) ((center.y - radius) / scaleFactor - photoPosition.y);
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        if (startX + imageWH > photo.getWidth()) {
            startX = photo.getWidth() - imageWH;
        }
        if (startY + imageWH > photo.getHeight()) {
            startY = photo.getHeight() - imageWH;
        }
        return Bitmap.createBitmap(photo, startX, startY, imageWH, imageWH);
    }

    public enum ForegroundType {
        CIRCLE, RECTANGLE
    }


    /**
     * A coefficient other than 1 marks a gap, so the matching photo edge is placed exactly on the
     * window edge.
     */
    public void checkImageBounds() {
        if (dragSpeedCoefficientXLeft != 1) {
            photoPosition.x = (int) ((center.x - radius) / scaleFactor);
        }
        if (dragSpeedCoefficientXRight != 1) {
            photoPosition.x = (int) ((center.x + radius) / scaleFactor - photo.getWidth());
        }
        if (dragSpeedCoefficientYDown != 1) {
            photoPosition.y = (int) ((center.y + radius) / scaleFactor - photo.getHeight());
        }
        if (dragSpeedCoefficientYUp != 1) {
            photoPosition.y = (int) ((center.y - radius) / scaleFactor);
        }
    }


    /**
     * Coefficients are reset first, so only gaps present now affect the next move. Each test
     * compares a window edge divided by scaleFactor with the matching photo edge.
     */
    public void checkDragLimits() {
        if(photo != null) {
            dragSpeedCoefficientXLeft = 1;
            dragSpeedCoefficientXRight = 1;
            dragSpeedCoefficientYDown = 1;
            dragSpeedCoefficientYUp = 1;
            if (leftLimit / scaleFactor < photoPosition.x) {
                dragSpeedCoefficientXLeft = 1 / (photoPosition.x - leftLimit / scaleFactor);
            }
            if (rightLimit / scaleFactor > photoPosition.x + photo.getWidth()) {
                dragSpeedCoefficientXRight = 1 / (rightLimit / scaleFactor - (photoPosition.x + photo.getWidth()));
            }
            if (topLimit / scaleFactor < photoPosition.y) {
                dragSpeedCoefficientYUp = 1 / (photoPosition.y - topLimit / scaleFactor);
            }
            if (downLimit / scaleFactor > photoPosition.y + photo.getHeight()) {
                dragSpeedCoefficientYDown = 1 / (downLimit / scaleFactor - (photoPosition.y + photo.getHeight()));
            }
        }
    }

    /**
     * Keeps the short side at least 2*radius and, where that allows, both sides at most 2000, preserving aspect ratio;
     * w or h holds long/short. 4000x3000 becomes 2000x1500. With radius 405, 400x300 becomes
     * 1080x810. scaleFactor is reset for the new photo.
     */
    public void resizeImage() {
        final float maxSize = 2000;
        float w = 1, h = 1;
        scaleFactor = 1.f;
        final int minSize = 2 * radius;
        if(photo.getWidth()>photo.getHeight()) {
            w = ((float)photo.getWidth()) / (float)photo.getHeight();
        } else {
            h = ((float)photo.getHeight()) / (float)photo.getWidth();
        }
        if((photo.getHeight()<minSize) || (photo.getWidth()<minSize)) {
            photo = Bitmap.createScaledBitmap(photo, (int) (w * minSize), (int) (h * minSize), false);
        } else if((photo.getHeight()>maxSize) || (photo.getWidth()>maxSize)) {
            // The short side is maxSize divided by the aspect ratio but never below minSize, so a
            // very elongated photo can keep a long side above 2000.
            final float shortSide = Math.max(maxSize / (w * h), minSize);
            photo = Bitmap.createScaledBitmap(photo, (int) (w * shortSide), (int) (h * shortSide), false);
        }
    }

    private void centerImage() {
        photoPosition.x = center.x - photo.getWidth()/2;
        photoPosition.y = center.y - photo.getHeight()/2;
    }

    private Bitmap getCircleForegroundImage() {
        final Bitmap dstBitmap = Bitmap.createBitmap(getScreenSize().x, getScreenSize().y,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dstBitmap);
        // Fills the whole screen with the overlay colour. The shape is then drawn with CLEAR,
        // which makes it transparent so the photo shows through.
        canvas.drawColor(getResources().getColor(R.color.user_profile_crop_foreground));
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(center.x, center.y, radius, paint);

        return dstBitmap;
    }

    private Bitmap getRectangleForegroundImage() {
        final Bitmap dstBitmap = Bitmap.createBitmap(getScreenSize().x, getScreenSize().y,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dstBitmap);
        canvas.drawColor(getResources().getColor(R.color.user_profile_crop_foreground));
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(center.x - radius, center.y - radius, center.x + radius, center.y + radius, paint);

        return dstBitmap;
    }

    private Point getScreenSize() {
        final WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size;
    }

    View.OnTouchListener dragListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragStarted) {
                        checkDragLimits();
                        // A leftward finger move uses the right-edge coefficient and a rightward
                        // one the left, since those directions widen each gap. Downward motion
                        // pairs with the top coefficient in the same way.
                        float dragSpeedX =  startX > event.getX() ? dragSpeedCoefficientXRight : dragSpeedCoefficientXLeft;

                        float dragSpeedY = startY < event.getY() ? dragSpeedCoefficientYUp : dragSpeedCoefficientYDown;

                        // The finger delta is in screen pixels; dividing by scaleFactor converts
                        // it to photo coordinates. At scale 1.5, 30 pixels at full speed moves
                        // photoPosition by 20.
                        photoPosition.x = (int) (photoPosition.x + (event.getX() - startX) * dragSpeedX / scaleFactor);
                        photoPosition.y = (int) (photoPosition.y + (event.getY() - startY) * dragSpeedY / scaleFactor);
                        // Resetting the start point after each move keeps every delta incremental.
                        startX = event.getX();
                        startY = event.getY();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift, edges that left the window are snapped back, and dragging is
                    // re-enabled after a pinch.
                    checkDragLimits();
                    checkImageBounds();
                    invalidate();
                    dragStarted = false;
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Scaling only between save and restore keeps the overlay unscaled, so its hole stays
        // aligned with the window in screen pixels.
        canvas.scale(scaleFactor, scaleFactor);
        if (photo != null) {
            canvas.drawBitmap(photo, photoPosition.x, photoPosition.y , null);
        }
        canvas.restore();
        if (foregroundImage != null) {
            canvas.drawBitmap(foregroundImage, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event!=null) {
            // Every event feeds the scale detector, and panning is skipped while it reports a
            // pinch, so two-finger moves do not also pan.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                dragListener.onTouch(this, event);
            }
        }
        return true;
    }




    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float minCoef;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            // The smallest zoom at which both photo sides span the window. A 1080x810 photo with
            // radius 405 gives max(0.75, 1.0) = 1.
            minCoef = Math.max(2 * radius / (float) photo.getWidth(), 2 * radius / (float) photo.getHeight());
            dragStarted=true;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // After clamping, the edges are rechecked so zooming out cannot leave a gap inside the
            // window.
            scaleFactor = Math.max(minCoef, Math.min(scaleFactor, 5.0f));
            checkDragLimits();
            checkImageBounds();
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Seeds the start point with the detector's current span values; moves stay ignored
            // until ACTION_UP clears dragStarted.
            startX = detector.getCurrentSpanX();
            startY = detector.getCurrentSpanY();
        }
    }
}
