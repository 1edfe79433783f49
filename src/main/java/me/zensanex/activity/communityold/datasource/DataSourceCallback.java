package me.zensanex.activity.communityold.datasource;

import me.zensanex.api.response.ZensanexErrors;

/**
 * Receives the outcome of a load: error is null on success and holds the server's ZensanexErrors on
 * failure.
 */
public interface DataSourceCallback {
    void onLoadFinish(ZensanexErrors error);
}
