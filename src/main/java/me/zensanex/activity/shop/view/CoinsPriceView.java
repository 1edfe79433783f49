/*
 * A compound view that shows a coin icon beside a formatted coin amount. Every constructor
 * inflates its layout into itself and keeps references to the text and icon children. The setters
 * then restyle those children.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;

public class CoinsPriceView extends LinearLayout
{
	private RoundedProgressWebImageView	coinImageView;
	private TextView					textView;
	
	public CoinsPriceView( final Context context, final AttributeSet attrs, final int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		initView();
	}
	
	public CoinsPriceView( final Context context )
	{
		super( context );
		initView();
	}
	
	public CoinsPriceView( final Context context, final AttributeSet attrs )
	{
		super( context, attrs );
		initView();
	}
	
	public void initView()
	{
		LayoutInflater.from( getContext() ).inflate( R.layout.shop_product_coins_price_view, this, true );
		
		textView = ( TextView ) findViewById( R.id.productCoinsTitle );
		coinImageView = ( RoundedProgressWebImageView ) findViewById( R.id.coinsImageView );
	}
	
	/**
	 * Groups digits in threes with the default locale's separator. For example, 1234567 shows as
	 * 1,234,567 where that separator is a comma.
	 */
	public void setPrice( final int value )
	{
		final String pattern = "###,###";
		final DecimalFormat decimalFormat = new DecimalFormat( pattern );
		textView.setText( decimalFormat.format( value ) );
	}
	
	public void setTypeface( final Typeface tf )
	{
		textView.setTypeface( tf );
	}
	
	/**
	 * The size is in pixels, not sp. The coin icon is resized to a square of the same size, so 48
	 * px text gives a 48 by 48 icon.
	 */
	public void setTextSize( final float size )
	{
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
		final ViewGroup.LayoutParams params = coinImageView.getLayoutParams();
		params.height = ( int ) size;
		params.width = ( int ) size;
	}
	
	public void setTextColor( final int color )
	{
		textView.setTextColor( color );
	}
}
