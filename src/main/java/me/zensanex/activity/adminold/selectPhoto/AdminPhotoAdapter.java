/*
 * Grid adapter for a photo picker whose first cell, position 0, is a camera tile; the remaining
 * cells show entries from a map of file paths to thumbnail paths. Adapter positions therefore sit
 * one above list indices: position p shows thumbPaths[p - 1]. The selection is kept as positions
 * in the order they were tapped. AdminItemPhoto turns it into check marks or numbers, and
 * getSelectedItems maps it back to full file paths.
 */
package me.zensanex.activity.adminold.selectPhoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.zensanex.core.util.AppUtil;

public class AdminPhotoAdapter extends BaseAdapter{

    private Context context;

    private List<String> filePaths;
    private List<String> thumbPaths;
    private List<Integer> selectedItems;
    private int maxSelectedItems;
    
    public static final int CAMERA = 0;
    public static final int IMAGE = 1;
    public static final int TYPE_COUNT = 2;
    
    public AdminPhotoAdapter(Context c, LinkedHashMap<String, String> paths) {
        context = c;
        // The keySet and values of a LinkedHashMap iterate in the same insertion order, so the two
        // lists stay index-aligned.
        filePaths = new ArrayList<String>(paths.keySet());
        thumbPaths = new ArrayList<String>(paths.values());
        selectedItems = new ArrayList<Integer>();
        maxSelectedItems = 0;
    }
    
    /**
     * Toggles a position. A selected position is removed, which shifts the numbers of later picks
     * down by one. When a positive maximum is already reached, the newest pick is replaced: with
     * max 2 and [3, 5], a tap on 7 gives [3, 7]. A maximum of 0 means no limit.
     */
    public void selectImage(int position) {
        int i = getSelectedIndex(position);
        if (i >= 0) {
            selectedItems.remove(i);
        }
        else if (maxSelectedItems > 0){
            if (selectedItems.size() == maxSelectedItems) {
                selectedItems.set(selectedItems.size() - 1, position);    
            }
            else {
                selectedItems.add(position);
            }
        }
        else {
            selectedItems.add(position);
        }

        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }
    
    public void addItem(String path) {
        // An added path serves as its own thumbnail.
        filePaths.add(path);
        thumbPaths.add(path);
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }
    
    /**
     * A linear search that returns where the position sits in the selection order, or -1 if it is
     * not selected.
     */
    public int getSelectedIndex(int position) {
        int i = -1;

        for(i = 0; i < selectedItems.size(); i++) {
            if (position == selectedItems.get(i)) {
                return i;
            }
        }

        return -1;
    }
    
    public int getSelectedCount() {
        return selectedItems.size();
    }
    
    public List<String> getSelectedItems() {
        List<String> values = new ArrayList<String>();

        for (Integer index : selectedItems) {
            // index - 1 removes the camera-cell offset. The file paths are returned, not the
            // thumbnails.
            values.add(filePaths.get(index - 1));
        }
        
        return values;
    }
    
    public void setMaxSelectedItems(int max) {
        maxSelectedItems = max;
    }

    @Override
    public int getCount() {
        return filePaths.size() + 1;
    }

    @Override
    public String getItem(int i) {
        return (i == 0) ? null : thumbPaths.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? CAMERA : IMAGE;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);

        AdminItemPhoto item;

        // Both view types use AdminItemPhoto, so any recycled view can be cast and rebound.
        if (view == null) {
            item = new AdminItemPhoto(context);
        }
        else {
            item = (AdminItemPhoto) view;
        }

        if (type == CAMERA) {
            item.setImageCamera();
        }
        else {
            String filepath = getItem(i);
            int selectedItemIndex = getSelectedIndex(i);

            item.bindAsImage(filepath, selectedItemIndex, selectedItems.size());
        }

        return item;
    }
}
