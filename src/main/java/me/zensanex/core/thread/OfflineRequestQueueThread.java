/*
 * Keeps one shared FIFO list of OfflineRequest objects and sends them through the
 * ZensanexProductionApi client one at a time. Callers enqueue with add and start draining with
 * runQueue. Each response is passed on to the request's own handler, if it has one, and then
 * triggers the next runQueue call. The isRunning flag ties these steps together, so at most one
 * request from this queue is in flight.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.core.OfflineRequest;

import org.apache.http.Header;
import org.json.JSONObject;

public class OfflineRequestQueueThread {

    private static OfflineRequestQueueThread instance;
    /**
     * True from the moment a request is taken off the list until its response callback fires;
     * while it is set, runQueue calls return without doing anything.
     */
    private boolean isRunning = false;
    private LinkedList<OfflineRequest> list;
    private WeakReference queue;

    private OfflineRequestQueueThread() {
        list = new LinkedList<>();
    }

    /**
     * Lazily created singleton, so every caller of getInstance shares the same list and running
     * flag.
     */
    public static OfflineRequestQueueThread getInstance() {
        if (instance == null) {
            instance = new OfflineRequestQueueThread();
        }
        return instance;
    }

    public LinkedList<OfflineRequest> getList() {
        return list;
    }


    /**
     * Only appends to the tail of the list; nothing is sent until runQueue is called.
     */
    public void add(OfflineRequest request) {
        getList().add(request);
    }

    public void runQueue() {
        // Guards against a second concurrent send: a runQueue call made while a request is pending
        // is ignored, and anything added meanwhile is picked up by the chained call after the
        // current response.
        if (!isRunning) {
            isRunning = true;
            LinkedList<OfflineRequest> list = getList();
            if (list.size() > 0) {

                // The request leaves the list before it is sent, so a request that fails is handed
                // to its handler and is not queued again.
                final OfflineRequest request = list.removeFirst();

                ZensanexProductionApi.getClient().makeRequest(request, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (request.getResponseHandler() != null) {
                            request.getResponseHandler().onSuccess(statusCode, headers, response);
                        }

                        // The flag must be cleared before the recursive call, or the guard would
                        // stop the chain and leave the remaining requests unsent.
                        isRunning = false;
                        runQueue();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (request.getResponseHandler() != null) {
                            request.getResponseHandler().onFailure(statusCode, headers, throwable, errorResponse);
                        }
                        isRunning = false;
                        runQueue();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (request.getResponseHandler() != null) {
                            request.getResponseHandler().onFailure(statusCode, headers, responseString, throwable);
                        }
                        isRunning = false;
                        runQueue();
                    }
                });
            } else {
                // Reached when the list is empty; clearing the flag ends the chain so a later
                // runQueue can start a new one.
                isRunning = false;
            }
        }
    }

}
