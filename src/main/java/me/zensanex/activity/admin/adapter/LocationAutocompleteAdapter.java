/*
 * Shows a list of address strings in the platform's one-line dropdown item, binding each string to
 * that item's text1 view.
 */
package me.zensanex.activity.admin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class LocationAutocompleteAdapter extends ArrayAdapter<String>
{
	public LocationAutocompleteAdapter(Context context, List<String> addresses)
	{
		super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, addresses);
	}
}
