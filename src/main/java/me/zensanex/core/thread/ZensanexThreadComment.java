package me.zensanex.core.thread;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.ZensanexJsonHttpResponseHandler;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build and send comment requests. Each call chooses the community or regular
 * endpoint by its flag, and results reach the caller through a ZensanexResponseHandler wrapping the
 * given callback.
 */
public class ZensanexThreadComment {
    private static String TAG = ZensanexThreadComment.class.getSimpleName();

    /**
     * Use this method to send a new comment. If the specified parameter image is not empty, prior to calling the
     * 'create comment' method, its upload will be attempted.
     *
     * @param hubId    The destination hub ID.
     * @param comment  Plain text of the comment.
     * @param image    The path of the new image as String.
     * @param postId   The ID of the related post.
     * @param parentId The parent comment ID, if there is one.
     * @param callback The callback when the result is received.
     */
    public static RequestHandle sendPostComment(String hubId, String comment, String image, String postId, String parentId, String replyUserId, String tag,  boolean isCommunityPost, IThreadCallback callback) {
        // An empty or null image path skips the upload and creates the comment with no media.
        // SUCCESS is passed so the create step always runs.
        if (!Utils.isEmpty(image)) {
            return uploadImage(callback, hubId, comment, image, postId, parentId, replyUserId, tag, isCommunityPost);
        } else {
            return createComment(callback, hubId, comment, null, postId, parentId, replyUserId, tag, ZensanexResponseType.SUCCESS, isCommunityPost);
        }
    }

    public static RequestHandle getComment(IThreadCallback callback, String hubId, String postId, Integer from, Integer size, Integer numChildren, boolean isCommunityPost){
        Logger.e(TAG, "Server getComment start");

        return getComment(hubId, postId, from, size, numChildren, isCommunityPost, new ZensanexResponseHandler(callback));
    }

