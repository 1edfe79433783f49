/*
 * Maps an index to a chat message background colour. The colour strings are loaded from a resource
 * array on first use, and an index past its end falls back to the green colour resource.
 */
package me.zensanex.activity.chat.drawable;

import android.graphics.Color;

import me.zensanex.R;
import me.zensanex.core.ApplicationLoader;

public class ColorHelper {
	
	static String[] bg_colors;
	static String[] tx_colors;
	
	
	public static int getMessageBackgroundColor( int ind ) {
		
		if ( bg_colors == null )
		{
			bg_colors = ApplicationLoader.getInstance().getResources().getStringArray( R.array.chat_message_bg_colors );
		}
		
		// ind must not be negative, since only the upper bound is checked.
		return ind < bg_colors.length ? 
				Color.parseColor( bg_colors[ ind ] ) : ApplicationLoader.getInstance().getResources().getColor( R.color.zensanex_green_color );
	}

}
