/*
 * Backs an image picker grid whose first cell is a camera cell and whose other cells are pictures
 * from a map of keys to thumbnails. Selections are stored as adapter positions, so picture i in
 * the lists sits at position i + 1. Changes that shift pictures, insertItem and setItems, also
 * shift or rebuild the selection. selectImage toggles a position and caps the selection at
 * maxSelectedItems, and each change checks that it is on the main thread before refreshing.
 */
package me.zensanex.activity.imagepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;

public class ImagePickerAdapter extends BaseAdapter {

    private static final String TAG = ImagePickerAdapter.class.getSimpleName();

    public static final int CAMERA_VIEW_TYPE = 0;
    public static final int PICTURE_VIEW_TYPE = 1;

    private Context context;

    private List<String> items;
    private List<String> thumbs;
    /**
     * Positions in the order they were picked; a position's index here is passed to the view as
     * its selection number.
     */
    private List<Integer> selectedItems;
    /**
     * Zero or less means the selection has no cap.
     */
    private int maxSelectedItems = 1;

    public ImagePickerAdapter(Context context, LinkedHashMap<String, String> items, int maxItems) {
        this.context = context;
        if (items != null) {
            this.items = new ArrayList<>(items.keySet());
            this.thumbs = new ArrayList<>(items.values());
        } else {
            this.items = new ArrayList<>();
            this.thumbs = new ArrayList<>();
        }
        this.selectedItems = new ArrayList<>();
        this.maxSelectedItems = maxItems;
    }

    public ImagePickerAdapter(Context context, LinkedHashMap<String, String> items) {
        this(context, items, 1);
    }

    /**
     * Example with a cap of 2: selected [3, 5], tapping 7 replaces the last pick, giving [3, 7];
     * tapping 3 again removes it, leaving [7].
     */
    public void selectImage(int position) {
        int i = getSelectedIndex(position);
        if (i >= 0) {
            selectedItems.remove(i);
        } else {
            if (maxSelectedItems > 0) {
                if (selectedItems.size() == maxSelectedItems) {
                    selectedItems.set(selectedItems.size() - 1, position);
                } else {
                    selectedItems.add(position);
                }
            } else {
                selectedItems.add(position);
            }
        }

        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public void addItem(String item) {
        items.add(item);
        // An added picture is used as its own thumbnail.
        thumbs.add(item);
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    /**
     * The new picture takes position 1, after the camera cell, so each stored position moves up by
     * one to keep pointing at the same picture: [2] becomes [3].
     */
    public void insertItem(String item) {
        items.add(0, item);
        thumbs.add(0, item);
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedItems.set(i, selectedItems.get(i) + 1);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<String> getSelectedItems() {
        List<String> list = new ArrayList<>();
        for (int i : selectedItems) {
            // Subtracting one turns an adapter position into a list index, skipping the camera
            // cell.
            list.add(items.get(i - 1));
        }
        return list;
    }

    /**
     * Returns where the position sits in the pick order, or -1 when it is not selected.
     */
    public int getSelectedIndex(int position) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (position == selectedItems.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public void setMaxSelectedItems(int maxSelectedItems) {
        this.maxSelectedItems = maxSelectedItems;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? CAMERA_VIEW_TYPE : PICTURE_VIEW_TYPE;
    }

    @Override
    public int getCount() {
        // There is always at least one cell, the camera cell.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public String getItem(int position) {
        String result = null;
        if (getItemViewType(position) == CAMERA_VIEW_TYPE) {
            //camera view
        } else {
            if (items != null && items.size() > 0) {
                String thumb = thumbs.get(position - 1);
                // An empty thumbnail falls back to the key; position 0, the camera cell, yields
                // null.
                result = Utils.isEmpty(thumb) ? items.get(position - 1) : thumb;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Both cell types use ImagePickerView, so a recycled view of either type can be reused for
        // the other.
        ImagePickerView imagePickerView = (ImagePickerView) view;
        if (imagePickerView == null) {
            imagePickerView = new ImagePickerView(context);
        }

        if (getItemViewType(position) == CAMERA_VIEW_TYPE) {
            imagePickerView.setImageCamera();
        } else {
            imagePickerView.bindData(getItem(position), getSelectedIndex(position), selectedItems.size());
        }

        return imagePickerView;
    }

    public void setItems(LinkedHashMap<String, String> items) {
        // Selected keys are read first, while the stored positions still index the old lists.
        List<String> selected = getSelectedItems();
        if (items != null) {
            // LinkedHashMap walks keys and values in the same order, so index i of both lists
            // describes one entry. Selected pictures still present stay selected at their new positions.
            this.items = new ArrayList<>(items.keySet());
            this.thumbs = new ArrayList<>(items.values());
        } else {
            this.items = new ArrayList<>();
            this.thumbs = new ArrayList<>();
        }
        selectedItems.clear();
        for (String s : selected) {
            int p = this.items.indexOf(s);
            if (p >= 0) {
                // Plus one for the camera cell: a kept key now at index 4 is selected as position
                // 5, and keys no longer in the map drop out of the selection.
                selectedItems.add(p + 1);
            }
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

}
