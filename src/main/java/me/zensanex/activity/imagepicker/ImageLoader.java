/*
 * Reads the gallery's image map on a background thread through FileUtils, using the loader's
 * context; a LinkedHashMap keeps its key and value order paired, which ImagePickerAdapter relies
 * on.
 */
package me.zensanex.activity.imagepicker;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import me.zensanex.core.FileUtils;

public class ImageLoader extends AsyncTaskLoader<LinkedHashMap<String, String>> {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private WeakReference<Activity> weakReference;

    public ImageLoader(Activity activity) {
        super(activity);
        weakReference = new WeakReference<>(activity);
    }

    @Override
    public LinkedHashMap<String, String> loadInBackground() {
        return FileUtils.getMiniImagesFromGallery(getContext());
    }
}
