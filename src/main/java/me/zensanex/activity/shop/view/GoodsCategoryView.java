/*
 * Fills an already inflated category block with its label and one goods tile for each product of a
 * Category. Each tile binds its product and gets a 4 dp spacer before it unless it is the first.
 * Each tile opens that product's page on tap and then has its texts restyled.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.activity.shop.ProductPageFragment;
import me.zensanex.api.shop.Category;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.Fonts;

@Deprecated
public class GoodsCategoryView extends LinearLayout implements CategoryViewInterface
{
	public GoodsCategoryView(final Context context, final AttributeSet attrs)
	{
		super( context, attrs );
	}

	public GoodsCategoryView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super( context, attrs, defStyle );
	}

	@Override
	public void initWithCategory(final Category category)
	{
		// The categoryLabel and productsContainer children must exist, so the layout has to be
		// inflated before this is called.
		final TextView categoryLabel = (TextView) findViewById( R.id.categoryLabel );
		categoryLabel.setText( category.getLabel() );
		categoryLabel.setTypeface( Fonts.helveticaNeue );

		final int oneDP = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics() );
		final LinearLayout productsContainer = (LinearLayout) findViewById( R.id.productsContainer );

		final List<ZensanexProduct> zensanexProducts = category.getZensanexProducts();
		for( final ZensanexProduct zensanexProduct : zensanexProducts )
		{
			// Inflated without attaching so the spacer can be placed before the tile. The layout's
			// root must be a GoodsProductView.
			final GoodsProductView productView = (GoodsProductView) LayoutInflater.from( getContext() ).inflate( R.layout.shop_product_layout_goods, productsContainer, false );
			productView.initWithProduct( zensanexProduct );
			// The count includes the tiles and spacers already added, so it is zero only for the
			// first product.
			if( productsContainer.getChildCount() > 0 )
			{
				productsContainer.addView( new Space( getContext() ), 4 * oneDP, 4 * oneDP );
			}

			productView.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					// The context must be the HomeActivity. The product page is pushed only when
					// the tab content holds a NavigationFragment.
					final HomeActivity homeActivity = (HomeActivity) getContext();
					final Fragment fragment = homeActivity.getSupportFragmentManager().findFragmentById( android.R.id.tabcontent );
					if( fragment != null && fragment instanceof NavigationFragment )
					{
						( (NavigationFragment) fragment ).pushFragment( ProductPageFragment.newInstance( zensanexProduct ) );
					}
				}
			} );

			productsContainer.addView( productView );

			// The fonts are set again here after initWithProduct. These lookups search only inside
			// this tile, not the whole container.
			final TextView title = (TextView) productView.findViewById( R.id.label );
			title.setTypeface( Fonts.helveticaNeue );

			final TextView price = (TextView) productView.findViewById( R.id.price );
			price.setTypeface( Fonts.helveticaNeueLight );

			final TextView coins = (TextView) productView.findViewById( R.id.coinsPrice );
			coins.setTypeface( Fonts.helveticaNeueMedium );
		}
	}
}
