package me.zensanex.core.thread;

import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexResponseWithProgress;
import me.zensanex.api.response.ZensanexUploadProgress;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Adds upload progress reporting. Success, fail and no-connection are inherited unchanged.
 */
public class ZensanexResponseWithProgressHandler extends ZensanexResponseHandler implements ZensanexResponseWithProgress {
    public ZensanexResponseWithProgressHandler(IThreadCallback callback) {
        super(callback);
    }

    @Override
    public void onProgress(final int bytesWritten, final int totalSize) {
        // Each progress tick builds a new ZensanexUploadProgress and delivers it as PROGRESS through
        // the same callback that later gets the final result.
        ZensanexThreadManager.performCallback(callback, new ZensanexUploadProgress(bytesWritten, totalSize), ZensanexResponseType.PROGRESS);
    }
}
