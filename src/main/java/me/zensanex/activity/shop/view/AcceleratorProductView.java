/*
 * A product tile that keeps all of GoodsProductView's behaviour and adds two inflation
 * constructors and a private helper. The helper returns a new bitmap with rounded corners and
 * leaves its input unchanged.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;

@Deprecated
public class AcceleratorProductView extends GoodsProductView
{
	public AcceleratorProductView( final Context context, final AttributeSet attrs, final int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	public AcceleratorProductView( final Context context, final AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	/**
	 * The radius is given in dp and converted with the display density. For example, 8 dp on a
	 * density-2 screen gives 16 px. The result is the same size as src.
	 */
	private Bitmap maskBitmap( final Bitmap src, final int cornerRadiusDp )
	{
		final Bitmap dst = Bitmap.createBitmap( src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888 );
		final Canvas canvas = new Canvas( dst );
		final float radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDp, getResources().getDisplayMetrics() );
		
		final float[] cornerParams = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
		final ShapeDrawable shapeDrawable = new ShapeDrawable( new RoundRectShape( cornerParams, null, null ) );
		
		shapeDrawable.getPaint().setColor( Color.WHITE );
		
		shapeDrawable.setBounds( 0, 0, src.getWidth() - 1, src.getHeight() - 1 );
		shapeDrawable.draw( canvas );
		
		final Paint paint = new Paint();
		// SRC_IN keeps source pixels only where the white shape was already drawn, so the corners
		// outside it stay transparent. This is why the shape is drawn first.
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
		canvas.drawBitmap( src, 0, 0, paint );
		
		return dst;
	}
}
