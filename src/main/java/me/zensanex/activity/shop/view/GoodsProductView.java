/*
 * Binds a product to a tile's children. It starts the icon and badge downloads, writes the name
 * and single price, and shows a coin price only when the product offers one. Images load through
 * the shared image loader via ZensanexThreadMedia, and the completion callback hides the progress
 * spinner.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import me.zensanex.R;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

/**
 * A product tile. initWithProduct looks up its children, so the layout must be inflated first. The
 * product is kept for getZensanexProduct.
 */
@Deprecated
public class GoodsProductView extends LinearLayout
{
	private ZensanexProduct	zensanexProduct;
	/**
	 * Kept as a field so the download callback can hide it.
	 */
	private ProgressBar		iconProgressBar;
	
	public GoodsProductView( final Context context, final AttributeSet attrs, final int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	public GoodsProductView( final Context context, final AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public void initWithProduct( final ZensanexProduct zensanexProduct )
	{
		this.zensanexProduct = zensanexProduct;
		
		final String iconUrl = zensanexProduct.getIconUrl();
		iconProgressBar = ( ProgressBar ) findViewById( R.id.iconProgressBar );
		// With a null or empty icon URL, no download starts and the spinner keeps the visibility
		// the layout gives it.
		if( iconUrl != null && !iconUrl.isEmpty() )
		{
			final ImageView iconView = ( ImageView ) findViewById( R.id.icon );
			iconProgressBar.setVisibility( View.VISIBLE );
			
			ZensanexThreadMedia.downloadResizedImage( ApplicationLoader.getInstance().getImageLoader(), iconUrl, iconView, false, new IThreadCallback()
			{
				@Override
				public void onFinish( final Object result, final ZensanexResponseType message )
				{
					// Hides the spinner once the download reports it has finished. The result and
					// message are ignored.
					iconProgressBar.setVisibility( View.GONE );
				}
			} );
		}
		
		// The badge image is made visible before its download completes, and no callback is
		// passed.
		if( zensanexProduct.hasBadge() )
		{
			final ImageView productImageBadgeView = ( ImageView ) findViewById( R.id.badgeImage );
			productImageBadgeView.setVisibility( View.VISIBLE );
			ZensanexThreadMedia.downloadResizedImage( ApplicationLoader.getInstance().getImageLoader(), zensanexProduct.getBadge().getImage(), productImageBadgeView, false, null );
		}
		
		final TextView labelView = ( TextView ) findViewById( R.id.label );
		labelView.setText( zensanexProduct.getName() );
		labelView.setTypeface( Fonts.helveticaNeue );
		
		final String price = zensanexProduct.getSinglePrice();
		final TextView priceView = ( TextView ) findViewById( R.id.price );
		// A null single price hides the price text instead of leaving it blank.
		if( price != null )
		{
			priceView.setText( price );
			priceView.setTypeface( Fonts.helveticaNeueLight );
		}
		else
		{
			priceView.setVisibility( View.GONE );
		}
		
		// Without coins, the container and coin text keep the visibility the layout sets.
		if( zensanexProduct.isCoinsAvailable() )
		{
			final RelativeLayout coinsContainerView = ( RelativeLayout ) findViewById( R.id.coinsContainer );
			coinsContainerView.setVisibility( View.VISIBLE );
			final TextView coinsPriceView = ( TextView ) findViewById( R.id.coinsPrice );
			coinsPriceView.setVisibility( View.VISIBLE );
			
			// Thousands are grouped with the default locale's separator. For example, 12500 coins
			// shows as 12,500 where that separator is a comma.
			final String pattern = "###,###";
			final DecimalFormat decimalFormat = new DecimalFormat( pattern );
			final String coinsPriceVal = decimalFormat.format( zensanexProduct.getCoinsPrice() );
			
			coinsPriceView.setText( coinsPriceVal );
			coinsPriceView.setTypeface( Fonts.helveticaNeueMedium );
		}
	}
	
	public ZensanexProduct getZensanexProduct()
	{
		return zensanexProduct;
	}
}
