/*
 * A Drawable that paints a two-color linear gradient and keeps it only where a mask bitmap is
 * opaque. draw fills the gradient into an offscreen layer, then draws the mask with DST_IN so the
 * mask's alpha cuts out the gradient, and finally restores the layer onto the canvas. The size
 * comes from the canvas: with scaling on, the mask is rescaled to that size, and otherwise the
 * mask's own size is used. Colors and direction are set through setters and take effect at the
 * next draw.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class MaskDrawable extends Drawable {
	public static final int TL_BR = 0;
	public static final int TR_BL = 1;
	public static final int TOP_BOTTOM = 2;
	public static final int LEFT_RIGHT = 3;
	/**
	 * An end color equal to this value is replaced by the start color, giving a flat fill.
	 * Example: the default end is white, so setStartColor(red) alone yields solid red.
	 */
	public static final int NONE_COLOR = 0xffffffff;

	private Bitmap masckBitmap;
	private int gradientDirection;
	private int startColor;
	private int endColor;
	/**
	 * Width and height are the last canvas size, or the mask's own size when not scaling; they are
	 * compared with the canvas on each draw to detect a resize.
	 */
	private int width;
	private int height;
	/**
	 * Set only by the resource constructors, so the Bitmap constructor leaves it false and the
	 * mask keeps its own size.
	 */
	private boolean shouldScale;

	private Paint paint;

	public MaskDrawable(Context context, int maskAssetId, boolean scale) {
		masckBitmap = BitmapFactory.decodeResource(context.getResources(), maskAssetId);
		this.shouldScale = scale;
		init();
	}

	public MaskDrawable(Context context, int maskAssetId) {
		this(context, maskAssetId, true);
	}

	public MaskDrawable(Bitmap mask) {
		masckBitmap = mask;
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		gradientDirection = LEFT_RIGHT;
		startColor = 0xff000000;
		endColor = 0xffffffff;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();

		// Without scaling, width and height take the mask size, so whenever that differs from the
		// canvas size this branch runs again on every draw.
		if(width != w || height != h) {
			width = w;
			height = h;
			if(width > 0 && height > 0){
				if(shouldScale){
					masckBitmap = Bitmap.createScaledBitmap(masckBitmap, width, height, true);
				} else {
					width = masckBitmap.getWidth();
					height = masckBitmap.getHeight();
				}
			}
		}

		LinearGradient gradient = getGradient();

		paint.setShader(gradient);

		// The layer isolates the DST_IN step, so the mask cuts only the gradient and not what is
		// already on the canvas.
		int sc = canvas.saveLayer(0, 0, width, height, null ,Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawRect(0, 0, width, height, paint);
		// DST_IN keeps the gradient already in the layer, scaled by the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(masckBitmap, 0, 0, paint);
		// Resetting the mode keeps the next draw's gradient rectangle from being masked.
		paint.setXfermode(null);
		canvas.restoreToCount(sc);
	}

	/**
	 * Alpha and color filters are ignored by this drawable.
	 */
	@Override
	public void setAlpha(int i) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Each direction sets the gradient's start and end points; for example, TOP_BOTTOM runs from
	 * the top center to the bottom center. Unknown values fall back to left to right.
	 */
	private LinearGradient getGradient() {
		LinearGradient gradient = null;
		switch (gradientDirection){
			case TL_BR:
				gradient = new LinearGradient(0, 0, width, height, startColor, endColor, Shader.TileMode.CLAMP);
				break;
			case TR_BL:
				gradient = new LinearGradient(width, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP);
				break;
			case TOP_BOTTOM:
				gradient = new LinearGradient(width/2, 0, width/2, height, startColor, endColor, Shader.TileMode.CLAMP);
				break;
			case LEFT_RIGHT:
				gradient = new LinearGradient(0, height/2, width, height/2, startColor, endColor, Shader.TileMode.CLAMP);
				break;
			default:
				gradient = new LinearGradient(0, height/2, width, height/2, startColor, endColor, Shader.TileMode.CLAMP);
				break;

		}
		return gradient;
	}

	public void setStartColor(int color){
		startColor = color;
		if(endColor == NONE_COLOR){
			endColor = startColor;
		}
	}

	public void setEndColor(int color){
		endColor = color;
		if(endColor == NONE_COLOR){
			endColor = startColor;
		}
	}

	public void setGradientDirection(int direction){
		this.gradientDirection = direction;
	}
}
