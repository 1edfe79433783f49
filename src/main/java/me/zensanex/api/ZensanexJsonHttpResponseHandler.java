/*
 * Base handler for backend requests that routes failures from the async HTTP client to a
 * ZensanexResponse or to a shared error listener. A JSON error body is parsed and logged, and when
 * a listener exists it goes there instead of to the response. A missing body is treated as no
 * connection. A plain-text failure body is wrapped in JSON and goes only to the response.
 */
package me.zensanex.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.core.listener.ZensanexErrorListener;
import me.zensanex.core.utils.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns transport and server failures into ZensanexResponse callbacks. Error bodies become
 * ZensanexErrors.
 */
public class ZensanexJsonHttpResponseHandler extends JsonHttpResponseHandler {

    private static final String TAG = ZensanexJsonHttpResponseHandler.class.getSimpleName();

    private ZensanexResponse response;
    private ZensanexErrorListener listener;

    /**
     * Without a listener, JSON errors go straight to the response's onFail.
     */
    public ZensanexJsonHttpResponseHandler(ZensanexResponse response) {
        this(response, null);
    }

    public ZensanexJsonHttpResponseHandler(ZensanexResponse response, ZensanexErrorListener listener) {
        this.response = response;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable ex, org.json.JSONObject errorResponse) {
        onStandardFailure(response, ex, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        onPythonServerFailure(response, error, content);
    }

    /**
     * The listener takes priority, so the response's onFail runs here only when no listener was
     * given. A null body calls onNoConnection, provided a response is set.
     */
    private void onStandardFailure(ZensanexResponse response, Throwable ex, JSONObject errorResponse) {
        ex.printStackTrace();
        if (errorResponse != null) {
            Logger.e(TAG, "Error " + errorResponse.toString());
            ZensanexErrors error = ZensanexErrors.parseError(errorResponse);
            if (listener != null) {
                listener.onError(response, error);
            } else if (response != null) {
                response.onFail(error);
            }
        } else if (response != null) {
            response.onNoConnection();
        }
    }

    /**
     * When response is null nothing happens, not even logging. Null content means there was no
     * reply body, and onNoConnection is called.
     */
    private void onPythonServerFailure(ZensanexResponse response, Throwable ex, String content) {
        if (response != null) {
            ex.printStackTrace();
            if (content != null) {
                // Wraps the raw text as {"error": content} so ZensanexErrors.parseError can read it
                // like a JSON error. This path never calls the error listener.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.e(TAG, "Python error " + content);
                response.onFail(ZensanexErrors.parseError(jsonObject));
            } else {
                response.onNoConnection();
            }
        }
    }

}
