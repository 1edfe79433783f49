package me.zensanex.activity.adminold.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import me.zensanex.activity.views.EcoGallery;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.utils.Logger;

public class AdminGalleryAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so AdminPhotoFragment's imgPaths is the list read here.
     */
    private List<String> list;
    private Context context;
    private int height;

    public AdminGalleryAdapter(List<String> list, Context c) {
        this.list = list;
        this.context = c;
        // Each item is 60% of the screen height; for example, 1920 px gives 1152 px. The value is
        // computed once, when the adapter is built.
        height = (int) ((float) ScreenUtils.getScreenHeight(context) * 0.6);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        URLImageView imageView;
        // A new view is created only when none is recycled; a recycled view keeps its layout
        // params and scale type and just gets a new image.
        if (convertView == null) {
            imageView = new URLImageView(context);
            EcoGallery.LayoutParams params = new EcoGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = imageView;
        } else {
            imageView = (URLImageView) convertView;
        }
        Logger.i(AdminGalleryAdapter.class.getSimpleName(), "Path: " + getItem(position) + " Position: " + position);
        imageView.loadBitmapFromURL("file://" + getItem(position));

        return convertView;
    }
}
