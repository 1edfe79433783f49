/*
 * Static calls to the backend server for posting to hubs, deleting posts, uploading files and
 * managing linked social accounts. Each call builds a ZensanexJsonHttpResponseHandler subclass
 * that turns the JSON reply into ZensanexResponse callbacks. It sends the request through the
 * shared client from ZensanexProductionApi against BASE_URL. The error listener is static and set
 * through Builder.build, and each handler captures the value present when its call is made, so
 * build should run before requests. The file-path upload raises the shared client's timeout and
 * lowers it again when the reply arrives.
 */
package me.zensanex.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.response.ZensanexUploadedVideo;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.core.listener.ZensanexErrorListener;
import me.zensanex.core.thread.ZensanexResponseWithProgressHandler;
import me.zensanex.core.utils.Utils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexBackendApi {

    /**
     * Fixed when the class loads, from the connection chosen on ZensanexProductionApi.
     */
    private static final String BASE_URL = ZensanexProductionApi.CONNECTION.getBackendUrl();

    private static final String CONTENT_TYPE_JSON = "application/json";

    private static ZensanexErrorListener listener;

    /**
     * The holder class delays creating the singleton until getInstance first runs, and class
     * loading guarantees that creation happens once.
     */
    private static class ZensanexBackendApiHolder {
        static final ZensanexBackendApi api = new ZensanexBackendApi();
    }

    public static ZensanexBackendApi getInstance() {
        return ZensanexBackendApiHolder.api;
    }

    /**
     * Creates posts to the social hubs
     *
     * @param stream        Zensanex Stream what will be posted.
     * @param response      Callback called when a response has been received.
     */
    public static RequestHandle createPosts(final ZensanexStream stream, String hubId, final ZensanexResponse response) {
        final JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // A successful HTTP reply can still carry an "error" key. That reply goes to
                // onFail instead of being read as results.
                if (!jsonObject.has("error")) {
                    List<String> postIds = new ArrayList<String>();
                    // The result is read as an array of post ids; for example, ["a1","b2"] becomes
                    // a two-element list of strings.
                    JSONArray array = jsonObject.optJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        postIds.add(array.optString(i));
                    }
                    response.onSuccess(postIds);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        // If the body cannot be built, no request is sent and null is returned, so callers must
        // handle a null handle.
        StringEntity se = Utils.createStringEntity(stream.getJSONObject(hubId), CONTENT_TYPE_JSON);
        return se != null ? ZensanexProductionApi.getClient().post(null, BASE_URL + "posts", se, CONTENT_TYPE_JSON, responseHandler) : null;
    }

    /**
     * Deletes posts from the social hubs
     *
     * @param listIds      List of post ids.
     * @param response      Callback called when a response has been received.
     */
    public static RequestHandle deletePosts(final List<String> listIds, final ZensanexResponse response) {
        RequestHandle handle = null;
        final JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!jsonObject.has("error")) {
                    response.onSuccess(true);
                } else {
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        // The request body is {"delete": [ids...]}, and an empty list sends an empty array. It is
        // sent with PUT to posts, not with DELETE.
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for (String id : listIds) {
            array.put(id);
        }
        Utils.putToJSONObject(jsonObject, "delete", array);
        StringEntity se = Utils.createStringEntity(jsonObject, CONTENT_TYPE_JSON);
        // handle is still null here, so a failed body build returns null, as in createPosts.
        return se != null ? ZensanexProductionApi.getClient().put(null, BASE_URL + "posts", se, CONTENT_TYPE_JSON, responseHandler) : handle;
    }

    /**
     * Uploads resouce files to the service
     *
     * @param filePath      Path to resourse.
     * @param response      Callback called when a response has been received.
     */
    public static RequestHandle uploadResources(String hubId, String filePath, final ZensanexResponse response) {

        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // The timeout belongs to the shared client, so it is put back to the default once
                // this upload replies, before later calls reuse the client.
                ZensanexProductionApi.getClient().setTimeout(ZensanexProductionApi.DEFAULT_TIMEOUT);
                try {
                    // A thumb_url key marks a video result, and any other reply is read as an
                    // image. A NullPointerException while parsing is turned into onFail.
                    if(jsonObject.has("thumb_url")) {
                        response.onSuccess(new ZensanexUploadedVideo(jsonObject));
                    } else {
                        response.onSuccess(new ZensanexUploadedImage(jsonObject));
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Progress is forwarded only when the caller's callback is a
                // ZensanexResponseWithProgressHandler.
                if (response instanceof ZensanexResponseWithProgressHandler) {
                    ((ZensanexResponseWithProgressHandler) response).onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, ex, errorResponse);
                ZensanexProductionApi.getClient().setTimeout(ZensanexProductionApi.DEFAULT_TIMEOUT);
                response.onFail(ZensanexErrors.parseError(errorResponse));
            }

        };
        RequestParams params = new RequestParams();
        try {
            params.put("hub_id", hubId);
            // If the file is missing, the callback fails, no request is sent and null is returned.
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response.onFail(ZensanexErrors.parseError((JSONObject) null));
            return null;
        }
        // The timeout is raised just before posting, and the handler restores it on success or on
        // a JSON failure.
        ZensanexProductionApi.getClient().setTimeout(ZensanexProductionApi.UPLOAD_TIMEOUT);
        return ZensanexProductionApi.getClient().post(null, BASE_URL + "upload", params, responseHandler);
    }

    /**
     * Uploads resouce files to the service
     *
     * @param inputStream   Stream of the resource.
     * @param response      Callback called when a response has been received.
     * @param name          Name of the resource.
     */
    public static RequestHandle uploadResources(String hubId, InputStream inputStream, String name, final ZensanexResponse response) {
        // The result is always parsed as ZensanexUploadedVideo. This variant leaves the client
        // timeout unchanged.
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    ZensanexUploadedVideo photo = new ZensanexUploadedVideo(jsonObject);
                    response.onSuccess(photo);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        RequestParams params = new RequestParams();
        // Sends the same hub_id and file fields as the path variant, with name as the uploaded
        // file's name.
        params.put("hub_id", hubId);
        params.put("file", inputStream, name);
        return ZensanexProductionApi.getClient().post(null, BASE_URL + "upload", params, responseHandler);
    }

    /**
     * Uploads resouce files to the service
     *
     * @param filePaths     List of paths to resourses.
     * @param response      Callback called when a response has been received.
     */
    public static void uploadResources(final String hubId, final List<String> filePaths, final ZensanexResponse response) {
        // Files are uploaded one after another, not in parallel. Each success appends to resourses
        // and starts the path at index resourses.size(). With three paths, the third success makes
        // both sizes equal 3 and delivers the whole list once. filePaths must hold at least one
        // entry, because the first request reads index 0.
        final List<ZensanexUploadedVideo> resourses = new ArrayList<ZensanexUploadedVideo>();
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    ZensanexUploadedVideo photo = new ZensanexUploadedVideo(jsonObject);
                    resourses.add(photo);
                    if (filePaths.size() == resourses.size()) {
                        response.onSuccess(resourses);
                    } else {
                        // Passes this same handler on, so the shared list keeps growing across
                        // requests until all paths are done.
                        uploadRequest(hubId, filePaths.get(resourses.size()), this);
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        // Starts the chain with the first path, at index 0.
        uploadRequest(hubId, filePaths.get(resourses.size()), responseHandler);
    }

    /**
     * Uploads resouce files to the service
     *
     * @param filePath      File what will be uploaded
     * @param response      Callback called when a response has been received.
     */
    private static void uploadRequest(String hubId, String filePath, JsonHttpResponseHandler response) {
        RequestParams params = new RequestParams();
        try {
            params.put("hub_id", hubId);
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file is reported through the handler's own JSON failure path with an empty
            // body, so it reaches the error listener or onFail. The upload chain stops there.
            response.onFailure(0, null, e, new JSONObject());
            return;
        }
        ZensanexProductionApi.getClient().post(null, BASE_URL + "upload", params, response);
    }

    /**
     * Requests list of Linked Accounts
     *
     * @param response      Callback called when a response has been received.
     */
    public static RequestHandle getLinkedAccounts(String id, final ZensanexResponse response) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                // Entries that are not JSON objects are skipped; for example, [{...}, null, {...}]
                // yields two accounts.
                List<ZensanexLinkedSocialAccount> accountsList = new ArrayList<ZensanexLinkedSocialAccount>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject profileData = jsonArray.optJSONObject(i);
                    if (profileData != null) {
                        accountsList.add(new ZensanexLinkedSocialAccount(profileData));
                    }
                }
                response.onSuccess(accountsList);
            }

        };
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        return ZensanexProductionApi.getClient().get(null, BASE_URL + "social_network/linked_accounts", params, responseHandler);
    }

    /**
     * Unlink account
     *
     * @param response      Callback called when a response has been received.
     */
    public static void unlinkAccount(final ZensanexResponse response, String socialId) {
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Success carries no data, and any successful reply counts, whatever its body.
                response.onSuccess(null);
            }
        };
        RequestParams params = new RequestParams();
        params.put("social_guid", socialId);
        // Sends social_guid as request params on a DELETE. The method returns nothing, so the
        // caller gets no handle for this request.
        ZensanexProductionApi.getClient().delete(null, BASE_URL + "social_network/unlink_account", null, params, responseHandler);
    }

    public static class Builder {

        private ZensanexErrorListener listener;

        /**
         * Writes into the static listener, so the setting applies to every handler created
         * afterwards; the singleton object itself is unchanged.
         */
        public ZensanexBackendApi build() {
            ZensanexBackendApi instance = getInstance();
            ZensanexBackendApi.listener = listener;
            return instance;
        }

        public Builder setErrorListener(ZensanexErrorListener listener) {
            this.listener = listener;
            return this;
        }

    }

}
