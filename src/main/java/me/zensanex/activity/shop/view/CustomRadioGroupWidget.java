/*
 * A grid whose buttons act as one single-choice group, because RadioGroup does not manage radio
 * buttons nested in a GridLayout. Callers report clicks through setCheckedButton.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RadioButton;

public class CustomRadioGroupWidget extends GridLayout
{
	private static final String	TAG	= CustomRadioGroupWidget.class.getSimpleName();
	private RadioButton	activeRadioButton;
	
	public CustomRadioGroupWidget( final Context context, final AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	/**
	 * Only this constructor sets horizontal flow and default margins.
	 */
	public CustomRadioGroupWidget( Context context )
	{
		super( context );
		this.setOrientation( GridLayout.HORIZONTAL );
		this.setUseDefaultMargins( true );
	}
	
	/**
	 * Unchecks the previous button before checking the new one, so clicking the same button again
	 * leaves it checked.
	 */
	public void setCheckedButton( final View v )
	{
		final RadioButton rb = ( ( RadioButton ) v );
		if( activeRadioButton != null )
		{
			activeRadioButton.setChecked( false );
		}
		rb.setChecked( true );
		activeRadioButton = rb;
	}

	public int getCheckedRadioButtonId() {
		return activeRadioButton != null ? activeRadioButton.getId() : -1;
	}

	public RadioButton getCheckedRadioButton() {
		return activeRadioButton != null ? activeRadioButton : null;
	}

	/**
	 * A button must have been checked first. The reference is kept, so getCheckedRadioButton still
	 * returns this button afterwards.
	 */
	public void clearChoice()
	{
		activeRadioButton.setChecked( false );
	}


	
	/**
	 * Replaces any params on the child, so it takes the next free cell, centred in its row and
	 * left-aligned in its column.
	 */
	@Override
	public void addView( View child )
	{
		Spec rowSpec = GridLayout.spec( GridLayout.UNDEFINED, GridLayout.CENTER );
		Spec colSpec = GridLayout.spec( GridLayout.UNDEFINED, GridLayout.LEFT );
		child.setLayoutParams( new GridLayout.LayoutParams( rowSpec, colSpec ) );
		super.addView( child );
		
	}
}
