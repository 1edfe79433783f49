/*
 * Four chat requests, for a hub's chat list, creating a chat for users, deleting chats and loading
 * a chat's history, each log a start line and hand their arguments straight to
 * ZensanexProductionApi.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Chat requests. Each returns its RequestHandle so the caller keeps hold of the request, and
 * results reach the callback through ZensanexResponseHandler.
 */
public class ZensanexThreadChat {
    private static String TAG = ZensanexThreadChat.class.getSimpleName();

    static RequestHandle getServerChatList(final String hubId, IThreadCallback callback) {
        Logger.e(TAG, "Server chat list start");
        return ZensanexProductionApi.getChatList(hubId, new ZensanexResponseHandler(callback));
    }

    static RequestHandle createChat(final List<String> user, IThreadCallback callback) {
        Logger.e(TAG, "Server chat list start");
        return ZensanexProductionApi.createChat(user, new ZensanexResponseHandler(callback));
    }

    /**
     * Takes a list, so one request can carry several chat ids.
     */
    static RequestHandle deleteChat(final List<String> chatId, IThreadCallback callback) {
        Logger.e(TAG, "Server chat list start");
        return ZensanexProductionApi.deleteChat(chatId, new ZensanexResponseHandler(callback));
    }

    /**
     * History paging arguments pass through unchanged; limit and the direction flag are not
     * checked here.
     */
    static RequestHandle getServerChatHistory(final String chatId, final String messageId, final int limit, final boolean loadFromBiggerNumer, final String userId, IThreadCallback callback) {
        Logger.e(TAG, "Server chat list start");
        return ZensanexProductionApi.getChatHistory(chatId, messageId, limit, loadFromBiggerNumer, userId, new ZensanexResponseHandler(callback));
    }

}
