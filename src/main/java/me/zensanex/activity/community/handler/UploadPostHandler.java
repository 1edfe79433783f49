/*
 * Uploads a post's media and then creates or edits the post, as a chain of asynchronous steps.
 * startUpload stores its arguments in fields and runs uploadVideo; success there calls
 * uploadPhoto, and success there calls sendPost, which passes the stored callback on to the post
 * request. A step whose path is null, empty or already starts with "http" is skipped, and the
 * chain moves straight on. A failed upload hands its result and status to the callback and ends
 * the chain. All steps share the same fields, so one handler carries one upload at a time.
 */
package me.zensanex.activity.community.handler;

import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.response.ZensanexUploadedVideo;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadCommunityNew;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class UploadPostHandler {

    private String videoUrl, imageUrl, text;
    private IThreadCallback callback;
    private ZensanexUploadedImage coverImage;
    /**
     * Read only when sendPost runs, which may be after the uploads finish, so it should be set
     * before startUpload.
     */
    public boolean isVerified = false;
    /**
     * When non-null, sendPost edits this post instead of creating a new one.
     */
    private ZensanexStreamPost editedPost;

    public void startUpload(String videoUrl, String imageUrl, String text, IThreadCallback callback) {
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        this.text = text;
        this.callback = callback;

        uploadVideo();
    }

    public void startUpload(String videoUrl, String imageUrl, String text, ZensanexStreamPost editedPost, IThreadCallback callback) {
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        this.text = text;
        this.callback = callback;
        this.editedPost = editedPost;

        uploadVideo();
    }

    private void uploadVideo() {
        if(videoUrl != null && videoUrl.length() > 0 && !videoUrl.startsWith("http")) {
            ZensanexThreadMedia.uploadVideo(3, videoUrl, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if(message == ZensanexResponseType.SUCCESS && result instanceof ZensanexUploadedVideo) {
                        // Replaces the local path with the uploaded address, so sendPost sends the
                        // remote URL.
                        videoUrl = ((ZensanexUploadedVideo) result).getUrl();

                        uploadPhoto();
                    } else if(callback != null) {
                        callback.onFinish(result, message);
                    }
                }
            });
        } else {
            uploadPhoto();
        }
    }

    private void uploadPhoto() {
        if(imageUrl != null && imageUrl.length() > 0 && !imageUrl.startsWith("http")) {
            ZensanexThreadMedia.uploadImage(0, imageUrl, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if(message == ZensanexResponseType.SUCCESS && result instanceof ZensanexUploadedImage) {
                        // imageUrl keeps the local path; the uploaded image reaches the request as
                        // coverImage.
                        coverImage = (ZensanexUploadedImage) result;

                        sendPost();
                    } else if(callback != null) {
                        callback.onFinish(result, message);
                    }
                }
            });
        } else {
            sendPost();
        }
    }

    private void sendPost() {
        if(editedPost == null) {
            ZensanexThreadCommunityNew.sendPost(ApplicationLoader.getInstance().getHubId(), text, coverImage, videoUrl, isVerified, callback);
        } else {
            ZensanexThreadCommunityNew.editPost(ApplicationLoader.getInstance().getHubId(), editedPost, videoUrl, imageUrl, coverImage, text, isVerified, callback);
        }
    }

}
