package me.zensanex.core.utils;

import me.zensanex.api.response.ZensanexResponseType;

/**
 * The result of work done off the main thread: the object it produced and how it ended.
 */
public interface IThreadCallback {

    void onFinish(Object result, ZensanexResponseType type);
}
