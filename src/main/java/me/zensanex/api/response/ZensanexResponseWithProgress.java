/*
 * Extends ZensanexResponse with byte-count progress callbacks during a request.
 */
package me.zensanex.api.response;

public interface ZensanexResponseWithProgress extends ZensanexResponse {

    void onProgress(int bytesWritten, int totalSize);
}
