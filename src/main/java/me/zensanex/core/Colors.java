/*
 * Keeps the app's current theme color as shared static state and builds colors, color filters,
 * gradients, shaders and drawables either from it or from given values. The theme color, its
 * translucent variant, the end-of-gradient color, their filters and a cached gradient start from
 * fixed defaults in static initializers. updateMainColor replaces them all together. Getters hand
 * out these cached values. The factory methods make a new drawable or shader on each call and read
 * the theme color at that moment, so drawables built earlier keep the old color after a theme
 * change.
 */
package me.zensanex.core;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

import me.zensanex.R;
import me.zensanex.core.utils.Logger;

public class Colors {

    /**
     * Alpha (0–255) applied to the theme color to get colorTransparent. It is read only in
     * updateMainColor and the static initializer below.
     */
    private static int alpha = 200;
    private static int color = Color.parseColor("#3cbaf5");
    /**
     * Static fields initialize in textual order, so color must stay declared above this line and
     * above the filters that read it.
     */
    private static int colorTransparent = RGB_to_ARGB(color, alpha);
    private static int endGradientColor = calculateEndGradientColor(color);
    private static int startCelebrityColor = Color.parseColor("#121126");
    private static int endCelebrityColor = Color.parseColor("#0d0a29");

    private static ColorFilter colorFilter = getColorFilter(color);
    private static ColorFilter colorEndFilter = getColorFilter(endGradientColor);
    private static ColorFilter colorFilterTransparent = getColorFilter(colorTransparent);
    /**
     * Starts with no colors set. Only updateMainColor replaces it with a top-to-bottom gradient
     * from color to endGradientColor, so getGradient() returns this blank drawable until that
     * first call.
     */
    private static GradientDrawable gradient = new GradientDrawable();

    /**
     * With a zero multiplier and white added, this filter paints every pixel white while keeping
     * that pixel's own alpha.
     */
    public static final ColorFilter COLOR_FILTER_WHITE = getColorFilter(0xffffffff);

    /**
     * Only stores the value; colorTransparent and its filter take it up the next time
     * updateMainColor runs.
     */
    public static void updateAlpha(int transparentRate) {

        alpha = transparentRate;
    }

    public static int darkening(int color) {

        return darkening(color, .8f);
    }
    /**
     * Scales the HSV value (brightness) by darkValue and leaves hue and saturation alone. With
     * 0.8, a value of 1.0 becomes 0.8. HSVToColor without an alpha argument returns an opaque
     * color, so any alpha in the input is dropped.
     */
    public static int darkening(int color,float darkValue) {

        int darkerColor = color;
        float[] hsv = new float[3];

        Color.colorToHSV(darkerColor, hsv);

        hsv[2] *= darkValue;

        return Color.HSVToColor(hsv);
    }
    public static int lightening(int color) {

        return lightening(color, .8f);
    }
    /**
     * Moves the HSV value toward 1 by shrinking its distance from 1. With 0.8, a value of 0.5
     * becomes 1 - 0.5 * 0.8 = 0.6. A smaller lightValue gives a lighter color, and 1 leaves it
     * unchanged; the result is opaque.
     */
    public static int lightening(int color,float lightValue) {

        int lightColor = color;
        float[] hsv = new float[3];

        Color.colorToHSV(lightColor, hsv);

        hsv[2] = 1 - (1 - hsv[2]) * lightValue;

        return Color.HSVToColor(hsv);
    }

