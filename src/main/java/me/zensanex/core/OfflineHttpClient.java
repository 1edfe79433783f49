package me.zensanex.core;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

import me.zensanex.core.thread.OfflineRequestQueueThread;
import me.zensanex.core.utils.Logger;

/**
 * The shared HTTP client. While the device is offline, no request goes out: it fails at once
 * through its handler's failure path with no body (read by the handlers as "no connection"),
 * unless the caller asked with saveOffline to keep it. A kept request waits in
 * OfflineRequestQueueThread until ConnectionChangeReceiver replays the queue.
 */
public class OfflineHttpClient extends AsyncHttpClient {
    private static final String TAG = OfflineHttpClient.class.getSimpleName();

    /**
     * Loads the cookies saved by earlier sessions into this client.
     */
    public void setDefaultCookie(Context context) {
        setCookieStore(new PersistentCookieStore(context));
    }

    /**
     * @param saveOffline when offline, queue the request for replay instead of dropping it
     * @param notifyOffline when queued, also tell the handler "no connection" now; otherwise it
     *                      hears only the replayed outcome
     */
    public RequestHandle get(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler,
                             boolean saveOffline, boolean notifyOffline) {
        if (saveOffline && !isOnline(context)) {
            keep(new OfflineRequest(context, url, params, null, null, responseHandler), notifyOffline);
            return null;
        }
        return get(context, url, params, responseHandler);
    }

    /**
     * The flags are those of the GET overload.
     */
    public RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
                              JsonHttpResponseHandler responseHandler, boolean saveOffline, boolean notifyOffline) {
        if (saveOffline && !isOnline(context)) {
            keep(new OfflineRequest(context, url, null, entity, contentType, responseHandler), notifyOffline);
            return null;
        }
        return post(context, url, entity, contentType, responseHandler);
    }

    /**
     * Sends a queued request as it was first made, reporting to the given handler.
     */
    public void makeRequest(OfflineRequest request, JsonHttpResponseHandler handler) {
        if (request.isPost()) {
            post(request.context, request.url, request.entity, request.contentType, handler);
        } else {
            get(request.context, request.url, request.params, handler);
        }
    }

    /**
     * Every request passes here; offline it is not sent and its handler fails with no body.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                        String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (!isOnline(context)) {
            Logger.e(TAG, "No connection: " + uriRequest.getURI());
            failNoConnection(responseHandler);
            return new RequestHandle(newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context));
        }
        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }

    private void keep(OfflineRequest request, boolean notifyOffline) {
        Logger.e(TAG, "Offline, queued: " + request.url);
        OfflineRequestQueueThread.getInstance().add(request);
        if (notifyOffline) {
            failNoConnection(request.getResponseHandler());
        }
    }

    private static void failNoConnection(ResponseHandlerInterface handler) {
        if (handler != null) {
            handler.sendFailureMessage(0, null, null, new IOException("No connection"));
            handler.sendFinishMessage();
        }
    }

    private static boolean isOnline(Context context) {
        return Utils.isConnected(context != null ? context : ApplicationLoader.getInstance());
    }
}
