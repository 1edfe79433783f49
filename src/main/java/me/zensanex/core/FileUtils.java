package me.zensanex.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.zensanex.core.utils.Logger;

/**
 * Files for the camera and lists of the pictures and videos on the device.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * A new, empty file for the camera to write to: type 1 is a JPEG picture in the shared Pictures
     * folder, type 2 an MP4 video in the shared Movies folder, named by the current time. Returns
     * null for any other type or when the folder cannot be created.
     */
    public static Uri getOutputMediaFileUriFromCamera(int type) {
        String directory;
        String prefix;
        String extension;
        if (type == MEDIA_TYPE_IMAGE) {
            directory = Environment.DIRECTORY_PICTURES;
            prefix = "IMG_";
            extension = ".jpg";
        } else if (type == MEDIA_TYPE_VIDEO) {
            directory = Environment.DIRECTORY_MOVIES;
            prefix = "VID_";
            extension = ".mp4";
        } else {
            return null;
        }
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(directory);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Logger.e(TAG, "Cannot create directory " + mediaStorageDir.getAbsolutePath());
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(mediaStorageDir, prefix + timeStamp + extension));
    }

    /**
     * The file path of a picture picked from the gallery: a file Uri gives its own path, a content
     * Uri the path the media store holds for it. Null when the media store does not know the Uri.
     */
    public static String getFilePathFromGallery(Uri uri, Activity activity) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Every picture on the device, newest first, as file path mapped to the path of its mini
     * thumbnail ("" when the media store has none).
     */
    public static LinkedHashMap<String, String> getMiniImagesFromGallery(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, String> thumbnails = queryThumbnails(resolver, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
        return queryMedia(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, thumbnails);
    }

    /**
     * Every MP4 video on the device, newest first, as file path mapped to the path of its mini
     * thumbnail ("" when the media store has none).
     */
    public static LinkedHashMap<String, String> getVideos(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, String> thumbnails = queryThumbnails(resolver, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        return queryMedia(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.MIME_TYPE + "=?", new String[]{"video/mp4"}, thumbnails);
    }

    private static Map<Long, String> queryThumbnails(ContentResolver resolver, Uri uri, String mediaIdColumn,
                                                     String dataColumn, String kindColumn, int kind) {
        Map<Long, String> thumbnails = new HashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{mediaIdColumn, dataColumn}, kindColumn + "=?",
                new String[]{String.valueOf(kind)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    thumbnails.put(cursor.getLong(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }

    private static LinkedHashMap<String, String> queryMedia(ContentResolver resolver, Uri uri, String selection,
                                                            String[] selectionArgs, Map<Long, String> thumbnails) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path != null) {
                        String thumbnail = thumbnails.get(cursor.getLong(0));
                        result.put(path, thumbnail != null ? thumbnail : "");
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
