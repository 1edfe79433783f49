/*
 * Adapts a picker grid for video attachments. setItems splits an ordered map into a list of its
 * keys, which are bound to each cell, and a parallel list of its values, and it clears the
 * selection. Selections are held as positions into the key list. selectImage toggles them under an
 * optional cap, and getSelectedItems maps them back to keys. Each change calls
 * notifyDataSetChanged so the grid redraws.
 */
package me.zensanex.activity.community.topic.create.attachments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.zensanex.activity.imagepicker.ImagePickerAdapter;
import me.zensanex.activity.imagepicker.ImagePickerVideoView;
import me.zensanex.core.util.AppUtil;

public class VideoAttachmentAdapter extends ImagePickerAdapter {

    private List<String> items;
    private List<String> thumbs;
    private List<Integer> selectedItems;
    private Context context;
    /**
     * A value of zero or below means selectImage puts no cap on selections.
     */
    private int mMaxSelectedItems;


    public VideoAttachmentAdapter(Context context, LinkedHashMap<String, String> items, int maxSelectedItems) {
        super(context, items, maxSelectedItems);
        this.context = context;
        this.selectedItems = new ArrayList<>();
        this.mMaxSelectedItems = maxSelectedItems;
    }

    @Override
    public int getCount() {
        // Zero until setItems has supplied a list, so the grid shows no cells before then.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so any view the grid hands back here must be an
        // ImagePickerVideoView.
        ImagePickerVideoView imagePickerLayout = (ImagePickerVideoView) convertView;
        if (imagePickerLayout == null) {
            imagePickerLayout = new ImagePickerVideoView(context);
        }
        if (items != null) {
            imagePickerLayout.bindData(items.get(position));
        }
        return imagePickerLayout;
    }

    @Override
    public void setItems(LinkedHashMap<String, String> items) {
        super.setItems(items);

        if (items != null) {
            // values() and keySet() of a LinkedHashMap iterate in insertion order, so thumbs and
            // items stay index-aligned.
            this.thumbs = new ArrayList<>(items.values());
            this.items = new ArrayList<>(items.keySet());
        } else {
            this.thumbs = new ArrayList<>();
            this.items = new ArrayList<>();
        }
        // Selections are positions into the previous list and do not carry over.
        this.selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public List<String> getSelectedItems() {
        List<String> result = new ArrayList<>();
        // Keys come back in the order they were selected, not in grid order.
        for (int position : selectedItems) {
            result.add(items.get(position));
        }
        return result;
    }

    @Override
    public void selectImage(int position) {
        int selectedIndex = getSelectedIndex(position);
        if (selectedIndex >= 0) {
            // Deselect
            selectedItems.remove(selectedIndex);
        } else if (mMaxSelectedItems > 0) {
            // Select, don't exceeding max
            if (selectedItems.size() == mMaxSelectedItems) {
                // At the cap, the new position replaces the most recent selection. With a cap of 3
                // and selected positions [1, 4, 7], tapping 9 gives [1, 4, 9].
                selectedItems.set(selectedItems.size() - 1, position);
            } else {
                selectedItems.add(position);
            }
        } else {
            // Select without limiting
            selectedItems.add(position);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }
}
