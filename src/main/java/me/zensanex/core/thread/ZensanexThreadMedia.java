/*
 * Loads images and video thumbnails and starts media uploads, reporting each outcome to an
 * IThreadCallback as a ZensanexResponseType with a payload. Image loads go through the Universal
 * Image Loader, either the singleton or a passed-in ImageLoader. URLs containing ".gif" are loaded
 * by Ion instead, so the animation plays in the ImageView. The resized-image entry points first
 * settle on a view size, then build a sized URL with Utils.getUrlResized before loading. Thumbnail
 * work runs on ZensanexThreadPoolExecutor, and uploads are handed to ZensanexProductionApi or
 * ZensanexBackendApi with the callback wrapped in a response handler.
 */
package me.zensanex.core.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import me.zensanex.api.ZensanexBackendApi;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadProgress;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

public class ZensanexThreadMedia {

    private static String TAG = ZensanexThreadMedia.class.getSimpleName();

    /**
     * Shared by downloadImage and the non-GIF path of downloadImageToView: the target view is
     * cleared before loading, EXIF orientation is applied, and results are cached both in memory
     * and on disk.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Loads the image into a Bitmap with no target view, using the loader's configured default
     * options. Success delivers the bitmap, while failure and cancellation both report FAIL with a
     * null payload, so a caller cannot tell them apart.
     */
    static void getBitmap(final IThreadCallback callback, String imgSrc) {

        ImageLoader.getInstance().loadImage(imgSrc, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // There is no need to handle this
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ZensanexThreadManager.performCallback(callback, loadedImage, ZensanexResponseType.SUCCESS);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
            }
        });
    }

    /**
     * Same flow as getBitmap but with imageOptions, so the result is kept in the memory and disk
     * caches. Every listener checks callback for null, so passing null just fills the caches and
     * reports nothing.
     */
    static void downloadImage(final IThreadCallback callback, String imageUrl) {
        ImageLoader.getInstance().loadImage(imageUrl, ZensanexThreadMedia.imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // There is no need to handle this
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (null != callback){
                    ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (null != callback){
                    ZensanexThreadManager.performCallback(callback, loadedImage, ZensanexResponseType.SUCCESS);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (null != callback){
                    ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
                }
            }
        });
    }

    /**
     * Does nothing when view or resizedUrl is null, and then no callback fires at all. The GIF
     * test reads originalUrl, and a GIF is fetched at that original URL, so resizedUrl is only
     * used for other images.
     */
    private static void downloadImageToView(final ImageLoader imageLoader, final String resizedUrl, final String originalUrl, final ImageView view, final IThreadCallback callback){
        if (null != view && null != resizedUrl){
            // Matches the substring anywhere, so a URL such as .../a.gif?x=1 also takes the Ion
            // path.
            if (originalUrl != null && originalUrl.contains(".gif")) {
                //gif animation
                Ion.with(view.getContext())
                        .load(originalUrl)
                        .progressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                // Ion reports byte counts as long; they are narrowed to int to fit
                                // ZensanexUploadProgress.
                                ZensanexThreadManager.performCallback(callback, new ZensanexUploadProgress((int) downloaded, (int) total), ZensanexResponseType.PROGRESS);
                            }
                        })
                        .intoImageView(view)
                        .setCallback(new FutureCallback<ImageView>() {
                            @Override
                            public void onCompleted(Exception e, ImageView result) {
                                // Ion signals success with a null exception. The resulting
                                // ImageView is not passed on, so SUCCESS carries a null payload
                                // here, unlike the bitmap path below.
                                ZensanexThreadManager.performCallback(callback, null, null == e ? ZensanexResponseType.SUCCESS : ZensanexResponseType.FAIL);
                            }
                        });
            }
            else {
                // On success the decoded bitmap is both shown in the view and passed to the
                // callback.
                imageLoader.displayImage(resizedUrl, view, ZensanexThreadMedia.imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // There is no need to handle this
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (null != callback){
                            ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (null != callback){
                            ZensanexThreadManager.performCallback(callback, loadedImage, ZensanexResponseType.SUCCESS);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (null != callback){
                            ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
                        }
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        if(callback != null) {
                            // Progress goes straight to callback.onFinish rather than through
                            // ZensanexThreadManager.performCallback, so it arrives on whatever
                            // thread the loader reports progress from.
                            callback.onFinish(new ZensanexUploadProgress(current, total), ZensanexResponseType.PROGRESS);
                        }
                    }
                });
            }
        }
    }

    /**
     * Overload for non-avatar images; it forwards with isAvatar set to false.
     */
    public static void downloadResizedImage(final ImageLoader imageLoader, final String url, final ImageView view, final boolean isWatermark, final IThreadCallback callback){
        downloadResizedImage(imageLoader, url, view, isWatermark, false, callback);
    }

    /**
     * Same as downloadResizedImage but with isAvatar true, which is passed on to
     * Utils.getUrlResized.
     */
    public static void downloadResizedAvatarImage(final ImageLoader imageLoader, final String url, final ImageView view, final boolean isWatermark, final IThreadCallback callback){
        downloadResizedImage(imageLoader, url, view, isWatermark, true, callback);
    }

    /**
     * Chooses the size to request by trying, in order, the laid-out size, positive layout params,
     * an unconstrained measure, and finally the first global layout pass. view must be non-null
     * because its layout params are read before any check. MATCH_PARENT and WRAP_CONTENT are
     * negative constants, so such params fall through to measuring.
     */
    public static void downloadResizedImage(final ImageLoader imageLoader, final String url, final ImageView view, final boolean isWatermark, final boolean isAvatar, final IThreadCallback callback){

        final ViewGroup.LayoutParams params = view.getLayoutParams();

        if (view.getWidth() > 0 && view.getHeight() > 0){
            String finalUrl = Utils.getUrlResized(view.getContext(), url, view.getWidth(), view.getHeight(), isWatermark, isAvatar);
            ZensanexThreadMedia.downloadImageToView(imageLoader, finalUrl, url, view, callback);
        }
        else if (null != params && params.width > 0 && params.height > 0) {
            String finalUrl = Utils.getUrlResized(view.getContext(), url, params.width, params.height, isWatermark, isAvatar);
            ZensanexThreadMedia.downloadImageToView(imageLoader, finalUrl, url, view, callback);
        }
        else {
            // Both specs are 0, which means MeasureSpec UNSPECIFIED with size 0. This lets the
            // view report the size its content wants, for example a wrap_content ImageView that
            // already holds a drawable.
            view.measure(0, 0);

            if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0){
                String finalUrl = Utils.getUrlResized(view.getContext(), url, view.getMeasuredWidth(), view.getMeasuredHeight(), isWatermark, isAvatar);
                ZensanexThreadMedia.downloadImageToView(imageLoader, finalUrl, url, view, callback);
            }
            else {
                // Size is not known yet: wait for the first layout pass
                final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                // If the observer is no longer alive, no listener is added and the callback never
                // hears back.
                if (viewTreeObserver.isAlive()){
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // removeGlobalOnLayoutListener is the name used before API 16. The
                            // listener removes itself first so that later layout passes do not
                            // start the download again.
                            if (Build.VERSION.SDK_INT < 16) {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // Reads getWidth and getHeight after layout; these can still be 0 if
                            // the layout gives the view no size.
                            String finalUrl = Utils.getUrlResized(view.getContext(), url, view.getWidth(), view.getHeight(), isWatermark, isAvatar);
                            downloadImageToView(imageLoader, finalUrl, url, view, callback);
                        }
                    });
                }
            }
        }
    }

    /**
     * The returned handle can be used to cancel the request. The response is delivered through
     * ZensanexResponseHandler.
     */
    public static RequestHandle uploadImage(int outputType, String filepath, IThreadCallback zensanexCallback) {
        Logger.e(TAG, "Server uploadImage start");
        return ZensanexProductionApi.uploadMedia(outputType,filepath, new ZensanexResponseHandler(zensanexCallback));
    }


    /**
     * Uses the same ZensanexProductionApi.uploadMedia call as uploadImage, with outputType and the
     * path passed through unchanged. The request can be cancelled through the returned handle.
     */
    public static RequestHandle uploadVideo(int outputType, String videoFilePath, IThreadCallback zensanexCallback) {
        Logger.e(TAG, "Server uploadImage start");
        return ZensanexProductionApi.uploadMedia(outputType,videoFilePath, new ZensanexResponseHandler(zensanexCallback));
    }

    /**
     * Runs on ZensanexThreadPoolExecutor because frame extraction and decoding block.
     * thumbnailType 2 takes a frame with MediaMetadataRetriever and round-trips it through JPEG at
     * quality 100. Any other value is passed straight to ThumbnailUtils.createVideoThumbnail as
     * its kind.
     */
    static void getVideoThumbnail(final IThreadCallback callback, final String videoFilePath, final int thumbnailType) {

        ZensanexThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Bitmap thumbOutput = null;
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    if (thumbnailType == 2){
                        metaRetriever.setDataSource(videoFilePath);
                        Bitmap thumbBitmapOriginal = metaRetriever.getFrameAtTime(-1); // get a representative frame
                        if (null != thumbBitmapOriginal) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            thumbBitmapOriginal.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            // Re-decoding the compressed bytes yields a new Bitmap built from the
                            // JPEG data, not the retriever's frame object itself.
                            thumbOutput = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
                        }
                    }
                    else {
                        thumbOutput = ThumbnailUtils.createVideoThumbnail(videoFilePath, thumbnailType);
                    }
                    if (null != thumbOutput) {
                        ZensanexThreadManager.performCallback(callback, thumbOutput, ZensanexResponseType.SUCCESS);
                    }
                    else{
                        ZensanexThreadManager.performCallback(callback, null, ZensanexResponseType.FAIL);
                    }

                } catch (Exception e) {
                    // Any exception from setting the source, extracting the frame or decoding
                    // reports FAIL. thumbOutput is still null here unless the exception came after
                    // it was assigned.
                    ZensanexThreadManager.performCallback(callback, thumbOutput, ZensanexResponseType.FAIL);
                }
                finally {
                    try {
                        // Releases the native retriever on every path, including other thumbnail
                        // types where no data source was set; exceptions from release are ignored.
                        metaRetriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Takes no arguments beyond the callback; the server reply reaches it through
     * ZensanexResponseHandler.
     */
    static RequestHandle importFbAvatar(IThreadCallback callback) {
        Logger.e(TAG,"Server importFbAvatar start");
        return ZensanexProductionApi.importFbAvatar(new ZensanexResponseHandler(callback));
    }

    static RequestHandle uploadBackEndResource(IThreadCallback zensanexCallback, String hubId, String filepath) {
        return ZensanexBackendApi.uploadResources(hubId, filepath, new ZensanexResponseHandler(zensanexCallback));
    }

    /**
     * The same upload as uploadBackEndResource, differing only in the handler type,
     * ZensanexResponseWithProgressHandler, and in taking the callback last.
     */
    public static RequestHandle uploadBackEndResourceWithProgress(String hubId, String filepath, IThreadCallback zensanexCallback) {
        return ZensanexBackendApi.uploadResources(hubId, filepath, new ZensanexResponseWithProgressHandler(zensanexCallback));
    }

    /**
     * Sends the whole list in one uploadResources call and returns nothing, so the caller gets no
     * handle to cancel it.
     */
    static void uploadBackEndResources(IThreadCallback zensanexCallback, String hubId, List<String> listFilePathOrLink) {
        ZensanexBackendApi.uploadResources(hubId, listFilePathOrLink, new ZensanexResponseHandler(zensanexCallback));
    }

    /**
     * On the pool, makes a thumbnail with ThumbnailUtils kind 2, encodes it as JPEG at quality 100
     * and uploads the bytes under the name "thumbnail.jpg". The response handler is built before
     * the task is queued and is reused by the later upload. A null thumbnail reports FAIL and
     * skips the upload.
     */
    static void uploadBackEndVideoThumbnail(final IThreadCallback zensanexCallback,  final String hubId, final String videoFilePath) {
        final ZensanexResponse response = new ZensanexResponseHandler(zensanexCallback);

        ZensanexThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFilePath, 2);
                if (null == thumb) {
                    ZensanexThreadManager.performCallback(zensanexCallback, null, ZensanexResponseType.FAIL);
                    return;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                // The stream wraps an in-memory copy of the JPEG bytes, so it stays readable after
                // this pool task returns.
                final InputStream is = new ByteArrayInputStream(stream.toByteArray());

                // Upload is started from the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZensanexBackendApi.uploadResources(hubId, is, "thumbnail.jpg", response);
                    }
                });
            }
        });


    }

}
