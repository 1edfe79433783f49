package me.zensanex.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Picture helpers for popups.
 */
public class ImageUtils {

    /**
     * Draws the activity's current screen into a bitmap shrunk by divider (8 gives an eighth of
     * the width and height) and sets it as the background of target. Stretched back to full size,
     * the small copy shows the screen blurred behind the popup. Nothing happens while the screen
     * has no size yet.
     */
    public static void takeScreenShot(Activity activity, int divider, View target) {
        View screen = activity.getWindow().getDecorView();
        int width = screen.getWidth() / divider;
        int height = screen.getHeight() / divider;
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / divider, 1f / divider);
        screen.draw(canvas);
        target.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
