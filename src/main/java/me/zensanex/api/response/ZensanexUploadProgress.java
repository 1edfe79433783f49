/*
 * Immutable snapshot of an upload's progress: bytes written so far and total size.
 */
package me.zensanex.api.response;

public class ZensanexUploadProgress {
	int bytesWritten;
	int totalSize;

	public ZensanexUploadProgress(int bytesWritten, int totalSize) {
		this.bytesWritten = bytesWritten;
		this.totalSize = totalSize;
	}

	public int getBytesWritten() {
		return bytesWritten;
	}

	public int getTotalSize() {
		return totalSize;
	}

}