    /**
     * A ColorStateList picks the first row whose states all match. A selected view therefore gets
     * the darker color whether or not it is pressed. An unselected but pressed view matches the
     * second row, and an unselected, unpressed view falls to the third row and keeps the given
     * color.
     */
    public static ColorStateList textSelector(int color) {

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected },
                new int[] { android.R.attr.state_pressed },
                new int[] { -android.R.attr.state_selected },
                new int[] { -android.R.attr.state_pressed }
        };

        int[] colors = new int[] {
                darkening(color),
                darkening(color),
                color,
                color,
        };


        ColorStateList colorStateList = new ColorStateList(states, colors);


        return colorStateList;
    }

    /**
     * Replaces the whole theme in one go: the main color, its translucent variant (using the
     * current alpha), the end color, and the filters and shared gradient derived from them.
     * Color.parseColor throws IllegalArgumentException on an unknown format, so a bad secondColor
     * fails after the main-color fields have already changed. secondColor must be non-null because
     * isEmpty is called on it; an empty string derives the end color from the main one.
     */
    public static void updateMainColor(String newColor,String secondColor) {

        color = Color.parseColor(newColor);
        colorFilter = getColorFilter(color);
        colorTransparent=RGB_to_ARGB(color,alpha);
        colorFilterTransparent = new LightingColorFilter(0xFF000000, colorTransparent);

        endGradientColor = secondColor.isEmpty()?calculateEndGradientColor(color):Color.parseColor(secondColor);
        colorEndFilter=getColorFilter(endGradientColor);

        // A new instance, so drawables handed out earlier by getGradient() keep the old colors.
        gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, endGradientColor});
        gradient.setCornerRadius(0f);
    }

    /**
     * Keeps the red, green and blue of rgbColor and swaps in the given alpha. For example,
     * 0xff3cbaf5 with alpha 200 gives 0xc83cbaf5.
     */
    public static int RGB_to_ARGB(int rgbColor,int alpha){
        int red = Color.red(rgbColor);
        int green = Color.green(rgbColor);
        int blue = Color.blue(rgbColor);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Derives a second gradient color by halving the largest channel. For #3cbaf5 (60, 186, 245)
     * blue is largest, giving (60, 186, 122). On ties, red is checked first, then green. Color.rgb
     * makes the result opaque.
     */
    public static int calculateEndGradientColor(int rgbColor){

        int red = Color.red(rgbColor);
        int green = Color.green(rgbColor);
        int blue = Color.blue(rgbColor);

        int maxColor = Math.max(Math.max(red,green),Math.max(red,blue));

        // halve the dominant channel
        return maxColor==red?Color.rgb(red/2,green,blue):
                (maxColor==green?Color.rgb(red,green/2,blue):Color.rgb(red,green,blue/2));
    }

    public static int getColor() {

        return color;
    }

    /**
     * The theme color with the alpha that was current at the last updateMainColor, or with the
     * default 200 before that.
     */
    public static int getColorTransparent() {

        return colorTransparent;
    }

    public static ColorFilter getColorFilter() {

        return colorFilter;
    }

    public static ColorFilter getColorEndFilter() {

        return colorEndFilter;
    }

    /**
     * LightingColorFilter multiplies each RGB channel by the first color's channel (zero here) and
     * then adds the second color's channel. Every pixel therefore takes the given RGB, while each
     * pixel keeps its own alpha whatever the argument's alpha is.
     */
    public static ColorFilter getColorFilter(int color) {
        return new LightingColorFilter(0xFF000000, color);
    }

    /**
     * Saturation 0 turns each pixel into its gray luminance.
     */
    public static ColorFilter getGreyscaleColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Returns the shared instance itself, so changing its bounds, alpha or colors affects every
     * place that uses it.
     */
    public static GradientDrawable getGradient() {

        return gradient;
    }

    /**
     * A fresh gradient in the requested direction, built from the theme colors as they are now.
     */
    public static GradientDrawable getGradient(GradientDrawable.Orientation direction) {

        return new GradientDrawable(direction, new int[]{color, endGradientColor});
    }
    public static GradientDrawable getGradient(int startColor,int endColor,int cornerRadius) {

        GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        gr.setCornerRadius(cornerRadius);

        return gr;
    }

    /**
     * BL_TR runs from the start color at the bottom-left to the end color at the top-right.
     */
    public static GradientDrawable getDiagonalGradient() {

        GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color, endGradientColor});
        gr.setCornerRadius(0f);

        return gr;
    }
    public static GradientDrawable getDiagonalGradient(int startColor,int endColor,int cornerRadius) {

        GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, endColor});
        gr.setCornerRadius(cornerRadius);

        return gr;
    }

    /**
     * Uses the fixed dark colors from the fields above, so it does not follow the theme.
     */
    public static GradientDrawable getCelebrityGradient() {

        GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startCelebrityColor, endCelebrityColor});
        gr.setCornerRadius(0f);

        return gr;
    }

    /**
     * fillType chooses fill, stroke or both. strokeWidth is in pixels and only shows when the
     * style includes stroking.
     */
    public static Drawable getRect(int color, Paint.Style fillType, int strokeWidth) {

        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RectShape());

        backgroundDrawable.getPaint().setColor(color);
        backgroundDrawable.getPaint().setStyle(fillType);
        backgroundDrawable.getPaint().setStrokeWidth(strokeWidth);

        return backgroundDrawable;
    }
    public static Drawable getCircle(int color, Paint.Style fillType, int strokeWidth) {

        ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
        backgroundDrawable.getPaint().setColor(color);
        backgroundDrawable.getPaint().setStyle(fillType);
        backgroundDrawable.getPaint().setStrokeWidth(strokeWidth);

        return backgroundDrawable;
    }
    /**
     * Unlike getRect, the fill and the border can have different colors, because GradientDrawable
     * draws them separately. radius and strokeWidth are in pixels.
     */
    public static Drawable getRounRect(int radius,int fillColor,int strokeColor, int strokeWidth) {

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(fillColor);
        backgroundDrawable.setStroke(strokeWidth,strokeColor);
        backgroundDrawable.setCornerRadius(radius);

        return backgroundDrawable;
    }
    /**
     * The gradient line runs from (0, h) to (w, 0) in the drawable's own pixel space, so w and h
     * should match the bounds the shape will get. Past those points, CLAMP extends the end colors.
     */
    public static Drawable getDiagonalOvalGradient(int w,int h,int frColor,int toColor) {

        Logger.d("gradient","w "+w+" h "+h);
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());

        Paint p = shape.getPaint();

        Shader shader = new LinearGradient(0, h, w, 0,frColor, toColor, Shader.TileMode.CLAMP);

        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setShader(shader);

        return shape;
    }
    /**
     * Progress-style drawable: the end color fills the back, and the theme color sits on top,
     * clipped from the left. A ClipDrawable shows nothing at level 0 and everything at 10000, so
     * setting the level to 5000 on the layer drawable reveals the left half.
     */
    public static Drawable getLayerDrawable() {

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8f);
        shape.setColor(color);
        ClipDrawable clip = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);


        GradientDrawable shapeD = new GradientDrawable();
        shapeD.setCornerRadius(8f);
        shapeD.setColor(endGradientColor);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeD, clip});

        return layerDrawable;
    }

    public static Drawable getLayerDrawable(Drawable bgDrawable,Drawable frontDrawable) {

        ClipDrawable clip = new ClipDrawable(frontDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, clip});

        return layerDrawable;
    }
    /**
     * States are matched in the order they were added, so pressed wins over focused. The empty set
     * matches any state, so it must stay last as the fallback.
     */
    public static Drawable getStateDrawable(Drawable active,Drawable pressed){

        StateListDrawable actionDrawable = new StateListDrawable();

        actionDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        actionDrawable.addState(new int[] { android.R.attr.state_focused }, pressed);
        actionDrawable.addState(new int[] { }, active);

        return actionDrawable;
    }

    /**
     * Multiplying by white leaves each channel as it is, and the given color is then added. Each
     * pixel gets brighter by that color, with channels capped at 255.
     */
    public static ColorFilter getColorFilterWhite(int color) {
        return new LightingColorFilter(0xffffffff, color);
    }
    public static ColorFilter getColorFilterTransparent() {
        return colorFilterTransparent;
    }
    public static int getEndGradientColor() {
        return endGradientColor;
    }
    /**
     * Makes a repeating tile holding one line from the top-left corner, so the shader paints a
     * striped background. Bitmap.createBitmap rejects a zero size, so lineWidth +
     * dividerBetweenLines must be positive.
     */
    public static Shader getLinesBg(int lineColor,int lineWidth,int lineAngle,int dividerBetweenLines){

        // square tile holding one line plus the gap to the next one
        int h = lineWidth+dividerBetweenLines;
        int w = lineWidth+dividerBetweenLines;
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);

        Paint p = new Paint();
        p.setColor(lineColor);
        p.setStrokeWidth(lineWidth);

        // lineAngle is taken as degrees from 0 to 90. Up to 45, the line ends on the bottom edge
        // at x = angle * w / 45; above 45, it ends on the right edge at y = h - (angle - 45) * h /
        // 45. With a 10 px tile, 30 ends at (6, 10) and 60 ends at (10, 7), using integer
        // division.
        if(lineAngle>45) {
            int alpha = lineAngle-45;
            int y = h-alpha*h/45;
            canvas.drawLine(0, 0, w, y, p);
        } else {
            int alpha = lineAngle;
            int x = alpha*w/45;
            canvas.drawLine(0, 0, x, h, p);
        }

        Shader sh = new BitmapShader(bm,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        return sh;
    }


    /**
     * A 50 dp circle: solid blue (74, 144, 226) when checked, and white with a blue ring
     * otherwise. The ring width is the border_radio dimension in pixels, which needs
     * ApplicationLoader.getInstance() to be ready.
     */
    public static StateListDrawable getStateDrawableRadioButton() {

        GradientDrawable gradientDrawableUnchecked = new GradientDrawable();
        gradientDrawableUnchecked.setSize(ScreenUtils.dp(50), ScreenUtils.dp(50));
        gradientDrawableUnchecked.setShape(GradientDrawable.OVAL);
        gradientDrawableUnchecked.setColor(Color.WHITE);
        gradientDrawableUnchecked.setStroke((int) ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio), Color.argb(255, 74, 144, 226));

        GradientDrawable gradientDrawableChecked = new GradientDrawable();
        gradientDrawableChecked.setSize(ScreenUtils.dp(50), ScreenUtils.dp(50));
        gradientDrawableChecked.setShape(GradientDrawable.OVAL);
        gradientDrawableChecked.setColor(Color.argb(255, 74, 144, 226));

        GradientDrawable gradientDrawableDisabled = new GradientDrawable();
        gradientDrawableDisabled.setSize(ScreenUtils.dp(50), ScreenUtils.dp(50));
        gradientDrawableDisabled.setShape(GradientDrawable.OVAL);
        gradientDrawableDisabled.setColor(Color.argb(255, 205, 205, 205));

        StateListDrawable mState1 = new StateListDrawable();
        mState1.addState(new int[]{android.R.attr.state_checked}, gradientDrawableChecked);
        mState1.addState(new int[]{}, gradientDrawableUnchecked);
        return mState1;
    }

    /**
     * The same checked and unchecked pair as rectangles with 5 dp corners. The checked state has a
     * translucent border in the same blue.
     */
    public static StateListDrawable getStateDrawableButton() {

        final GradientDrawable drawableUnchecked = new GradientDrawable();
        drawableUnchecked.setShape(GradientDrawable.RECTANGLE);
        drawableUnchecked.setColor(Color.WHITE);
        drawableUnchecked.setStroke((int)ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio), Color.argb(255, 74, 144, 226));
        drawableUnchecked.setCornerRadius(ScreenUtils.dp(5));

        final GradientDrawable drawableChecked = new GradientDrawable();
        drawableChecked.setShape(GradientDrawable.RECTANGLE);
        drawableChecked.setColor(Color.argb(255, 74, 144, 226));
        drawableChecked.setStroke((int)ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio), Color.argb(100, 74, 144, 226));
        drawableChecked.setCornerRadius(ScreenUtils.dp(5));

        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[] { android.R.attr.state_checked }, drawableChecked);
        mStateListDrawable.addState(new int[] {}, drawableUnchecked);
        return mStateListDrawable;
    }

    /**
     * The checked circle uses the theme color as it is at call time, so it does not follow a later
     * updateMainColor.
     */
    public static StateListDrawable getCheckboxRoundDrawable() {

        final GradientDrawable drawableUnchecked = new GradientDrawable();
        drawableUnchecked.setShape(GradientDrawable.OVAL);
        drawableUnchecked.setSize(ScreenUtils.dp(25),ScreenUtils.dp(25));
        drawableUnchecked.setColor(Color.WHITE);
        drawableUnchecked.setStroke((int)ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio),Color.argb(255, 199, 199, 199));
        drawableUnchecked.setCornerRadius(ScreenUtils.dp(5));

        final GradientDrawable drawableChecked = new GradientDrawable();
        drawableChecked.setShape(GradientDrawable.OVAL);
        drawableChecked.setSize(ScreenUtils.dp(25),ScreenUtils.dp(25));
        drawableChecked.setColor(getColor());
        drawableChecked.setStroke((int)ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio), getColor());
        drawableChecked.setCornerRadius(ScreenUtils.dp(5));

        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[] { android.R.attr.state_checked }, drawableChecked);
        mStateListDrawable.addState(new int[] {}, drawableUnchecked);
        return mStateListDrawable;
    }

    /**
     * A gray rectangle with a darker gray border and 5 dp corners. Each call returns a new
     * instance.
     */
    public static Drawable getDisabledDrawableButton() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.argb(255, 242, 242, 242));
        drawable.setStroke((int)ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio), Color.argb(255, 205, 205, 205));
        drawable.setCornerRadius(ScreenUtils.dp(5));

        return drawable;
    }

    public static Drawable getDisabledDrawableRadioButton() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.argb(255, 242, 242, 242));
        drawable.setStroke((int)ApplicationLoader.getInstance().getResources().getDimension(R.dimen.border_radio), Color.argb(255, 205, 205, 205));

        return drawable;
    }

    /**
     * Chosen by enabled state alone: gray when disabled and blue when enabled, each with 5 dp
     * corners.
     */
    public static StateListDrawable getShopFormButtonDrawable() {

        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setShape(GradientDrawable.RECTANGLE);
        disabledDrawable.setColor(Color.argb(255, 146, 146, 146));
        disabledDrawable.setCornerRadius(ScreenUtils.dp(5));

        GradientDrawable enabledDrawable = new GradientDrawable();
        enabledDrawable.setShape(GradientDrawable.RECTANGLE);
        enabledDrawable.setColor(Color.argb(255, 74, 144, 226));
        enabledDrawable.setCornerRadius(ScreenUtils.dp(5));

        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, disabledDrawable);
        mStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);

        return mStateListDrawable;
    }

    /**
     * Selected is tested before pressed, so a selected item keeps its underline while it is
     * pressed. Any other state gets the plain white rectangle.
     */
    public static StateListDrawable getAdminControlsDrawable() {

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultDrawable.setColor(Color.WHITE);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setColor(Color.argb(60, 0, 0, 0));

        GradientDrawable bottomUnderline = new GradientDrawable();
        bottomUnderline.setShape(GradientDrawable.RECTANGLE);
        bottomUnderline.setColor(getColor());

        LayerDrawable selectedDrawable = new LayerDrawable(new Drawable[] { bottomUnderline, defaultDrawable });
        // Layer 1 (white) is inset 5 px from the bottom, so a 5 px strip of the theme-colored
        // layer 0 shows beneath it as an underline.
        selectedDrawable.setLayerInset(1, 0, 0, 0, 5);

        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        mStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        mStateListDrawable.addState(new int[] {}, defaultDrawable);

        return mStateListDrawable;
    }
}
