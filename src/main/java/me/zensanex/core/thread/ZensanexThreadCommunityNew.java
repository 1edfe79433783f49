/*
 * Sends the app's community requests: promoted and suggested hashtags, the community stream and
 * search, single posts, creating, editing and deleting posts, reposts, spam reports, and URL
 * shortening. Each method builds query parameters or a JSON body and sends it through the shared
 * client from ZensanexProductionApi to a path under BASE_URL(). An anonymous
 * ZensanexJsonHttpResponseHandler parses the reply and reports to a ZensanexResponse. That
 * response is either passed in by the caller or is a ZensanexResponseHandler wrapping an
 * IThreadCallback. Apart from getTinyUrl, the methods return the client's RequestHandle, so the
 * caller can keep hold of the request. No state is shared between calls except the logging TAG.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.ZensanexJsonHttpResponseHandler;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.stream.ZensanexCommunityStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All actions with community api
 *
 */
public class ZensanexThreadCommunityNew {

    /**
     * Used only to log a failed URL-shortening request in getTinyUrl.
     */
    private static final String TAG = ZensanexThreadCommunityNew.class.getSimpleName();

    /**
     * Return promoted hash tags
     */
    public static RequestHandle getPromotedHashTags(final String hubId, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // A body with an "error" key goes to onFail. Otherwise each element of "tags"
                    // gives its "tag" string, so {"tags":[{"tag":"a"},{"tag":"b"}]} yields
                    // ["a","b"]. A body without a "tags" array succeeds with an empty list.
                    if (!jsonObject.has("error")) {
                        List<String> hashesList = new ArrayList<String>();
                        JSONArray array = jsonObject.optJSONArray("tags");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // optJSONObject gives null for an element that is not an object,
                                // and the optString call on it then throws the
                                // NullPointerException caught below. An object without "tag" adds
                                // an empty string.
                                hashesList.add(array.optJSONObject(i).optString("tag"));
                            }
                        }
                        response.onSuccess(hashesList);
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        // hub_id travels as a query parameter of the GET.
        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);

        return ZensanexProductionApi.getClient().get(null, ZensanexProductionApi.BASE_URL() + "tags/promoted", params, responseHandler);
    }

    /**
     * "last" is the paging cursor and is left out when null. For example, hubId "h1" and limit 20
     * ask for the first page with only hub_id=h1 and limit=20.
     */
    public static RequestHandle getCommunityStream(final String hubId, String last, int limit, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                // stream parsing is done off the response thread
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Because parsing runs on a pool thread, both onSuccess and onFail
                            // reach the response from that pool thread, not from the thread that
                            // delivered the HTTP reply. A response that touches the UI must switch
                            // threads itself.
                            ZensanexCommunityStream stream = new ZensanexCommunityStream(jsonObject, hubId);
                            response.onSuccess(stream);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });


            }

        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        // The limit is converted to text here, which gives the same query value as the int
        // overload of put used in getSearchResult.
        params.put("limit", String.valueOf(limit));
        if (last != null) {
            params.put("last", last);
        }

        return ZensanexProductionApi.getClient().get(null, ZensanexProductionApi.BASE_URL() + "community/stream", params, responseHandler);
    }


    /**
     * Takes the same parameters as getCommunityStream plus the query "q". Here the result is
     * parsed directly in the handler's onSuccess instead of on a pool thread.
     */
    public static RequestHandle getSearchResult(final String hubId, String last, int limit, String searchQuery, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // The reply has the same shape as a stream page, so the same
                    // ZensanexCommunityStream parser and hub id are used.
                    ZensanexCommunityStream resultStream = new ZensanexCommunityStream(jsonObject, hubId);
                    response.onSuccess(resultStream);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("limit", limit);
        params.put("q", searchQuery);
        if (last != null) {
            params.put("last", last);
        }

        return ZensanexProductionApi.getClient().get(null, ZensanexProductionApi.BASE_URL() + "community/search", params, responseHandler);
    }

    /**
     * Unlike getPromotedHashTags, the reply is not checked for an "error" key. An error body
     * without "tags" therefore reaches onSuccess as an empty list.
     */
    public static RequestHandle searchSuggestedHashtags(String query, String hubId, int limit, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    List<String> hashtags = new ArrayList<String>();
                    JSONArray tags = jsonObject.optJSONArray("tags");
                    if (tags != null) {
                        for (int i = 0; i < tags.length(); i++) {
                            hashtags.add(tags.optJSONObject(i).optString("tag"));
                        }
                    }

                    response.onSuccess(hashtags);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("q", query);
        params.put("limit", limit);


        return ZensanexProductionApi.getClient().get(null, ZensanexProductionApi.BASE_URL() + "tags/suggest", params, responseHandler);
    }

    /**
     * Send post
     */
    public static RequestHandle sendPost(final String hubId, String text, ZensanexUploadedImage image, final String videoUrl, boolean isVerified, IThreadCallback callback) {
        // Stays null when no body entity can be built. In that case nothing is sent and the caller
        // gets null back.
        RequestHandle handle = null;
        // The callback is wrapped so that the handler's onSuccess and onFail calls reach the
        // IThreadCallback.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // Success requires a "post" object in the reply. It is parsed into a fresh
                    // ZensanexStreamPost tagged with the hub id.
                    if (jsonObject.has("post")) {
                        response.onSuccess(new ZensanexStreamPost(jsonObject.optJSONObject("post"), true, hubId));
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        // Video outranks image, and image outranks text. With both videoUrl and image set,
        // post_type is "video", but data still carries both the "image" and the "video" entries.
        String type = "text";

        if (videoUrl != null) {
            type = "video";
        } else if (image != null) {
            type = "image";
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("hub_id", hubId);
            jsonObject.put("post_type", type);
            // A null or empty text leaves out post_description altogether.
            if (text != null && text.length() > 0) {
                jsonObject.put("post_description", text);
            }
            if (image != null)
                data.put("image", image.toImageJSONObject());

            if (videoUrl != null) {
                data.put("video", videoUrl);
            }

            // data is always present; a plain text post sends it as {}.
            jsonObject.put("data", data);

            // is_verified is sent only when true; false omits the key.
            if (isVerified) {
                jsonObject.put("is_verified", true);
            }

        } catch (JSONException e) {

        }

        // The JSON is serialized here, so every field has to be put in place before this call.
        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        if (se != null)
            handle = ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community/post", se, "application/json", responseHandler);

        return handle;
    }

    /**
     * Edits an existing post with a PUT to the same path that sendPost posts to. The post is
     * identified by the id taken from post.getInfo().
     */
    public static RequestHandle editPost(final String hubId, final ZensanexStreamPost post, final String videoUrl, final String imageUrl, ZensanexUploadedImage uploadedImage, String description, final boolean isVerified, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.has("post")) {
                        // The media of the caller's post object is cleared only on success. The
                        // caller then receives a new ZensanexStreamPost parsed from the reply, not
                        // the edited object.
                        post.clearAllMedia();
                        response.onSuccess(new ZensanexStreamPost(jsonObject.optJSONObject("post"), true, hubId));
                    } else {
                        response.onFail(ZensanexErrors.parseError(jsonObject));
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }

            }
        };

        String type = "text";

        // imageUrl is only tested for null and is never sent. The type becomes "image" if a new
        // upload exists, or if imageUrl is set and the post already holds at least one image.
        if (videoUrl != null) {
            type = "video";
        } else if (uploadedImage != null || (imageUrl != null && post.getImageList() != null && post.getImageList().size() > 0)) {
            type = "image";
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("hub_id", hubId);
            jsonObject.put("post_id", post.getInfo().getId());
            jsonObject.put("post_type", type);
            if (description != null && description.length() > 0) {
                jsonObject.put("post_description", description);
            }

            // A new upload takes precedence over the post's existing image.
            if (uploadedImage != null) {
                data.put("image", uploadedImage.toImageJSONObject());
            } else {
                // keep the post's existing image
                if (imageUrl != null && post.getImageList() != null && post.getImageList().size() > 0) {
                    // The existing image is rebuilt from the stored photo's guid, url, height and
                    // width, the same fields as an uploaded image's JSON.
                    JSONObject imageObject = new JSONObject();
                    // Only the first image of the list is resent. The cast requires every list
                    // element to be a ZensanexPostPhoto.
                    ZensanexPostPhoto existedImage = post.getImageList().get(0);
                    // A null first entry adds no "image" key, while the type chosen above is left
                    // unchanged.
                    if (existedImage != null) {
                        imageObject.put("guid", existedImage.getGuid());
                        imageObject.put("url", existedImage.getUrl());
                        imageObject.put("height", existedImage.getHeight());
                        imageObject.put("width", existedImage.getWidth());
                        data.put("image", imageObject);
                    }
                }
            }


            if (videoUrl != null) {
                data.put("video", videoUrl);
            }

            jsonObject.put("data", data);

            if (isVerified) {
                jsonObject.put("is_verified", true);
            }

        } catch (JSONException e) {

        }

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community/post", se, "application/json", responseHandler);
    }


    /**
     * Fetches one post by hub and post id as query parameters.
     */
    public static RequestHandle getCommunityPost(String hubId, String postId, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // A reply without "post" passes null to the ZensanexStreamPost constructor.
                    JSONObject postContent = jsonObject.optJSONObject("post");
                    ZensanexStreamPost post = new ZensanexStreamPost(postContent, true, hubId);
                    response.onSuccess(post);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("post_id", postId);

        return ZensanexProductionApi.getClient().get(null, ZensanexProductionApi.BASE_URL() + "community/post", params, responseHandler);
    }


    public static void getTinyUrl(String initialUrl, final IThreadCallback callback) {

        // The long URL goes encoded, so its own query stays in it. The service replies with the
        // short URL as plain text, and that text goes to the callback unchanged.
        String uri = "http://tinyurl.com/api-create.php?url=%s";
        // Goes to the full TinyURL address, not to BASE_URL(), and returns no handle.
        ZensanexProductionApi.getClient().get(
                String.format(uri, android.net.Uri.encode(initialUrl)), new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The callback is called directly here, not through
                        // ZensanexThreadManager.performCallback.
                        callback.onFinish(responseString, ZensanexResponseType.SUCCESS);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On failure only a log line is written; the callback receives nothing.
                        Logger.e(TAG, "error from tinyUrl.com");
                    }
                });
    }


    /**
     * Delete post
     */
    public static RequestHandle deletePost(String hubId, String postId, IThreadCallback callback) {
        // A successful delete reports Boolean true. Whether the reply counts as success is decided
        // by ZensanexErrors.isParsedSuccess.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    response.onSuccess(true);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("post_id", postId);
        // Sends a DELETE with no headers (the null argument), and hub_id and post_id as query
        // parameters.
        return ZensanexProductionApi.getClient().delete(null, ZensanexProductionApi.BASE_URL() + "community/post", null, params, responseHandler);
    }


    /**
     * Delete repost
     */
    public static RequestHandle deleteRepost(String hubId, String postId, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (ZensanexErrors.isParsedSuccess(jsonObject)) {
                    // Uses the one-argument ZensanexStreamPost constructor, unlike the other
                    // replies here, which also pass true and the hub id.
                    response.onSuccess(new ZensanexStreamPost(jsonObject.optJSONObject("post")));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("post_id", postId);

        // Same parameters as deletePost, aimed at the repost path.
        return ZensanexProductionApi.getClient().delete(null, ZensanexProductionApi.BASE_URL() + "community/repost", null, params, responseHandler);
    }

    /**
     * Repost
     */
    public static RequestHandle repost(String hubId, String postId, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Both checks are needed: the reply must carry no "error" key and must contain a
                // "post".
                if (!jsonObject.has("error") && jsonObject.has("post")) {
                    response.onSuccess(new ZensanexStreamPost(jsonObject.optJSONObject("post"), true, hubId));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }

            }
        };

        JSONObject jsonObject = new JSONObject();

        // The fields are set through Utils.putToJSONObject, so this body is built without the try
        // and catch used in sendPost.
        Utils.putToJSONObject(jsonObject, "post_id", postId);
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);
        // The Gigya manager adds its action fields to the same body. This has to happen before the
        // entity is created on the next line, or those fields would not be sent.
        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        // Returns null, and sends nothing, when no entity could be built.
        return se != null ? ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community/repost", se, "application/json", responseHandler) : null;
    }


    /**
     * Report post as spam
     */
    public static RequestHandle report(String hubId, String postId, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, ZensanexProductionApi.getErrorListener()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // A reply without "error" still goes to onSuccess, and the value passed is
                // isParsedSuccess's Boolean. The callback may therefore see SUCCESS with false.
                if (!jsonObject.has("error")) {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject));
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();

        // The body has the same shape as repost's: post_id, hub_id and the Gigya action fields.
        Utils.putToJSONObject(jsonObject, "post_id", postId);
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        // Posts the report to the spam path. As in repost, it returns null without sending when
        // the entity is null.
        return se != null ? ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community/spam", se, "application/json", responseHandler) : null;
    }
}
