/*
 * One immutable progress sample: the bytes received so far and the expected total.
 */
package com.download.sdk;

public class DownloadProgressEvent {
    private final long progress;
    private final long total;

    public DownloadProgressEvent(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    /**
     * True while bytes remain, e.g. for 4096 of 8192.
     */
    public boolean isNotDownloadFinished() {
        return progress < total;
    }
}
