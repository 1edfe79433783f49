package me.zensanex.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Image decoder for the image loader that also shows videos: a video Uri (a file with a video
 * type, or a media-store video) is decoded to its mini thumbnail; everything else goes to the
 * wrapped image decoder.
 */
public class SmartUriDecoder implements ImageDecoder {
    private final ContentResolver contentResolver;
    private final BaseImageDecoder imageDecoder;

    public SmartUriDecoder(ContentResolver contentResolver, BaseImageDecoder imageDecoder) {
        this.contentResolver = contentResolver;
        this.imageDecoder = imageDecoder;
    }

    /**
     * The original Uri decides, because the loader may hand over its disk-cache copy for decoding.
     */
    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Uri uri = Uri.parse(imageDecodingInfo.getOriginalImageUri());
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme) && isVideoType(mimeTypeOfFile(uri))) {
            return ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && isVideoType(contentResolver.getType(uri))) {
            return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, ContentUris.parseId(uri),
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
        return imageDecoder.decode(imageDecodingInfo);
    }

    private static String mimeTypeOfFile(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    private static boolean isVideoType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
