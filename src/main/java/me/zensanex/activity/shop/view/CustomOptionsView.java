/*
 * Builds a vertical stack of option groups for a product: one grid of toggle buttons per option,
 * each group under a thin separator. When values of one option point to values of another, that
 * other option is added right after it with only the referenced values. A later click then narrows
 * which of its buttons stay enabled. Groups are tagged with their option code so they can be found
 * again and are not added twice.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.ZensanexProductOption;
import me.zensanex.api.shop.ZensanexProductOptionValue;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class CustomOptionsView extends LinearLayout
{
	/**
	 * Set once the first button of the group being built has fixed the grid's column count. It is
	 * reset for every group.
	 */
	private boolean								isMeasured	= false;
	ZensanexProduct								product;
	/**
	 * These hold the related values and their option code, collected while a group is built. Every
	 * call reassigns them, nested calls included.
	 */
	List<ZensanexProductOptionValue>				relatedValues;
	String										relatedOptionCode;
	
	public CustomOptionsView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	public CustomOptionsView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public CustomOptionsView( Context context )
	{
		super( context );
	}
	
	public CustomOptionsView( Context context, ZensanexProduct zensanexProduct )
	{
		super( context );
		product = zensanexProduct;
		this.setOrientation( LinearLayout.VERTICAL );
		
		initView( context, zensanexProduct );
	}
	
	private void initView( Context context, ZensanexProduct zensanexProduct )
	{
		List<ZensanexProductOption> options = zensanexProduct.getOptions();
		for( final ZensanexProductOption option : options )
		{
			// A group may already exist because an earlier option added it as a related option.
			if( findViewWithTag( option.getCode() ) == null )
			{
				addValuesContainer( context, option.getValues(), option );
			}
			
		}
	}
	
	private void addValuesContainer( final Context context, List<ZensanexProductOptionValue> values, final ZensanexProductOption option )
	{
		relatedValues = new ArrayList<ZensanexProductOptionValue>();
		isMeasured = false;
		final CustomRadioGroupWidget container = new CustomRadioGroupWidget( context );
		
		int oneDP = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics() );
		
		MarginLayoutParams containerLayoutParams = new MarginLayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		
		for( final ZensanexProductOptionValue value : values )
		{
			final RadioButton radio = ( RadioButton ) LayoutInflater.from( getContext() ).inflate( R.layout.shop_product_layout_options, null );
			
			// Duplicates are skipped by equals. The code kept is the one from the last value that
			// has related values.
			if( value.hasRelatedValues() )
			{
				relatedOptionCode = value.getRelatedValuesCode();
				for( ZensanexProductOptionValue relatedOptionValue : value.getRelatedValues() )
				{
					if( !relatedValues.contains( relatedOptionValue ) )
					{
						relatedValues.add( relatedOptionValue );
					}
				}
			}
			radio.setText( value.getLabel() );
			radio.setGravity( Gravity.CENTER );
			
			// A click stores the value on the option and makes this the only checked button in the
			// group. If the value points to a dependent group, it then narrows that group.
			radio.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					option.setSelectedValue( value );
					container.setCheckedButton( v );
					if( value.hasRelatedValues() )
					{
						invalidateRelatedOptions( value.getRelatedValues(), value.getRelatedValuesCode() );
					}
				}
			} );
			radio.setTypeface( Fonts.helveticaNeue );
			radio.setTextSize( TypedValue.COMPLEX_UNIT_SP, 17 );
			// The tag is the option label, not the code. invalidateRelatedOptions compares it with
			// "size" to choose drawables.
			radio.setTag( option.getLabel() );
			
			// ColorStateList takes the first matching state set. Disabled comes first, so a
			// disabled checked button still shows gray.
			int[][] states = new int[][] { new int[] { -android.R.attr.state_enabled }, // disabled
				new int[] { android.R.attr.state_checked }, // checked
				new int[] { -android.R.attr.state_checked } // unchecked
				};
			
			int[] colors;
			GridLayout.LayoutParams childParams = new GridLayout.LayoutParams();
			// Options labelled Size, in any case, get the radio-button background. All others get
			// the button background plus a minimum width of 100 dp and 5 ems.
			if( option.getLabel().equalsIgnoreCase( "Size" ) )
			{
				
				containerLayoutParams.setMargins( 0, 5 * oneDP, 0, 5 * oneDP );
				childParams.setMargins( 0, 0, 10 * oneDP, 0 );
				colors = new int[] { Color.argb( 255, 205, 205, 205 ), Color.WHITE, Color.argb( 255, 74, 144, 226 ) };
				radio.setBackgroundDrawable( Colors.getStateDrawableRadioButton() );
			}
			else
			{
				containerLayoutParams.setMargins( 0, 5 * oneDP, 0, 5 * oneDP );
				radio.setMinEms( 5 );
				childParams.setMargins( 0, 0, 10 * oneDP, 0 );
				radio.setMinWidth( ScreenUtils.dp( 100 ) );
				radio.setBackgroundDrawable( Colors.getStateDrawableButton() );
				
				colors = new int[] { Color.argb( 255, 205, 205, 205 ), Color.WHITE, Color.argb( 255, 74, 144, 226 ) };
			}
			
			ColorStateList colorsStates = new ColorStateList( states, colors );
			radio.setTextColor( colorsStates );
			
			childParams.topMargin = 5 * oneDP;
			childParams.bottomMargin = 5 * oneDP;
			radio.setLayoutParams( childParams );
			
			// The column count comes from the first button only. For example, with a 1080 px
			// screen, 3 px per dp and a 300 px button plus a 30 px right margin, (1080 - 60) / 330
			// gives 3 columns.
			radio.measure( ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() );
			int itemWidth = radio.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
			int numberOfElementsInRow = ( ScreenUtils.getScreenWidth() - 20 * oneDP ) / itemWidth;
			if( !isMeasured )
			{
				container.setColumnCount( numberOfElementsInRow );
				isMeasured = true;
			}
			
			// CustomRadioGroupWidget.addView replaces the params set above with its own grid
			// params.
			container.addView( radio );
			
		}
		
		// A full-width line, 1 dp high, in black at alpha 10 of 255 sits above each group.
		View separator = new View( context );
		separator.setBackgroundColor( Color.argb( 10, 0, 0, 0 ) );
		separator.setVisibility( View.VISIBLE );
		separator.setPadding( 0, 0, 0, ScreenUtils.dp( 10 ) );
		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp( 1 ) );
		addView( separator, new LinearLayout.LayoutParams( marginLayoutParams ) );
		
		container.setLayoutParams( new LayoutParams( containerLayoutParams ) );
		// initView, the recursion below and invalidateRelatedOptions all find the group by this
		// tag.
		container.setTag( option.getCode() );
		addView( container );
		
		// The related option is added directly after this group with only the collected values.
		// For example, a Color group is followed by a Size group holding only the sizes some color
		// refers to. The nested call reassigns the fields, so this loop then reads what it left.
		if( relatedValues.size() > 0 )
		{
			
			for( ZensanexProductOption option1 : product.getOptions() )
			{
				if( option1.getCode().equals( relatedOptionCode ) && findViewWithTag( relatedOptionCode ) == null )
				{
					addValuesContainer( context, relatedValues, option1 );
				}
			}
			
		}
	}
	
	/**
	 * Disables every button in the group tagged with the code, then re-enables those whose text
	 * matches a related value's label, ignoring case. If the checked button ends up disabled, the
	 * option's selection is cleared. For example, with sizes S, M and L and a color relating to M
	 * and L, S is disabled.
	 */
	private void invalidateRelatedOptions( List<ZensanexProductOptionValue> relatedValues, String relatedOptionCode )
	{
		final CustomRadioGroupWidget optionsView = ( CustomRadioGroupWidget ) findViewWithTag( relatedOptionCode );
		if( optionsView != null )
		{
			for( int i = 0; i < optionsView.getChildCount(); i++ )
			{
				
				optionsView.getChildAt( i ).setEnabled( false );
				
				if( optionsView.getChildAt( i ).getTag() instanceof String && ( ( String ) optionsView.getChildAt( i ).getTag() ).equalsIgnoreCase( "size" ) )
				{
					
					optionsView.getChildAt( i ).setBackgroundDrawable( Colors.getDisabledDrawableRadioButton() );
				}
				else
				{
					optionsView.getChildAt( i ).setBackgroundDrawable( Colors.getDisabledDrawableButton() );
				}
				
				for( ZensanexProductOptionValue value : relatedValues )
				{
					if( ( ( RadioButton ) optionsView.getChildAt( i ) ).getText().toString().equalsIgnoreCase( value.getLabel() ) )
					{
						optionsView.getChildAt( i ).setEnabled( true );
						if( optionsView.getChildAt( i ).getTag() instanceof String && ( ( String ) optionsView.getChildAt( i ).getTag() ).equalsIgnoreCase( "size" ) )
						{
							optionsView.getChildAt( i ).setBackgroundDrawable( Colors.getStateDrawableRadioButton() );
						}
						else
						{
							optionsView.getChildAt( i ).setBackgroundDrawable( Colors.getStateDrawableButton() );
						}
					}
				}
				
			}
			if( optionsView.getCheckedRadioButton() != null && !optionsView.getCheckedRadioButton().isEnabled() )
			{
				for( ZensanexProductOption option : product.getOptions() )
				{
					if( option.getCode().equalsIgnoreCase( relatedOptionCode ) )
					{
						option.setSelectedValue( null );
						optionsView.clearChoice();
					}
				}
			}
			
		}
	}
	
}
