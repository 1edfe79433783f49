package me.zensanex.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import me.zensanex.R;

/**
 * Screen sizes and unit conversions. The forms without a Context read the application's display.
 */
public class ScreenUtils {

    private static DisplayMetrics getMetrics() {
        return Utils.getDisplayMetrics(ApplicationLoader.getInstance());
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return Utils.getDisplayMetrics(context).heightPixels;
    }

    /**
     * Pixels for a size in dp, rounded up, so any non-zero size is at least one pixel.
     */
    public static int dp(int value) {
        return (int) Math.ceil(getDensity() * value);
    }

    public static int dp(Context context, int value) {
        return (int) Math.ceil(Utils.getDisplayMetrics(context).density * value);
    }

    public static int getOneDP() {
        return dp(1);
    }

    /**
     * Pixels for a size in dp, truncated like the framework's dimension conversion.
     */
    public static int getDP(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Utils.getDisplayMetrics(context));
    }

    /**
     * Pixels for a text size in sp, which follows the user's font scale.
     */
    public static int getSP(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Utils.getDisplayMetrics(context));
    }

    /**
     * The system status bar's height in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight() {
        Resources resources = ApplicationLoader.getInstance().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The theme's action bar height in pixels, 0 when the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, Utils.getDisplayMetrics(context));
        }
        return 0;
    }

    /**
     * Sizes the text view to its laid-out line count, kept between minLines and maxLines, plus its
     * padding. Before layout the line count is 0, so the view gets minLines lines.
     */
    public static void wrapContentHeight(TextView textView, int minLines, int maxLines) {
        int lines = Math.max(minLines, Math.min(maxLines, textView.getLineCount()));
        textView.setHeight(lines * textView.getLineHeight() + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * A screen-sized picture for tutorial overlays: the overlay colour everywhere except a clear
     * hole where view sits on screen, so the view shows through. rounded gives the hole rounded
     * corners.
     */
    public static Bitmap getRectangleForegroundImage(Context context, View view, boolean rounded) {
        DisplayMetrics metrics = Utils.getDisplayMetrics(context);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(context.getResources().getColor(R.color.community_overlay_backgr));

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        RectF hole = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setColor(Color.TRANSPARENT);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (rounded) {
            float radius = getDP(context, 5);
            canvas.drawRoundRect(hole, radius, radius, clear);
        } else {
            canvas.drawRect(hole, clear);
        }
        return bitmap;
    }
}
