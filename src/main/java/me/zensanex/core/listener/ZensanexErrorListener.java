package me.zensanex.core.listener;

import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;

/**
 * Callback that receives both the raw server response and the classified error for the same
 * failure.
 */
public interface ZensanexErrorListener {

    /**
     * onError. Called when an error occurs.
     *
     * @param response server response. See {@link ZensanexResponse}.
     * @param error    error. See {@link ZensanexErrors}.
     */
    void onError(ZensanexResponse response, ZensanexErrors error);
}
