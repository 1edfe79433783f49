package me.zensanex.core;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.URI;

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
     * With the system property zensanex.server set (e.g. http://127.0.0.1:8080), the scheme and host
     * of a URL are replaced by it (ws for http, wss for https on socket URLs); unset, the URL stays.
     */
    public static String pointed(String url) {
        String server = System.getProperty("zensanex.server");
        int host = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return url.startsWith("ws") ? server.replaceFirst("^http", "ws") + rest : server + rest;
    }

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
            keep(new OfflineRequest(context, url, params, null, null, false, responseHandler), notifyOffline);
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
            keep(new OfflineRequest(context, url, null, entity, contentType, true, responseHandler), notifyOffline);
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
     * Every request passes here; offline it is not sent, its handler fails with no body and the
     * handle it gets back holds no request, so it already counts as finished.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                        String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (!isOnline(context)) {
            Logger.e(TAG, "No connection: " + uriRequest.getURI());
            failNoConnection(responseHandler);
            return new RequestHandle(null);
        }
        if (uriRequest instanceof HttpRequestBase) {
            ((HttpRequestBase) uriRequest).setURI(URI.create(pointed(uriRequest.getURI().toString())));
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
