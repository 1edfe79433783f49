package me.zensanex.core.thread;

import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Adapts ZensanexResponse to IThreadCallback. Every outcome goes through
 * ZensanexThreadManager.performCallback tagged with a ZensanexResponseType, so subclasses override only
 * the cases they change.
 */
public class ZensanexResponseHandler implements ZensanexResponse {
    IThreadCallback callback;

    public ZensanexResponseHandler(IThreadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Object obj) {
        ZensanexThreadManager.performCallback(callback, obj, ZensanexResponseType.SUCCESS);
    }

    @Override
    public void onFail(final ZensanexErrors ex) {
        ZensanexThreadManager.performCallback(callback, ex, ZensanexResponseType.FAIL);
    }

    @Override
    public void onNoConnection() {
        // No-connection passes a parsed error object instead of null, so callbacks can handle it
        // the same way as a failure.
        ZensanexThreadManager.performCallback(callback, ZensanexErrors.parseNoConnectionError(), ZensanexResponseType.NO_CONNECTION);
    }
}