    /**
     * Uploads the image first and, if the upload succeeds, creates the comment with the uploaded image attached.
     *
     * @param hubId    The destination hub ID.
     * @param comment  Plain text of the comment.
     * @param image    The path of the new image as String.
     * @param postId   The ID of the related post.
     * @param parentId The parent comment ID, if there is one.
     * @param callback The callback when the result is received.
     */
    private static RequestHandle uploadImage(final IThreadCallback callback, final String hubId, final String comment, String image, final String postId, final String parentId, final String replyUserId, final String tag, final boolean isCommunityPost) {
        Logger.e(TAG, "Server uploadImage start");

        // The handle returned is the upload's, not the comment's. The create request starts later
        // inside this callback, and its handle is dropped, so cancelling this handle after the
        // upload ends does not stop the comment.
        return ZensanexThreadMedia.uploadImage(0, image, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    createComment(callback, hubId, comment, (ZensanexUploadedImage) result, postId, parentId, replyUserId, tag, message, isCommunityPost);
                } else {
                    // On upload failure no comment request is made. The caller gets a null result
                    // and the upload's failure type.
                    ZensanexThreadManager.performCallback(callback, null, message);
                }
            }
        });
    }

    /**
     * Use this method to send a comment with an already uploaded image. The 'create comment' method is called
     * immediately.
     *
     * @param hubId    The ID of the comment origin hub.
     * @param comment  The text of the comment to send.
     * @param image    The uploaded image.
     * @param postId   The ID of the related post.
     * @param parentId The parent comment ID, if there is one.
     * @param callback The callback to invoke at the method completion.
     */
    public static RequestHandle sendComplexComment(String hubId, String comment, ZensanexUploadedImage image, String postId, String parentId, String replyUserId, String tag, boolean isCommunityPost, IThreadCallback callback) {
        Logger.e(TAG, "Server sendComplexComment start");

        return createComment(hubId, comment, image != null ? image : null, postId, parentId, replyUserId, tag, isCommunityPost, new ZensanexResponseHandler(callback));
    }

    /**
     * Creates the comment only if the previous step succeeded; otherwise returns null.
     */
    private static RequestHandle createComment(IThreadCallback callback, String hubId, String comment, ZensanexUploadedImage image, String postId, String parentId, String replyUserId, String tag, ZensanexResponseType message, boolean isCommunityPost) {
        Logger.e(TAG, "Server createComment start");

        // Returns null without sending when the previous step did not succeed. Both callers here
        // only pass SUCCESS, so the request is always made.
        return message == ZensanexResponseType.SUCCESS ? createComment(hubId, comment, image != null ? image : null, postId, parentId, replyUserId, tag, isCommunityPost, new ZensanexResponseHandler(callback)) : null;
    }

    /**
     * The real internal implementation of the comment creation method. The specified image is used 'as is': if it is
     * empty, it is not attached to the comment.
     */
    public static RequestHandle createComment(String hubId, String comment, ZensanexUploadedImage image, String postId, String parentId, String replyUserId, String tag, boolean isCommunityPost, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    ZensanexPostComment streamComment;
                    // The server reply may wrap the comment in "result" or be the comment object
                    // itself. Both shapes are accepted.
                    if (jsonObject.has("result")) {
                        streamComment = new ZensanexPostComment(jsonObject.optJSONObject("result"));
                    } else {
                        streamComment = new ZensanexPostComment(jsonObject);

                    }
                    // The flag is one-shot: a successful create clears it, so "is_verified" goes
                    // out with only one comment. A failed request leaves it set, and the next
                    // comment sent carries it.
                    if (isVerified) {
                        isVerified = false;
                    }
                    response.onSuccess(streamComment);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);
        // Media is attached only for a non-empty image. Otherwise the key is left out entirely,
        // unlike editComment.
        if (!Utils.isEmpty(image)) {
            Utils.putToJSONObject(jsonObject, "media", image.toCommentJSONObject());
        }

        if (!Utils.isEmpty(comment)) {
            Utils.putToJSONObject(jsonObject, "comment", comment);
        }

        if (!Utils.isEmpty(postId)) {
            Utils.putToJSONObject(jsonObject, "post_id", postId);
        }

        if (!Utils.isEmpty(parentId)) {
            Utils.putToJSONObject(jsonObject, "parent_id", parentId);
        }

        if (!Utils.isEmpty(replyUserId)) {
            Utils.putToJSONObject(jsonObject, "reply_to_user_id", replyUserId);
        }

        if (!Utils.isEmpty(tag)) {
            Utils.putToJSONObject(jsonObject, "add_tag", tag);
        }

        // Read while the body is built, so the flag's value at send time decides the field, not
        // its value when the reply comes back.
        if(isVerified) {
            Utils.putToJSONObject(jsonObject, "is_verified", true);
        }

        // Called after all comment fields are set and before serialization, so the added actions
        // are part of the posted body.
        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        String apiUrl;

        if (isCommunityPost) {
            apiUrl = "community/comment";
        } else {
            apiUrl = "comment";
        }

        // If the body cannot be serialized, no request is sent, null is returned, and the callback
        // is never invoked.
        return se != null ? ZensanexProductionApi.getClient().post(ZensanexProductionApi.getContext(), ZensanexProductionApi.BASE_URL() + apiUrl, se, "application/json", responseHandler, true, true) : null;
    }

    /**
     * Call this method to mark a specific comment as spam.
     *
     * @param hubId     The ID of the hub where to search the comment.
     * @param commentId The ID of the comment to mark as spam.
     * @param callback  The callback to invoke at the method completion.
     */
    public static RequestHandle spamComment(String hubId, String commentId, boolean isCommunityPost, final IThreadCallback callback) {
        RequestHandle handle = null;
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // The response body is ignored. Any success status is reported as true.
                    response.onSuccess(true);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        if (isCommunityPost) {
            JSONObject jsonObject = new JSONObject();
            // With an empty commentId, an empty JSON body is still posted. hub_id is left out as
            // well.
            if (!Utils.isEmpty(commentId)) {
                Utils.putToJSONObject(jsonObject, "hub_id", hubId);
                Utils.putToJSONObject(jsonObject, "comment_id", commentId);
            }
            StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
            if (se != null) {
                handle = ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community/comment/spam", se, "application/json", responseHandler);
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            // The regular endpoint marks spam through a PUT carrying a one-element "spam" array.
            // hubId is not sent on this path.
            if (!Utils.isEmpty(commentId)) {
                JSONArray arr = new JSONArray();
                arr.put(commentId);
                Utils.putToJSONObject(jsonObject, "spam", arr);
            }
            StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
            if (se != null) {
                handle = ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "comment", se, "application/json", responseHandler);
            }
        }
        return handle;
    }

    /**
     * Call this method to edit an existing comment. If no image is given, the comment media is cleared.
     *
     * @param commentId The ID of the comment to edit.
     * @param comment   The new comment text.
     * @param image     The new comment image.
     * @param callback  The callback to invoke at the method completion.
     */
    public static RequestHandle editComment(String commentId, String comment, ZensanexUploadedImage image, boolean isCommunityPost, final IThreadCallback callback) {
        RequestHandle handle = null;
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    ZensanexPostComment streamComment = new ZensanexPostComment(jsonObject);
                    response.onSuccess(streamComment);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        // The hub comes from the global API state, not from the caller, unlike createComment.
        Utils.putToJSONObject(jsonObject, "hub_id", ZensanexProductionApi.getHubId());
        if (!Utils.isEmpty(image)) {
            Utils.putToJSONObject(jsonObject, "media", image.toCommentJSONObject());
        } else {
            // An empty "media" object is always sent when no image is given, so an edit without an
            // image clears the comment's media rather than keeping it.
            Utils.putToJSONObject(jsonObject, "media", new JSONObject());
        }
        if (!Utils.isEmpty(comment)) {
            Utils.putToJSONObject(jsonObject, "comment", comment);
        }
        if (!Utils.isEmpty(commentId)) {
            Utils.putToJSONObject(jsonObject, "comment_id", commentId);
        }
        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        String s = isCommunityPost ? "community/comment" : "comment";
        // When serialization fails, handle is still null, so null is returned and the callback is
        // not invoked.
        return se != null ? ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + s, se, "application/json", responseHandler) : handle;
    }

    public static RequestHandle getComment(String hubId, String postId, Integer from, Integer size, Integer numChildren, boolean isCommunityPost, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONArray jsonArray) {
                // Parsing runs on the pool thread, so response.onSuccess or onFail is also invoked
                // from that thread, not the HTTP callback thread.
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexPostComment> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new ZensanexPostComment(jsonArray.optJSONObject(i)));
                            }
                            response.onSuccess(list);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            // There is no JSON object to parse here, so the error is built from
                            // null.
                            response.onFail(ZensanexErrors.parseError(null));
                        }
                    }
                });
            }
        };

        RequestParams params = new RequestParams();

        params.put("post_id", postId);
        params.put("hub_id", hubId);
        // from, size and numChildren are sent only when non-empty, so the server defaults apply
        // otherwise.
        if (!Utils.isEmpty(from)) {
            // The same offset is sent under both "from_" and "last". For example, from = 20 gives
            // from_=20 and last=20.
            params.put("from_", String.valueOf(from));
            params.put("last", String.valueOf(from));
        }
        if (!Utils.isEmpty(size)) {
            params.put("size", String.valueOf(size));
        }
        if (!Utils.isEmpty(numChildren)) {
            params.put("num_children", String.valueOf(numChildren));
        }

        String s = isCommunityPost ? "community/comment" : "comment";
        return ZensanexProductionApi.getClient().get(null, ZensanexProductionApi.BASE_URL() + s, params, responseHandler);
    }

    /**
     * Shared by every comment creation in the process. Setting it marks the next created comment
     * only (see the reset in the success handler).
     */
    public static boolean isVerified = false;

    private static void createPostCommentList(final IThreadCallback callback, final String postId, final List<ZensanexPostComment> list) {
        ZensanexThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZensanexThreadManager.performCallback(callback, list, ZensanexResponseType.SUCCESS);
            }
        });
    }

    public static RequestHandle getFirstLevelCommentList(String postId, String last, int count, String repliedCommentId, boolean isCommunity, final IThreadCallback callback) {
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        // The cursor goes out under both "from_" and "last", as in getComment.
        params.put("from_", last);
        params.put("last", last);
        params.put("size", count);
        // Sent only when given, so the null check keeps the key out of the query.
        if (repliedCommentId != null) {
            params.put("replied_comment_id", repliedCommentId);
        }

        return getComments(params, isCommunity, callback);
    }

    public static RequestHandle getSecondLevelCommentList(String parentId, String last, int size, boolean isCommunity, final IThreadCallback callback) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        params.put("from_", last);
        params.put("last", last);
        params.put("size", size);

        return getComments(params, isCommunity, callback);
    }

    private static RequestHandle getComments(RequestParams params, boolean isCommunity, final IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        // Unlike the create, edit and spam handlers, no global error listener is passed here.
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONArray jsonArray) {
                // Same off-thread parsing as getComment: callbacks arrive on a pool thread.
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ZensanexPostComment> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new ZensanexPostComment(jsonArray.optJSONObject(i)));
                            }
                            response.onSuccess(list);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(null));
                        }
                    }
                });

            }
        };

        // hub_id is always taken from the global API state and appended after the caller's params.
        params.add("hub_id", ZensanexProductionApi.getHubId());

        String s = isCommunity ? "community/comment" : "comment";

        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + s, params, handler);
    }

    public static RequestHandle deleteComments(String hubId, String postId, String commentId, boolean isCommunity, final IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // A 2xx reply alone is not enough. The body must parse as a success, otherwise the
                // parsed error is reported.
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    response.onSuccess(null);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("comment_id", commentId);
        params.put("post_id", postId);
        params.put("hub_id", hubId);

        String s = isCommunity ? "community/comment" : "comment";

        // The parameters go in the query string. No request body is sent with the delete.
        return ZensanexProductionApi.getClient().delete(null, ZensanexProductionApi.BASE_URL() + s, null, params, handler);
    }
}
