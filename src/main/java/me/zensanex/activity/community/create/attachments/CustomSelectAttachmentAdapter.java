/*
 * Backs the attachment grid, where position 0 is always a camera tile and positions 1..n map to
 * index position-1 in two parallel lists: media paths, taken from the keys of the map passed to
 * setItems, and thumbnail paths, taken from its values. The selection is an ordered list of grid
 * positions, and selectImage toggles entries in it. getItemViewType decides from the path suffix
 * whether getView binds a tile as the camera, as a picture or as a video. getSelectedItems turns
 * the stored positions back into media paths for the caller.
 */
package me.zensanex.activity.community.create.attachments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.zensanex.activity.imagepicker.ImagePickerView;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.Utils;

public class CustomSelectAttachmentAdapter extends BaseAdapter {

    public static final int CAMERA_VIEW_TYPE = 0;
    public static final int PICTURE_VIEW_TYPE = 1;
    public static final int VIDEO_VIEW_TYPE = 2;

    private List<String> items;
    private List<String> thumbs;
    private Context context;
    private int maxSelectedItems;
    List<Integer> selectedItems;

    public CustomSelectAttachmentAdapter(Context context, int maxSelectedItems) {
        this.context = context;
        this.maxSelectedItems = maxSelectedItems;
        selectedItems = new ArrayList<>();
    }

    /**
     * Linear search that returns where the position sits in the selection order, or -1 if it is
     * not selected; with selections [5, 2], position 2 gives 1. getView passes this index to
     * ImagePickerView.
     */
    public int getSelectedIndex(int position) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (position == selectedItems.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Subtracts 1 to skip the camera tile, so position 3 maps to items.get(2); the paths come out
     * in selection order in a freshly built list.
     */
    public List<String> getSelectedItems() {
        List<String> _selected = new ArrayList<>();
        for (Integer i : selectedItems) {
            _selected.add(items.get(i - 1));
        }
        return _selected;
    }

    /**
     * A selected position is removed; otherwise it is appended, with no cap when maxSelectedItems
     * is 0 or negative. With a cap of 1, tapping 4 and then 7 leaves [7]. The thread check must
     * come before notifyDataSetChanged, so the adapter may only be changed on the main thread.
     */
    public void selectImage(int position) {
        int index = getSelectedIndex(position);
        if (index >= 0) {
            selectedItems.remove(index);
        } else {
            if (maxSelectedItems > 0) {
                // at the limit the last selection is replaced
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

    public void setMaxSelectedItems(int maxSelectedItems) {
        this.maxSelectedItems = maxSelectedItems;
    }

    @Override
    public int getCount() {
        // The extra slot is the camera tile, so before setItems the grid shows just that tile.
        return thumbs != null ? thumbs.size() + 1 : 1;
    }

    @Override
    public String getItem(int position) {
        if (getItemViewType(position) == CAMERA_VIEW_TYPE) {
            return null;
        }
        if (items != null && items.size() > 0) {
            // Falls back to the full media path when the thumbnail path is empty; both lists come
            // from the same map, so index position-1 is valid in each.
            return !Utils.isEmpty(thumbs.get(position - 1)) ? thumbs.get(position - 1) : items.get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any path ending in "mp4" is a video, and a null path counts as a picture.
        return position == 0 ? CAMERA_VIEW_TYPE : (items != null && items.get(position - 1) != null && items.get(position - 1).endsWith("mp4") ? VIDEO_VIEW_TYPE : PICTURE_VIEW_TYPE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view type is drawn by ImagePickerView, so any recycled view can be cast and
        // rebound.
        ImagePickerView imagePickerView = (ImagePickerView) convertView;

        if (imagePickerView == null) {
            imagePickerView = new ImagePickerView(context);
        }

        if (getItemViewType(position) == CAMERA_VIEW_TYPE) {
            imagePickerView.setImageCamera();
        } else if (getItemViewType(position) == PICTURE_VIEW_TYPE) {
            imagePickerView.bindData(getItem(position), getSelectedIndex(position), selectedItems.size());
        } else {
            // Videos bind the full media path rather than the thumbnail.
            imagePickerView.bindAsVideo(items.get(position - 1), getSelectedIndex(position), selectedItems.size());
        }

        return imagePickerView;
    }

    /**
     * The map's iteration order keeps keys and values aligned index by index; a null map gives two
     * empty lists.
     */
    public void setItems(LinkedHashMap<String, String> thumbs) {
        if (thumbs != null) {
            this.thumbs = new ArrayList<>(thumbs.values());
            this.items = new ArrayList<>(thumbs.keySet());
        } else {
            this.thumbs = new ArrayList<>();
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

}
