/*
 * Lists places for a single choice, showing each place's name and vicinity and marking one row as
 * selected and checked. addItems replaces the whole list and addItem inserts at the front, and
 * both call notifyDataSetChanged so the list redraws. The selection is kept as a row index apart
 * from the data, and getView compares each position with it when binding a row.
 */
package me.zensanex.activity.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.google.Place;
import me.zensanex.core.Fonts;

public class PlacesAdapter extends BaseAdapter
{
	private Context context;
	private List<Place> places = new ArrayList<Place>();
	/**
	 * -1 matches no row, so nothing is marked until setSelected sets an index in range.
	 */
	private int selectedIndex = -1;

	public PlacesAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return places.size();
	}

	@Override
	public Object getItem(int position)
	{
		return places.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder viewHolder;

		// A row is inflated once and its child views cached in a Holder tag, so recycled rows skip
		// the view lookups.
		if (convertView == null)
		{
			viewHolder = new Holder();

			convertView = LayoutInflater.from(context).inflate(R.layout.places_list_item, parent, false);
			viewHolder.placeNameView = (TextView) convertView.findViewById(R.id.placeName);
			viewHolder.placeNameView.setTypeface(Fonts.helveticaNeue);

			viewHolder.addressView = (TextView) convertView.findViewById(R.id.addressName);
			viewHolder.addressView.setTypeface(Fonts.helveticaNeueLight);

			viewHolder.selectedCheckbox = (CheckBox) convertView.findViewById(R.id.selectionCheckbox);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (Holder) convertView.getTag();
		}

		Place placeInfo = places.get(position);
		// A null entry leaves a recycled row showing the previous place's text.
		if (placeInfo != null)
		{
			viewHolder.placeNameView.setText(placeInfo.getName());
			viewHolder.addressView.setText(placeInfo.getVicinity());
		}

		// Set on every bind, so a recycled row that was selected is cleared when it shows another
		// position.
		convertView.setSelected(selectedIndex == position);
		convertView.findViewById(R.id.selectionCheckbox).setVisibility((selectedIndex == position) ? View.VISIBLE : View.INVISIBLE);
		((CheckBox) convertView.findViewById(R.id.selectionCheckbox)).setChecked((selectedIndex == position));
		return convertView;
	}

	public void setSelected(int i)
	{
		// The stored index is three below the argument: setSelected(5) marks row 2, and
		// setSelected(3) marks row 0.
		this.selectedIndex = i - 3;
	}

	public void addItems(List<Place> values)
	{
		places.clear();
		places.addAll(values);
		notifyDataSetChanged();
	}
	
	public void addItem(String address)
	{
		// Inserting at index 0 shifts every existing place down one row while selectedIndex stays
		// the same, so the mark lands on a different place.
		places.add(0, new Place(address));
		notifyDataSetChanged();
	}
	
	static class Holder
	{
		TextView placeNameView;
		TextView addressView;
		CheckBox selectedCheckbox;
	}
}
