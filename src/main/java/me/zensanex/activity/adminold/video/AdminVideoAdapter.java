package me.zensanex.activity.adminold.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.zensanex.activity.adminold.selectPhoto.AdminItemPhoto;
import me.zensanex.core.util.AppUtil;

/**
 * Selectable video gallery. Handles the selection of a specific video and the
 * total count of the selected videos
 */
public class AdminVideoAdapter extends BaseAdapter {
	public static final int CAMERA = 0;
	private Context context;
	/**
	 * This is a grid position, so it includes the camera tile offset. A value of -1 means nothing
	 * is selected.
	 */
	private int selectedItem;

	/* List of the file path and thumbnail path names */
	private List<String> filePaths;
	private List<String> thumbPaths;

	public AdminVideoAdapter(Context context, LinkedHashMap<String, String> paths) {
		this.context = context;

		/* Populate the thumb and file path lists */
		filePaths = new ArrayList<String>(paths.keySet());
		// A LinkedHashMap iterates keys and values in the same insertion order, so both lists line
		// up by index.
		thumbPaths = new ArrayList<String>(paths.values());

		selectedItem = -1;
	}

	/**
	 * Adds a recently captured video to the top of the list
	 */
	public void addItem(String path) {
		if (path != null) {
			filePaths.add(0, path);
			// A captured video uses its own file path as its thumbnail.
			thumbPaths.add(0, path);
			// notifyDataSetChanged must run on the main thread.
			AppUtil.crashOnNotMainThread();
			notifyDataSetChanged();
		}
	}

	public void selectImage(int position) {
		if (isSelectedItem(position)) {
			// Selecting the selected item again clears it, so at most one video is ever selected.
			selectedItem = -1;
		} else {
			selectedItem = position;
		}
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	public String getSelectedVideoPath() {
		// The grid position is shifted past the camera tile: selection 1 maps to filePaths[0].
		// Call this only while a video is selected.
		return filePaths.get(selectedItem - 1);
	}

	public boolean isSelectedItem(int position) {
		return selectedItem == position;
	}

	public int getSelectedIndex(int position) {
		if (selectedItem == position) {
			return 0;
		}
		return -1;
	}

	/**
	 * Get the selected count of the table
	 * 
	 * @return Returns the total count
	 */
	public int getSelectedCount() {
		return selectedItem >= 0 ? 1 : 0;
	}

	/**
	 * Returns the selectedItem index
	 * 
	 * @return Current selected Item
	 */
	public int getSelectedItem() {
		return selectedItem;
	}

	@Override
	public int getCount() {
		// One extra for the camera tile, so an empty gallery still shows one cell.
		return filePaths.size() + 1;
	}

	@Override
	public String getItem(int position) {
		return position == CAMERA ? null : filePaths.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String filepath = getItem(position);
		AdminItemPhoto v;
		if (convertView == null) {
			v = new AdminItemPhoto(context);
		} else {
			v = (AdminItemPhoto) convertView;
		}

		if (position == CAMERA) {
			v.setImageCamera();
		} else {
			v.bindAsVideo(filepath, getSelectedIndex(position),
					getSelectedCount());
		}

		return v;
	}
}
