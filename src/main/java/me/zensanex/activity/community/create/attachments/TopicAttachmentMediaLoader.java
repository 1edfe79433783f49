/*
 * Builds on a background thread one ordered map of gallery media, with images from FileUtils first
 * and then videos, which are loaded only for the VIDEO and PHOTO_AND_VIDEO_AVIARY picker types.
 */
package me.zensanex.activity.community.create.attachments;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.core.FileUtils;

public class TopicAttachmentMediaLoader extends AsyncTaskLoader<LinkedHashMap<String, String>> {

    private WeakReference<Activity> weakReference;
    private ImagePickerType type;

    public TopicAttachmentMediaLoader(Activity activity, ImagePickerType type) {
        super(activity);
        weakReference = new WeakReference<>(activity);

        this.type = type;
    }

    @Override
    public LinkedHashMap<String, String> loadInBackground() {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        LinkedHashMap<String, String> thumbs = FileUtils.getMiniImagesFromGallery(getContext());
        LinkedHashMap<String, String> videos = null;
        if (type == ImagePickerType.VIDEO || type == ImagePickerType.PHOTO_AND_VIDEO_AVIARY) {
            videos = FileUtils.getVideos(getContext());
        }

        // Images go in before videos; a key present in both keeps its first position but takes the
        // video's value. Null is returned only when both sources are null, and empty maps still
        // produce an empty result.
        if (thumbs != null && videos != null) {
            result.putAll(thumbs);
            result.putAll(videos);

        } else if (thumbs != null) {
            result.putAll(thumbs);
        } else if (videos != null) {
            result.putAll(videos);
        } else {
            return null;
        }
        return result;
    }
}
