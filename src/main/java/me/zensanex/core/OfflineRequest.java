package me.zensanex.core;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * A request made while the device was offline, kept in OfflineRequestQueueThread until the
 * connection returns. A GET carries params; a POST carries an entity and its content type.
 */
public class OfflineRequest {
    final Context context;
    final String url;
    final RequestParams params;
    final HttpEntity entity;
    final String contentType;
    final boolean post;
    private final JsonHttpResponseHandler responseHandler;

    OfflineRequest(Context context, String url, RequestParams params, HttpEntity entity, String contentType,
                   boolean post, JsonHttpResponseHandler responseHandler) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.entity = entity;
        this.contentType = contentType;
        this.post = post;
        this.responseHandler = responseHandler;
    }

    boolean isPost() {
        return post;
    }

    /**
     * The caller's own handler; the queue hands it the replayed request's outcome.
     */
    public JsonHttpResponseHandler getResponseHandler() {
        return responseHandler;
    }
}
