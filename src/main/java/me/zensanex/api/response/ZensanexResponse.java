package me.zensanex.api.response;

/**
 * Callback for one API request. Failures carry a parsed ZensanexErrors, and lost connectivity goes to
 * onNoConnection.
 */
public interface ZensanexResponse {

    void onSuccess(Object object);

    void onFail(ZensanexErrors error);

    void onNoConnection();
}
